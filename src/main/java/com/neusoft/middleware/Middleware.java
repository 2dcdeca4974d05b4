/*
 * Builds one shared ICBCHandheldMidleware on first use and hands it out through a synchronized
 * factory behind the abstract bankall and setCallBack contract.
 */
package com.neusoft.middleware;

import android.content.Context;
import android.os.Bundle;

import com.neusoft.middleware.impl.ICBCHandheldMidleware;

import java.util.Map;

/**
 * 中间件配置
 */
public abstract class Middleware {
	private static Middleware self = null;

	protected static Context androidContext = null;

	public static synchronized Middleware getInstance(Context context) {
		// Every call replaces the shared context, even after the instance exists, so subclasses
		// see the latest caller's context.
		androidContext = context;
		if (self == null) {
				self = new ICBCHandheldMidleware();
		}
		return self;
	}

	public abstract Map<String, String> bankall(Context context, String transType, Map<String, String> request, Bundle extras);
	public abstract void setCallBack(IMiddlewareCallBack callBack);
}
