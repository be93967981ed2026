// Stand-in for the HR formula engine's function descriptor: built from a function record, which
// names the Java function that runs it (fields "classname" and "methodname", a public static method).
package kd.hr.hbp.business.service.formula.entity.item;

import kd.bos.dataentity.entity.DynamicObject;

public class FunctionItem {

    private final String className;

    private final String methodName;

    private FunctionItem(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public static FunctionItem buildFunctionItem(DynamicObject functionRecord) {
        return new FunctionItem(functionRecord.getString("classname"), functionRecord.getString("methodname"));
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }
}
