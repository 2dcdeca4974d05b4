/*
 * Bridges the middleware and the external POS app. It reads transType, transData and requestToken
 * from its start intent, waits one second, then launches the POS app's PayActivity for a result,
 * passing only the first two. On a RESULT_OK reply it broadcasts the reply, tagged with the kept
 * token, to the receiver in ICBCMisposMidleware, and then finishes.
 */
package com.neusoft.middleware.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.neusoft.umsips.R;

/**
* @description 调用工行手机POS Activity机制(透传模式)
*         
* 
 */
public class ICBCMisposTransActivity extends Activity { 
	private static final String TAG = 	ICBCMisposTransActivity.class.getSimpleName();
	private static final int REQUEST_CODE = 1;
	private Intent mIntent;
	private Handler mHandler = new Handler();
	private Bundle bundle;
	private String transType;
	private String transData;
	/**
	 * Kept from the start intent for the whole round trip, since the POS app never sees it and the
	 * reply must carry it back for the receiver's token check.
	 */
	private String requestToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_in);
		
		mIntent = getIntent();
		bundle = mIntent.getExtras();
		if (bundle != null) {
			transType = bundle.getString("transType");
			transData = bundle.getString("transData");
			requestToken = bundle.getString("requestToken");
		}
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(
					 		"cn.com.jiewen.mposcore", 
					 		"cn.com.jiewen.mposcore.PayActivity"));
				Bundle bundle = new Bundle();
				bundle.putString("transType", transType);
				bundle.putString("transData", transData);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}, 1000);
		
		Log.i(TAG,"onCreate");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode=" + requestCode + "," + "resultCode=" + resultCode);
		// Only RESULT_OK is relayed. On any other result no broadcast is sent, so the waiting
		// bankall ends by timeout. Either way this screen then closes.
		if (RESULT_OK == resultCode) { // 操作成功
			if (REQUEST_CODE == requestCode) {
				String transType = data.getStringExtra("transType");
				String transData = data.getStringExtra("transData");
				Log.d(TAG, "transType:" + transType + ",transData=" + ICBCHandheldMidleware.intactInfoForLog(transData));
				
				Intent toIntent = new Intent("com.neusoft.payment.icbcmispos.finance_back_broadcast");
				// setPackage keeps the broadcast inside this app, so only its own registered
				// receiver gets it.
				toIntent.setPackage(getPackageName());
				Bundle bundle = new Bundle();
				bundle.putString("transType", transType);
				bundle.putString("transData", transData);
				bundle.putString("requestToken", requestToken);
				toIntent.putExtras(bundle);
				sendBroadcast(toIntent);
			}
		}
		finish();
	}
}
