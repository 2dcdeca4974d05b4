package com.neusoft.middleware;

/**
 * 中间件回调接口
 */

public interface IMiddlewareCallBack {
	/**
	 * Receives the result together with rspCodel, both as plain strings.
	 */
	void getCallBack(String result,String rspCodel);
}
