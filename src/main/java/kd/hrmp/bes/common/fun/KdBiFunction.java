/*
 * A function of two arguments.
 */
package kd.hrmp.bes.common.fun;

@FunctionalInterface
public interface KdBiFunction<T, U, R> {

    R apply(T t, U u);
}
