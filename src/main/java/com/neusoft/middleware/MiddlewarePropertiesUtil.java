/*
 * Reads Android system properties by reflection on android.os.SystemProperties and returns a
 * fallback when the lookup fails. Each overload scans the public methods, prints every name it
 * checks to standard output, and statically invokes the first match by method name and parameter
 * count.
 */
package com.neusoft.middleware;

import java.lang.reflect.Method;

public class MiddlewarePropertiesUtil {

    public static String getProperties(String key) {
		try {
			Class<?> systemProperty = Class.forName("android.os.SystemProperties");
			Method[] methods = systemProperty.getMethods();
			for (Method method : methods) {
				System.out.println(method.getName());
				Class<?>[] parameterTypes = method.getParameterTypes();
				
				// Invokes the first public method named get that takes one parameter; returns null
				// if none matches or reflection throws.
				if (method.getName().equals("get") && parameterTypes.length == 1) {
					return (String) method.invoke(null, key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
	/**
	 * 获取系统属性 <br>
	 * key不存在则返回默认字符串
	 */
	public static String getProperties(String key, String defVal) {
		try {
			Class<?> systemProperty = Class.forName("android.os.SystemProperties");
			Method[] methods = systemProperty.getMethods();
			for (Method method : methods) {
				System.out.println(method.getName());
				Class<?>[] parameterTypes = method.getParameterTypes();
				
				// Selects the two-parameter get, which passes defVal to the platform call.
				if (method.getName().equals("get") && parameterTypes.length == 2) {
					return (String) method.invoke(null, key, defVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defVal;
	}

	/**
	 * 获取系统属性int值 <br>
	 * key不存在则返回默认值
	 */
	public static int getProperties(String key, int defVal) {
		try {
			Class<?> systemProperty = Class.forName("android.os.SystemProperties");
			Method[] methods = systemProperty.getMethods();
			for (Method method : methods) {
				System.out.println(method.getName());
				Class<?>[] parameterTypes = method.getParameterTypes();
				
				// The Integer result is unboxed; any exception, including a missing class, returns
				// defVal.
				if (method.getName().equals("getInt") && parameterTypes.length == 2) {
					return (Integer) method.invoke(null, key, defVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defVal;
	}
}
