package com.neusoft.umsips;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.middleware.IMiddlewareCallBack;
import com.neusoft.middleware.Middleware;
import com.neusoft.util.ChargeItem;
import com.neusoft.util.LoggerUtil;
import com.neusoft.util.ReadLocalConfigUtil;

import java.util.Map;

/**
 * 扣款
 * 
 */
public class PaymentActivity extends BaseActivity {
	private final String TAG = PaymentActivity.class.getSimpleName();

	private Boolean mBReprint = true;// launch for repritn or not.

	private String requestTraceNo = null;// request trace no. for repritn
											// transaction.
	private int iRetryCount = 0;// Trade retry count. Maximum number:3

	private String appType = null;// the name of App, application type

	private String payType = null; // 支付类型

	// UI resources
	private ImageView mIvHint;
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mCountDown;

	private ImageButton mBtBack;

	private Button mBtOk;
	private Button mBtReTry;
	private Button mBtRePrint;
	
	private Bundle bundle;
	
	private static final int RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM = 10;

	private int mRetryButtonEnableCountDownNum = RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM;

	private Handler handler = new Handler();
	// Retry按钮可用延时
	Runnable enableRetryButtonRunnable = new Runnable() {

		@Override
		public void run() {
			// The count drops before it is checked. The label first shows "(10s)", then "(9s)"
			// after one second, and the button is enabled on the tenth tick, about 10 s after the
			// result.
			mRetryButtonEnableCountDownNum--;
			if (mRetryButtonEnableCountDownNum <= 0) {
				mBtReTry.setEnabled(true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtReTry.setText(getString(R.string.re_try));
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtReTry.setText(getString(R.string.re_try).concat("("
								+ mRetryButtonEnableCountDownNum + "s)"));
					}
				});
				// The runnable re-posts itself only while the count is above zero, so the chain
				// stops once the button is enabled.
				handler.postDelayed(this, 1000);
			}
		}
	};

	private static final int TRANSACTION_COUNT_DOWN_NUM = 180;
	// 交易倒计时
	private int mTransactionCountDownNum = TRANSACTION_COUNT_DOWN_NUM;

	private Handler countDownHandler = new Handler();

	Runnable transactionCountDownRunnable = new Runnable() {

		@Override
		public void run() {
			// Same pattern over 180 ticks. After about three minutes the activity returns to the
			// caller whether or not a response came.
			mTransactionCountDownNum--;
			if (mTransactionCountDownNum <= 0) {
				// A code already received from the middleware is returned as is. The timeout code
				// is used only when nothing came back.
				if (rspCode == null || rspCode.equals("")) {// Timeout
					rspCode = "OO";
					rspChin = "Timeout";
				}
				fillResult();// call back the client.
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCountDown.setText(mTransactionCountDownNum + "s");
					}
				});
				countDownHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		Log.i(TAG, "onCreate enter");

		mIntent = getIntent();
		bundle = mIntent.getExtras();
		LoggerUtil.output(null, "\n");

		if (bundle != null) {
			String amount = bundle.getString("amount");
			LoggerUtil.output(null, "PaymentActivity: amount=" + amount);
			// A missing or empty amount starts the reprint flow (query last trade). Only an amount
			// that parses as a number starts a sale.
			if (amount != null && !amount.equals("")) {
				try {
					mAmount = Double.parseDouble(amount);
					mBReprint = false;
				} catch (NumberFormatException e) {
					realTransType = "00";
					rspCode = "-1";
					rspChin = "输入金额格式错误";
					// fillResult ends the process, so onCreate does not go on to set up the
					// middleware or the views.
					fillResult();
				}
			} else {
				mBReprint = true;
			}

			appType = bundle.getString("appType");
			payType = bundle.getString("payType");

			mMerchantName = bundle.getString("merchantName");

			orderNo = bundle.getString("orderNo");
			customerName = bundle.getString("customerName");
			cashierName = bundle.getString("cashierName");

			// put all items into "chargeItems"
			String names[] = bundle.getStringArray("names");
			String numbers[] = bundle.getStringArray("numbers");
			String unitCost[] = bundle.getStringArray("unitCost");
			String totalCost[] = bundle.getStringArray("totalCost");

			// chargeItems starts empty for each launch. If any of the four arrays is missing, it
			// stays empty.
			chargeItems.clear();
			if (names != null && numbers != null && unitCost != null
					&& totalCost != null) {
				// Stops at the shortest array, so extra entries in longer arrays are dropped.
				for (int i = 0; i < names.length && i < numbers.length
						&& i < unitCost.length && i < totalCost.length; i++) {
					ChargeItem chargeItem = new ChargeItem(names[i],
							numbers[i], unitCost[i], totalCost[i]);
					chargeItems.add(chargeItem);
				}
				for (int i = 0; i < chargeItems.size(); i++) {
					Log.i(TAG, "chargeItem[" + i + "]:name="
							+ chargeItems.get(i).name + ",number="
							+ chargeItems.get(i).number + ",unitCost="
							+ chargeItems.get(i).unitCost + ",totalCost="
							+ chargeItems.get(i).totalCost);
				}
			}

			String printContent = "PaymentActivity: received amount:" + mAmount
					+ ",merchantName:" + mMerchantName + ",customerName="
					+ customerName + ",cashierName=" + cashierName
					+ ",orderNo=" + orderNo;
			LoggerUtil.output(null, printContent);

		}

		// The callback is registered before initView, because initView already starts the
		// transaction thread.
		middleware = Middleware.getInstance(this);
		middleware.setCallBack(new BackCall());

		initView();
	}

	private void initView() {
		mTvTitle = findViewById(R.id.tv_title);
		mTvContent = findViewById(R.id.tv_content);
		mCountDown = findViewById(R.id.tv_countdown);
		mBtBack = findViewById(R.id.imgBt_back);
		mIvHint = findViewById(R.id.iv_hint);

		RelativeLayout rlHead = findViewById(R.id.rl_head);
		RelativeLayout rlBody = findViewById(R.id.rl_body);

		if (appType != null && appType.equals("CanYin")) {
			rlHead.setBackgroundColor(0xFF000000);
			rlBody.setBackgroundResource(R.drawable.bg_canyin);
		}

		ReadLocalConfigUtil.loadLocalConfig();
		if (ReadLocalConfigUtil.getFinType().equals("neufin")) {
			mIvHint.setImageResource(R.drawable.neu_fin_hint);
		}

		mBtOk = findViewById(R.id.bt_ok);
		mBtReTry = findViewById(R.id.bt_retry);
		mBtRePrint = findViewById(R.id.bt_reprint);


		// 隐藏或者显示打印小票按钮
		if (ReadLocalConfigUtil.getIsReprintBtShow() == 0) {
			mBtRePrint.setVisibility(View.GONE);
		}

		// 隐藏或者显示确定按钮
		if (ReadLocalConfigUtil.getIsOkBtShow() == 0) {
			mBtOk.setVisibility(View.GONE);
		}

		// 隐藏或者显示返回按钮
		if (ReadLocalConfigUtil.getIsBackBtShow() == 0) {
			mBtBack.setVisibility(View.GONE);
		}

		mTvTitle.setText(R.string.pay);
		mTvContent.setText(R.string.init);
		mBtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fillResult();
			}
		});
		mBtReTry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry: add retry count by one.
				iRetryCount++;
				// Retry repeats the flow the activity was launched for: the reprint query or the
				// card sale.
				if (mBReprint) {
					queryLastTrade();
				} else {
					startPayByCard();
				}
			}
		});
		mBtOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fillResult();
			}
		});
		mBtRePrint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryLastTrade();
			}
		});

		// Buttons disable
		mBtBack.setEnabled(false);
		// Every button stays disabled until the first result or callback.
		mBtOk.setEnabled(false);
		mBtReTry.setEnabled(false);
		mBtRePrint.setEnabled(false);

		if (mBReprint) {
			queryLastTrade();
		} else {
			startPayByCard();
		}
		//开始交易倒计时
		countDownHandler.postDelayed(transactionCountDownRunnable, 1000);
	}

	// re-print.
	private void queryLastTrade() {
		// Show the "re print hint" and buttons disable
		mTvContent.setText(R.string.re_print_hint);
		mBtBack.setEnabled(false);
		mBtOk.setEnabled(false);
		mBtReTry.setEnabled(false);
		mBtRePrint.setEnabled(false);

		// Start re-print by the card
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a Looper so Handlers created during bankall have a
				// queue. loop() at the end serves what is due on that queue, then returns, since the
				// looper is quit just before it, and the thread ends.
				Looper.prepare(); // For Preparing Message Pool for the child
									// Thread
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				// Set before the call so the caller gets type "06" even when the query fails.
				realTransType = "06";
				try {
					Map<String, String> responsePojo = middleware.bankall(
							PaymentActivity.this, "06",
							getTransRequest("06",
									"000000000001"),bundle);
					if (responsePojo != null) {
						LoggerUtil.output(null, "queryLastTrade:responsePojo:"
								+ responsePojo.toString());
						rspCode = responsePojo.get("RspCode");
						rspChin = responsePojo.get("RspChin");

                        // Only "00" counts as success. Any other code, including null, goes to the
                        // failure branch and enables Retry.
                        if (rspCode != null && rspCode.equals("00")) {
							if (traceNo == null) {
								Log.i(TAG, "for test: traceNo is null");
							}
							traceNo = responsePojo.get("TraceNo");
							batchNo = responsePojo.get("BatchNo");
							refNo = responsePojo.get("RefNo");
							transDate = responsePojo.get("TradeDate");
							transTime = responsePojo.get("TradeTime");
							bankName = responsePojo.get("BankName");
							cardNo = responsePojo.get("CardNo");
							merchantId = responsePojo.get("MerchId");
							terminalId = responsePojo.get("TermId");
							mAmount = getAmountDouble(responsePojo
									.get("Amount"));
							authCode = responsePojo.get("AuthCode");
							expireDate = responsePojo.get("ExpiryDate");
							cardType = responsePojo.get("cardType");
							printICMemo = responsePojo.get("PrintICMemo");
							intactInfo = responsePojo.get("intactInfo");
							// A missing printStatus defaults to "00", the same default fillResult
							// uses.
							if (responsePojo.get("printStatus") != null) {
								printStatus = responsePojo.get("printStatus");
							} else {
								printStatus = "00";
							}

							// All the fields have been set, let other buttons
							// enabled
							showInfoAndSetButtonEnabled(rspChin, true, true,
									false);
						}
						else {
							// Trade failed, let "Ok" and "Retry" enabled
							showInfoAndSetButtonEnabled(rspChin, true, true,
									true);
						}
					} else {
						rspCode = "-1";
						rspChin = "Failed";
						// Trade failed, let "Ok" and "Retry" enabled
						showInfoAndSetButtonEnabled(rspChin, true, true, true);
					}
				} catch (IllegalArgumentException e) {
					rspCode = "-1";
					rspChin = "Failed";

					// Show current fail status & buttons enabled
					showInfoAndSetButtonEnabled(rspChin, true, true, true);
				} catch (Exception e) {
					rspCode = "-1";
					rspChin = "Failed";

					// Show current fail status & buttons enabled
					showInfoAndSetButtonEnabled(rspChin, true, true, true);
				}

				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 开始用卡交易
	 */
	private void startPayByCard() {
		// Show the init
		mTvContent.setText(R.string.init);
		
		// Buttons disable
		mBtBack.setEnabled(false);
		mBtOk.setEnabled(false);
		mBtReTry.setEnabled(false);
		mBtRePrint.setEnabled(false);

		// send pay message to Android Payment
		// Here start a new thread, just avoid the block issue of "Android
		// payment" UI, this thread should be called after the UI was finished
		// display.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare(); // For Preparing Message Pool for the child
									// Thread
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				// The caller gets type "00" even when the sale fails.
				realTransType = "00";// Sale
				try {
					Map<String, String> request = getTransRequest(
							"00", getAmountStringForUmsips());
					request.put("payType", payType);
					Map<String, String> responsePojo = middleware.bankall(
							PaymentActivity.this, "00", request,bundle);
					if (responsePojo != null) {
						LoggerUtil.output(null, "Pay:responsePojo:"
								+ responsePojo.toString());
						rspCode = responsePojo.get("RspCode");
						rspChin = responsePojo.get("RspChin");

                        if (rspCode != null && rspCode.equals("00")) {
                            // The IC card has been called by Android Payment
							mIsChargeItemTrue = true;
							traceNo = responsePojo.get("TraceNo");
							batchNo = responsePojo.get("BatchNo");
							refNo = responsePojo.get("RefNo");
							transDate = responsePojo.get("TradeDate");
							transTime = responsePojo.get("TradeTime");
							bankName = responsePojo.get("BankName");
							cardNo = responsePojo.get("CardNo");
							merchantId = responsePojo.get("MerchId");
							terminalId = responsePojo.get("TermId");
							mAmount = getAmountDouble(responsePojo
									.get("Amount"));
							authCode = responsePojo.get("AuthCode");
							expireDate = responsePojo.get("ExpiryDate");
							cardType = responsePojo.get("cardType");
							printICMemo = responsePojo.get("PrintICMemo");
							intactInfo = responsePojo.get("intactInfo");

							if (responsePojo.get("printStatus") != null) {
								printStatus = responsePojo.get("printStatus");
							} else {
								printStatus = "00";
							}

							// Show current IC card return status & buttons
							// enabled, at this time, the "re-print" button is
							// for "former slip.
							showInfoAndSetButtonEnabled(rspChin, true, true,
									false);
						}else if (rspCode != null && rspCode.equals("ZZ")) {
							// Show current IC card return status & buttons enabled,
							// at this time, the "re-print" button is for "former slip.
							showInfoAndSetButtonEnabled(rspChin, true, true, false);
						}
						else {
							// Show current IC card return status & buttons
							// enabled
							mIsChargeItemTrue = false;
							showInfoAndSetButtonEnabled(rspChin, true, true,
									true);
						}
					} else {
						rspCode = "-1";
						rspChin = "Failed";
						mIsChargeItemTrue = false;
						LoggerUtil.output(null, "Pay:responsePojo is null!");
						// Show current fail status & buttons enabled
						showInfoAndSetButtonEnabled(rspChin, true, true, true);
					}
				} catch (IllegalArgumentException e) {
					rspCode = "-1";
					rspChin = "Failed";
					mIsChargeItemTrue = false;
					LoggerUtil
							.output(null,
									"Pay:responsePojo is null! IllegalArgumentException");
					// Show current fail status & buttons enabled
					showInfoAndSetButtonEnabled(rspChin, true, true, true);
				} catch (Exception e) {
					rspCode = "-1";
					rspChin = "Failed";
					mIsChargeItemTrue = false;
					LoggerUtil.output(null,
							"Pay:responsePojo is null! Exception");
					// Show current fail status & buttons enabled
					showInfoAndSetButtonEnabled(rspChin, true, true, true);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Back the result to the main activity.
	 */
	private void fillResult() {
		// 将交易结果添加到intent
		mIntent.putExtra("transStatus", rspCode);
		mIntent.putExtra("rspChin", rspChin);
		mIntent.putExtra("traceNO", traceNo);
		mIntent.putExtra("batchNO", batchNo);
		mIntent.putExtra("refNO", refNo);
		mIntent.putExtra("transDate", formatTransDate(transDate, ""));
		mIntent.putExtra("transTime", transTime);
		mIntent.putExtra("BankName", bankName);
		mIntent.putExtra("CardNo", cardNo);
		mIntent.putExtra("MerchId", merchantId);
		mIntent.putExtra("TermId", terminalId);
		mIntent.putExtra("Amount", mAmount.floatValue());
		mIntent.putExtra("AuthCode", authCode);
		mIntent.putExtra("ExpireDate", expireDate);
		mIntent.putExtra("CardType", cardType);
		mIntent.putExtra("TransType", realTransType);
		mIntent.putExtra("intactInfo", intactInfo);
		// The caller always receives a printStatus, "00" when none was reported.
		if (printStatus != null) {
			mIntent.putExtra("printStatus", printStatus);
		} else {
			mIntent.putExtra("printStatus", "00");
		}

		try {
			LoggerUtil.output(null, "Pay rspCode: " + rspCode);
		} catch (Exception e) {
		}

		// The result has to be set before finish(). killProcess then ends the process, so this is
		// the last point that can pass data back.
		setResult(RESULT_OK, mIntent);
		// 关闭界面并结束进程
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		ActivityManager activityMgr = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(this.getPackageName());// 杀死本应用的后台进程
	}

	public void showInfoAndSetButtonEnabled(final String message,
			final boolean enabled_ok, final boolean enable_reprint,
			final boolean enable_retry) {
		// Callers run on worker threads, so all view changes are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvContent.setText(message);
				mBtBack.setEnabled(enabled_ok);
				mBtOk.setEnabled(enabled_ok);
				// Retry stays off after the third Retry press. The count goes up on each press
				// before the new attempt starts, so a result after the third retry gets no Retry.
				// Otherwise the 10-second lockout restarts on every result that allows a retry.
				if (iRetryCount >= 3
						|| enable_retry == false) {
					mBtReTry.setEnabled(false);
				} else {
					// Each result that allows a retry resets the lockout to 10 s before the
					// countdown is posted.
					mRetryButtonEnableCountDownNum = RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM;
					handler.postDelayed(enableRetryButtonRunnable, 1000);
					mBtReTry.setText(getString(R.string.re_try).concat("("
							+ RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM + "s)"));
				}
				mBtRePrint.setEnabled(enable_reprint);
				// Set different hint
				if (enable_reprint) {
					if (!mIsChargeItemTrue) {
						mBtRePrint.setText(getString(R.string.re_print_former_one));
					} else {
						mBtRePrint.setText(getString(R.string.re_print));
					}
				}
			}
		});

		// if the "OK" button is hidden, call back the client.
		if (ReadLocalConfigUtil.getIsOkBtShow() == 0 && enabled_ok) {
			fillResult();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the retry countdown from touching views, and the transaction countdown from
		// returning a result, after the activity is gone.
		handler.removeCallbacks(enableRetryButtonRunnable);
		countDownHandler.removeCallbacks(transactionCountDownRunnable);
		super.onDestroy();
	}

	// Middleware callback method
	public class BackCall implements IMiddlewareCallBack {

		@Override
		public void getCallBack(String stateCode, String stateTips) {
			Log.i(TAG, "callback: stateCode=" + stateCode + ",stateTips="
					+ stateTips);
			// Progress updates from the middleware disable every button. Since OK stays disabled,
			// a callback never returns early to the caller.
			showInfoAndSetButtonEnabled(stateTips, false, false, false);
		}
	}
}
