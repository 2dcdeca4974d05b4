/*
 * Keeps one shared instance that binds the bank trans service and exposes its ITransService proxy.
 * bindTransService only asks for the bind; the connection callback later turns the binder into the
 * proxy and sets the static flag. getICBCTransService therefore returns null until the flag reads
 * true, and again after a disconnect or an unbind. getInstance must first receive a non-null
 * context, which bind and unbind both use.
 */
package com.neusoft.middleware.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.icbc.smartpos.transservice.aidl.ITransService;
import com.neusoft.middleware.LoggerUtil;

/**
 * 工行交易服务绑定
 * Binds the POS's bank trans service; isTransServiceBind turns true once its binder arrives.
 */
public class TransService {
	private static final String TAG = TransService.class.getSimpleName();
	private static final String SERVICE_ACTION = "com.icbc.smartpos.transservice.TransService";
	private static final String SERVICE_PACKAGE = "com.icbc.smartpos.transservice";

	/**
	 * volatile so a write from the connection callbacks is seen at once by any thread that reads
	 * the flag.
	 */
	public static volatile boolean isTransServiceBind = false;

	private static TransService self = null;

	private Context mContext;
	private ITransService mTransService;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mTransService = ITransService.Stub.asInterface(service);
			// asInterface gives null for a null binder, so the flag follows the proxy rather than
			// being set true outright.
			isTransServiceBind = mTransService != null;
			LoggerUtil.output(TAG, "onServiceConnected " + isTransServiceBind);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LoggerUtil.output(TAG, "onServiceDisconnected");
			mTransService = null;
			isTransServiceBind = false;
		}
	};

	/**
	 * A null context returns the instance made before; any other replaces its context.
	 */
	public static synchronized TransService getInstance(Context context) {
		if (self == null) {
			self = new TransService();
		}
		if (context != null) {
			self.mContext = context;
		}
		return self;
	}

	public void bindTransService() {
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		boolean bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		LoggerUtil.output(TAG, "bindTransService " + bound);
	}

	public void unbindTransService() {
		// The flag and proxy are cleared here because onServiceDisconnected is not called for an
		// unbind the app asks for itself.
		isTransServiceBind = false;
		mTransService = null;
		mContext.unbindService(mConnection);
	}

	public ITransService getICBCTransService() {
		return mTransService;
	}
}
