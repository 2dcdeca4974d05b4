/*
 * Reads Android system properties through reflection on android.os.SystemProperties, a class that
 * is not part of the public SDK. Each overload scans that class's public methods for the first one
 * with the right name and parameter count, then invokes it statically and returns its value. If
 * the class or method is missing, or the call throws, the stack trace is printed and the fallback
 * is returned: null for the one-argument form, or the caller's default for the others.
 */
package com.neusoft.util;

import java.lang.reflect.Method;

public class AndroidPropertiesReader {

    public static String getProperties(String key) {
        String result = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                System.out.println(method.getName());
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Picks get(String), the single-argument overload, and not get(String, String).
                if (method.getName().equals("get") && parameterTypes.length == 1) {
                    // The receiver is null because the SystemProperties methods are static.
                    return (String) method.invoke(null, key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: getProperties(BankConstants.PROPERTY_FIN_TYPE, "mispos") returns the property
     * value, or "mispos" when reflection fails.
     */
    public static String getProperties(String key, String defaultValue) {
        String result = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                System.out.println(method.getName());
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (method.getName().equals("get") && parameterTypes.length == 2) {
                    return (String) method.invoke(null, key, defaultValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getProperties(String key, int defaultValue) {
        int result = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                System.out.println(method.getName());
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (method.getName().equals("getInt") && parameterTypes.length == 2) {
                    // The Integer that getInt returns is unboxed to the int result.
                    return (Integer) method.invoke(null, key, defaultValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
