/*
 * Runs a balance inquiry as soon as the screen is built and hands its outcome back to the caller.
 * onCreate binds the middleware with a BackCall whose progress messages are shown with OK
 * disabled. initView then starts a worker thread that sends a type "02" request, copies response
 * fields into the inherited fields, shows the response text, and calls fillResult, which sets the
 * activity result and finishes.
 */
package com.neusoft.umsips;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.middleware.IMiddlewareCallBack;
import com.neusoft.middleware.Middleware;
import com.neusoft.util.LoggerUtil;

import java.util.Map;

public class CheckBalanceActivity extends BaseActivity {
	private final String TAG = CheckBalanceActivity.class.getSimpleName();
	/**
	 * Hides the inherited mIntent; only this one is used here.
	 */
	private Intent mIntent;
	private Bundle bundle;
	private TextView mTvTitle, mTvContent;
	private Button mBtOk, mBtRePrint;
	private String msFn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);// 与收款界面一致
		// 获取Intent
		mIntent = getIntent();
		bundle = mIntent.getExtras();

		// The callback must be set before initView starts the worker thread, because that thread
		// calls middleware.bankall.
		middleware = Middleware.getInstance(this);
		middleware.setCallBack(new BackCall());

		LoggerUtil.output(null, "\n");
		initView();
	}

	private void initView() {
		mTvTitle = findViewById(R.id.tv_title);
		mTvContent = findViewById(R.id.tv_content);
		mBtOk = findViewById(R.id.bt_ok);
		mBtRePrint = findViewById(R.id.bt_reprint);
		// Both buttons stay hidden on this screen, and the reprint button is never shown or
		// enabled.
		mBtRePrint.setVisibility(View.GONE);
		mBtOk.setVisibility(View.GONE);
		mBtRePrint.setEnabled(false);
		mTvTitle.setText(R.string.check_balance_hint);
		mTvContent.setText(R.string.init);
		mBtOk.setEnabled(false);

		mBtOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fillResult();
			}
		});

		// 增加线程发送请求
		startCheck();
	}

	private void startCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// prepare gives this worker thread a Looper so a Handler can be created on it.
				// loop() at the end serves what is due on it and returns, since the looper is quit
				// just before, so the thread ends.
				Looper.prepare();
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// 0、设置交易类型和交易金额
				realTransType = "02";
				// "000000000001" is in the 12-digit cents form that getAmountDouble reads as 0.01.
				Map<String, String> requestPojo = getTransRequest(
						"02", "000000000001");
				// 1、发送交易请求及接收应答
				Map<String, String> responsePojo = middleware.bankall(
						CheckBalanceActivity.this,
						"02",
						requestPojo, bundle);

				// A null response is reported as rspCode "-1" with the text "Failed".
				if (responsePojo != null) {
					LoggerUtil.output(null,
							"CheckBalance:responsePojo:"
									+ responsePojo.toString());
					rspCode = responsePojo
							.get("RspCode");
					rspChin = responsePojo
							.get("RspChin");
					// Only "00" copies trace, batch, reference, date and time. Both branches show
					// rspChin and enable OK. fillResult returns only code, text and type.
					if (rspCode != null && rspCode.equals("00")) {
						showInfoAndSetButtonEnabled(rspChin, true);
						traceNo = responsePojo
								.get("TraceNo");
						batchNo = responsePojo
								.get("BatchNo");
						refNo = responsePojo
								.get("RefNo");
						transDate = responsePojo
								.get("TradeDate");
						transTime = responsePojo
								.get("TradeTime");
					} else {
						showInfoAndSetButtonEnabled(rspChin, true);
					}
				} else {
					LoggerUtil.output(null, "CheckBalance:responsePojo: == null");
					rspCode = "-1";
					rspChin = "Failed";
					showInfoAndSetButtonEnabled(rspChin, true);
				}
				// 填充结果到Intent，返回即可
				fillResult();

				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Posts to the UI thread, because callers such as startCheck's worker run off it.
	 */
	public void showInfoAndSetButtonEnabled(final String info,
			final boolean enabled) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTvContent.setText(info);
				mBtOk.setEnabled(enabled);

			}
		});
	}

	private void fillResult() {
		// A fresh Intent on each call. "transStatus" carries rspCode, and "TransType" carries
		// realTransType, which is "02" once the check runs.
		mIntent = new Intent();
		mIntent.putExtra("transStatus", rspCode);
		mIntent.putExtra("rspChin", rspChin);
		mIntent.putExtra("TransType", realTransType);
		setResult(RESULT_OK, mIntent);

		finish();
	}

	public class BackCall implements IMiddlewareCallBack {
		@Override
		public void getCallBack(String stateCode, String stateTips) {
			Log.i(TAG, "callback: stateCode=" + stateCode + ",stateTips="
					+ stateTips);
			// Every progress message disables OK. The result handling in startCheck enables it
			// again.
			showInfoAndSetButtonEnabled(stateTips, false);
		}
	}
}
