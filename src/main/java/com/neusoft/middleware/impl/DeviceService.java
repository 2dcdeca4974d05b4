/*
 * Keeps one shared instance that binds and unbinds the device service, found by its action and
 * package, through a single ServiceConnection whose callbacks only log. getInstance must have been
 * given a non-null context before bindDeviceService or unbindDeviceService runs, since both use
 * the stored context. Both pass the same connection object, which is what lets the unbind find the
 * binding.
 */
package com.neusoft.middleware.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.neusoft.middleware.LoggerUtil;

/**
 * 工行设备服务绑定
 * Binds the POS's device service for the length of a transaction; nothing is called on it.
 */
public class DeviceService {
	private static final String TAG = DeviceService.class.getSimpleName();
	private static final String SERVICE_ACTION = "com.icbc.smartpos.device_service";
	private static final String SERVICE_PACKAGE = "com.icbc.smartpos.deviceservice";

	private static DeviceService self = null;

	private Context mContext;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LoggerUtil.output(TAG, "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LoggerUtil.output(TAG, "onServiceDisconnected");
		}
	};

	/**
	 * A null context returns the instance made before; any other replaces its context.
	 */
	public static synchronized DeviceService getInstance(Context context) {
		if (self == null) {
			self = new DeviceService();
		}
		if (context != null) {
			self.mContext = context;
		}
		return self;
	}

	public void bindDeviceService() {
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// BIND_AUTO_CREATE starts the service if it is not running; the returned flag only says
		// whether the bind was accepted, and the callbacks come later.
		boolean bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		LoggerUtil.output(TAG, "bindDeviceService " + bound);
	}

	public void unbindDeviceService() {
		mContext.unbindService(mConnection);
	}
}
