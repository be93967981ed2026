// Stand-in for the platform's result of an entity operation; the module only names it as a
// return type of its task service interface.
package kd.bos.entity.operate.result;

public class OperationResult {
}
