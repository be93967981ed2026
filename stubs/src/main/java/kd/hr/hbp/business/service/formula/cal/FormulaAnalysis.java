// Stand-in for the HR formula engine: turns a function descriptor into an executable that calls the
// named public static Java method. The arguments are converted to the types the method declares;
// a method with one array parameter gets all the arguments packed into that array.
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
                .filter(m -> m.getName().equals(functionItem.getMethodName()) && Modifier.isStatic(m.getModifiers()))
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
        Class<?>[] types = method.getParameterTypes();
        Object[] converted;
        if (types.length == 1 && types[0].isArray()) {
            Object packed = Array.newInstance(types[0].getComponentType(), args.length);
            for (int i = 0; i < args.length; i++) {
                Array.set(packed, i, convert(args[i], types[0].getComponentType()));
            }
            converted = new Object[] {packed};
        } else if (types.length == args.length) {
            converted = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                converted[i] = convert(args[i], types[i]);
            }
        } else {
            throw new KDBizException("wrong number of arguments for " + method.getName() + ": " + args.length);
        }
        return DispatchServiceHelper.invokeMethod(method, null, converted);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(String.valueOf(value));
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(String.valueOf(value));
        }
        return value;
    }
}
