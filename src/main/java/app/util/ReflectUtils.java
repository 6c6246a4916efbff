/*
 * Invokes a method by name through reflection, searching the object's class and then each
 * superclass below Object for a declared method with exactly the given parameter types.
 */
package app.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeMethod(Object obj, String methodName, Object[] args, Class[] parameterTypes) {
        Object object = null;
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return object;
        }
        Class c = obj.getClass();

        Method method = null;
        while (c != Object.class) {
            try {
                method = c.getDeclaredMethod(methodName, parameterTypes);
                break;
            } catch (Exception e) {
                c = c.getSuperclass();
            }
        }

        if (method != null) {
            method.setAccessible(true);
            try {
                // The result stays null for a null object, an empty name, no matching method, a
                // void method, or an exception during the call, which is printed.
                object = method.invoke(obj, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }
}
