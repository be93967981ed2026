// Stand-in for the HR formula engine: turns a function descriptor into an executable that calls the
// named public static Java method taking one array parameter; all the arguments are packed into
// that array, as text when its elements are text.
package kd.hr.hbp.business.service.formula.cal;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import kd.bos.exception.KDBizException;
import kd.bos.formula.excel.UDFunction;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.service.formula.entity.item.FunctionItem;

public class FormulaAnalysis {

    public static UDFunction getFunctionExecuteInstance(FunctionItem functionItem) {
        Method method;
        try {
            method = Arrays.stream(Class.forName(functionItem.getClassName()).getMethods())
                .filter(m -> m.getName().equals(functionItem.getMethodName()) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == 1 && m.getParameterTypes()[0].isArray())
                .findFirst().orElse(null);
        } catch (ClassNotFoundException e) {
            method = null;
        }
        if (method == null) {
            throw new KDBizException("function not found: " + functionItem.getClassName() + "." + functionItem.getMethodName());
        }
        Method function = method;
        return args -> invoke(function, args);
    }

    private static Object invoke(Method method, Object[] args) {
        Class<?> type = method.getParameterTypes()[0].getComponentType();
        Object packed = Array.newInstance(type, args.length);
        for (int i = 0; i < args.length; i++) {
            Array.set(packed, i, args[i] != null && type == String.class ? String.valueOf(args[i]) : args[i]);
        }
        return DispatchServiceHelper.invokeMethod(method, null, new Object[] {packed});
    }
}
