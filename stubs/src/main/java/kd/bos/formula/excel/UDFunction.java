// Stand-in for the platform's user-defined formula function: something that can be called with arguments.
package kd.bos.formula.excel;

public interface UDFunction {

    Object call(Object... args);
}
