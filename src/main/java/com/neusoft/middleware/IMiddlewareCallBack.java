package com.neusoft.middleware;

/**
 * 中间件回调接口
 */

public interface IMiddlewareCallBack {
	/**
	 * Receives a progress state code and the tip to show for it.
	 */
	void getCallBack(String stateCode,String stateTips);
}
