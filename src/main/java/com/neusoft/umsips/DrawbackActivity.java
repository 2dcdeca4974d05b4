/*
 * Runs a card refund or void through Middleware.bankall, or a query of the last trade when the
 * caller passes no amount, and hands the result back to the caller in the launching intent.
 * onCreate reads the request from the intent extras, and initView starts the chosen operation on a
 * worker thread along with a 180-second transaction countdown. Worker threads and the middleware
 * callback write the response into fields inherited from BaseActivity, then route UI changes
 * through showInfoAndSetButtonEnabled. fillResult copies those fields into the intent, sets
 * RESULT_OK, finishes the activity and kills the process, so every path ends there.
 */
package com.neusoft.umsips;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Refund or void screen with OK, back, retry and reprint buttons. They stay disabled while a
 * request is in flight and are re-enabled according to the outcome.
 */
public class DrawbackActivity extends BaseActivity {
	private static final String TAG = DrawbackActivity.class.getSimpleName();
	private Button mBtOk, mBtReTry, mBtRePrint;
	private ImageButton mBtBack;
	private TextView mTvCountDown, mTvTitle, mTvContent;
	private ImageView mIvHint;
	/**
	 * Set to false only when the amount extra is present and parses. Otherwise the screen queries
	 * the last trade instead of sending a refund.
	 */
	private Boolean mBReprint = true;	//是否为重打印（查询上一笔交易）
	private Bundle bundle;
	/**
	 * The value "undo" selects realTransType "01". Any other value, including null, selects "03".
	 */
	private String msType = null;//区别退货/撤销
	private String requestTraceNo = null;//为了保存上一笔的requestTraceNo
	private String traceDateAndTime;
	/**
	 * Incremented on each retry tap. The retry countdown is re-armed only while this is below 3,
	 * so at most three retries are offered.
	 */
	private int iRetryCount = 0;
	private String appType = null;
	private String payType = null;
	private static final int RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM = 10;
	private int mRetryButtonEnableCountDownNum = RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM;
	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity, the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Enables retry only after 10 one-second ticks. Starting at 10, the first run leaves 9 and
	 * shows "(9s)", and the tenth run reaches 0, enables the button and drops the suffix.
	 */
	Runnable enableRetryButtonRunnable =  new Runnable() {

		@Override
		public void run() {
			mRetryButtonEnableCountDownNum--;
			if(mRetryButtonEnableCountDownNum <= 0) {
				mBtReTry.setEnabled(true);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtReTry.setText(getString(R.string.re_try));
					}
				});
			}
			else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtReTry.setText(getString(R.string.re_try).concat("("+mRetryButtonEnableCountDownNum+"s)"));
					}
				});
				
				// Reposts itself only while counts remain, so the chain stops once the button is
				// enabled.
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	private static final int TRANSACTION_COUNT_DOWN_NUM = 180;	//交易倒计时3分钟
	private int mTransactionCountDownNum = TRANSACTION_COUNT_DOWN_NUM;	
	private Handler countDownHandler = new Handler();
	
	/**
	 * Ends the screen when the 180 ticks run out. It stops reposting at zero and calls fillResult.
	 */
	Runnable transactionCountDownRunnable = new Runnable() {

		@Override
		public void run() {
			mTransactionCountDownNum--;
			if(mTransactionCountDownNum <= 0) {
				// Keeps any response code already received and substitutes "OO"/"Timeout" only
				// when none exists.
				if(rspCode == null || rspCode.equals("")) {
					rspCode = "OO";
					rspChin = "Timeout";
				}
				fillResult();
			}
			else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTvCountDown.setText(mTransactionCountDownNum+"s");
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
        mIntent = getIntent();
        bundle = mIntent.getExtras();
        LoggerUtil.output(null, "\n");
        if(bundle != null){
        	msType = bundle.getString("drawbackType");//接收到退货/冲正类型
        	traceDateAndTime = bundle.getString("transTime");
        	requestTraceNo = bundle.getString("traceNo");
        	batchNo = bundle.getString("batchNo");
        	refNo = bundle.getString("refNo");
        	
        	String amount = bundle.getString("amount");
        	LoggerUtil.output(null, "DrawbackActivity: amount="+amount);
        	
        	// A non-empty amount that parses switches to refund mode. A null or empty amount means
        	// reprint mode.
        	if(amount != null && !amount.equals("")) {
        		try {
        			mAmount = Double.parseDouble(amount);
            		mBReprint = false;
        		} catch(NumberFormatException e) {
        			//金额格式问题
        			if(msType != null && msType.equals("undo")) {
        				// Picks the transaction type before fillResult so the format error is
        				// reported under the right type.
        				realTransType = "01";
        			} else {
        				realTransType = "03";
        			}
        			
        			rspCode = "-1";
        			rspChin = "输入金额格式错误";
        			// Returns the error immediately. fillResult kills the process, so the rest of
        			// setup never runs.
        			fillResult();
        		}
        	} else {
        		mBReprint = true;
        	}
        	
        	appType = bundle.getString("appType");
        	payType = bundle.getString("payType");
        	intactInfo=bundle.getString("intactInfo");
        	mMerchantName = bundle.getString("merchantName");
        	orderNo = bundle.getString("orderNo");
        	customerName = bundle.getString("customerName");
        	cashierName = bundle.getString("cashierName");
        	
        	String[] names = bundle.getStringArray("names");
        	String[] numbers = bundle.getStringArray("numbers");
        	String[] unitCost = bundle.getStringArray("unitCost");
        	String[] totalCost = bundle.getStringArray("totalCost");
        	// Rebuilds the item list only when all four arrays are present. The loop stops at the
        	// shortest one, so names of length 3 with numbers of length 2 yields 2 items.
        	chargeItems.clear();
        	if(names !=null && numbers != null && unitCost != null && totalCost != null) {
        	
        	for(int i=0; i<names.length && i<numbers.length && i<unitCost.length && i<totalCost.length;i++) {
        		ChargeItem item = new ChargeItem(names[i],numbers[i],unitCost[i],totalCost[i]); 
        		chargeItems.add(item);
        	}
        	}
        	String printContent = "DrawbackActivity:received amount:" + mAmount+",merchantName:"+mMerchantName +
        						",customerName="+customerName+",cashierName="+cashierName+",orderNo="+orderNo+ 
        						",requestTraceNo="+requestTraceNo+",batchNo="+batchNo+",refNo="+refNo +   						
        						",drawbackType="+msType+",transTime="+traceDateAndTime;
        	LoggerUtil.output(null, printContent);
        }    
        
    	// The callback is registered before initView starts a transaction, so progress messages
    	// from the first request reach BackCall.
    	middleware = Middleware.getInstance(this);
		middleware.setCallBack(new BackCall());
        
        initView();
    }
    
    
    /**
     * Binds views, applies config-driven visibility, wires the buttons, disables them all, then
     * starts the reprint query or the refund and the timeout countdown.
     */
    private void initView() {
    	mTvTitle= findViewById(R.id.tv_title);
    	mTvContent = findViewById(R.id.tv_content);
    	mTvCountDown = findViewById(R.id.tv_countdown);
    	mBtBack = findViewById(R.id.imgBt_back);
    	mIvHint = findViewById(R.id.iv_hint);
    	
    	RelativeLayout rlHead = findViewById(R.id.rl_head);
    	RelativeLayout rlBody = findViewById(R.id.rl_body);
    	
        if(appType != null && appType.equals("CanYin")) {
        	rlHead.setBackgroundColor(Color.BLACK);
        	rlBody.setBackgroundResource(R.drawable.bg_canyin);
        }
        
        // Must run before getFinType and the getIs…BtShow checks below, which read the loaded
        // config.
        ReadLocalConfigUtil.loadLocalConfig();
        if(ReadLocalConfigUtil.getFinType().equals("neufin")) {
        	mIvHint.setImageResource(R.drawable.neu_fin_hint);
        }
        
        mBtOk = findViewById(R.id.bt_ok);
        mBtReTry = findViewById(R.id.bt_retry);
    	mBtRePrint = findViewById(R.id.bt_reprint);

    	// add for button show or not
    	if(ReadLocalConfigUtil.getIsReprintBtShow() == 0) {
    		mBtRePrint.setVisibility(View.GONE);
    	}
    	if(ReadLocalConfigUtil.getIsOkBtShow() == 0) {
    		mBtOk.setVisibility(View.GONE);
    	}
    	if(ReadLocalConfigUtil.getIsBackBtShow() == 0) {
    		mBtBack.setVisibility(View.GONE);
    	}
        
        mTvTitle.setText(R.string.drawback);
        mTvContent.setText(R.string.init);
        
        mBtBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fillResult();
			}
		});
        
        // Repeats whichever operation the mode selects and counts toward the three-retry limit.
        mBtReTry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iRetryCount ++;
				if(mBReprint) {
					queryLastTrade();
				} else {
					startDrawbackCard();
				}
			}
		});
        
        mBtOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fillResult();
			}
		});
        
        // Always queries the last trade, even in refund mode.
        mBtRePrint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryLastTrade();
			}
		});
        
        // All buttons start disabled. Only showInfoAndSetButtonEnabled or the retry countdown
        // enables them.
        mBtBack.setEnabled(false);
		mBtOk.setEnabled(false);//初始为不可用
		mBtReTry.setEnabled(false);
		mBtRePrint.setEnabled(false);
		
		if(mBReprint) {//重新打印
        	queryLastTrade();
        } else {
        	startDrawbackCard();
	    }
        
        // The first countdown tick fires after one second. mTvCountDown then shows the seconds
        // left.
        countDownHandler.postDelayed(transactionCountDownRunnable, 1000);
    }
    
    /**
     * Sends request type "06" with the fixed amount string "000000000001" on a worker thread. On
     * "00" it copies the trade details and enables OK and reprint without retry. Any other code, a
     * null response or an exception enables retry as well.
     */
    private void queryLastTrade() {
    	mTvContent.setText(R.string.re_print_hint);	
    	mBtBack.setEnabled(false);//初始为不可用
		mBtOk.setEnabled(false);//初始为不可用
		mBtReTry.setEnabled(false);
		mBtRePrint.setEnabled(false);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker thread a message queue. Looper.loop below
				// serves what is due on it and returns, since the looper is quit just before, so the
				// thread ends after the call.
				Looper.prepare();
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// Set before the call so that a timeout during the query still reports type "06".
				realTransType = "06";
				try {
					Map<String, String> responsePojo = middleware.bankall
								(DrawbackActivity.this, "06", getTransRequest("06","000000000001"),bundle);//带入bundle
					if(responsePojo != null) {
						LoggerUtil.output(null, "queryLastTrade:responsePojo:"+responsePojo.toString());
					
						rspCode = responsePojo.get("RspCode");
						rspChin = responsePojo.get("RspChin");
						
						if(rspCode!=null && rspCode.equals("00"))
                        {
                            if(requestTraceNo==null)
                               Log.i(TAG,"for test: requestTraceNo is null");
                            traceNo = responsePojo.get("TraceNo");
                            batchNo = responsePojo.get("BatchNo");
                            refNo = responsePojo.get("RefNo");
                            transDate = responsePojo.get("TradeDate");
                            transTime = responsePojo.get("TradeTime");
                            bankName = responsePojo.get("BankName");
                            cardNo = responsePojo.get("CardNo");
                            merchantId = responsePojo.get("MerchId");
                            terminalId = responsePojo.get("TermId");
                            mAmount = getAmountDouble(responsePojo.get("Amount"));
                            authCode = responsePojo.get("AuthCode");
                            expireDate = responsePojo.get("ExpiryDate");
                            cardType = responsePojo.get("cardType");
                            printICMemo = responsePojo.get("PrintICMemo");
                            intactInfo = responsePojo.get("intactInfo");
                            
                            // A missing printStatus in the response is reported as "00".
                            if(responsePojo.get("printStatus")!=null)
                                printStatus = responsePojo.get("printStatus");
                            else
                               printStatus = "00";
                            
                            showInfoAndSetButtonEnabled(rspChin, true,true,false);
                        }
						else {
							showInfoAndSetButtonEnabled(rspChin, true,true,true);
						}
					} else {
						rspCode = "-1";
						rspChin = "Failed";
						showInfoAndSetButtonEnabled(rspChin, true,true,true);
					}
				}  catch (IllegalArgumentException e) {
					e.printStackTrace();
					rspCode = "-1";
					rspChin = "Failed";
				    LoggerUtil.output(null, "queryLastTrade:responsePojo is null! IllegalArgumentException!");	
				    showInfoAndSetButtonEnabled(rspChin, true,true,true);
				}catch (Exception e) {
					e.printStackTrace();
					rspCode = "-1";
					rspChin = "Failed";					
					LoggerUtil.output(null, "queryLastTrade:responsePojo is null! Exception!");
					showInfoAndSetButtonEnabled(rspChin, true,true,true);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();	
    }
    
    /**
     * Sends request type "01" carrying the amount and the original trade's trace, batch and
     * reference numbers and date from the extras. The response code decides which fields are kept
     * and which buttons return.
     */
    private void startDrawbackCard() {
    	mTvContent.setText(R.string.init);	
		
		mBtBack.setEnabled(false);//初始为不可用
		mBtOk.setEnabled(false);//初始为不可用
		mBtReTry.setEnabled(false);
		mBtRePrint.setEnabled(false);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// The type is chosen here rather than in onCreate because a retry re-enters
				// through this method.
				if(msType != null && msType.equals("undo")) {
    				realTransType = "01";
    			} else {
    				realTransType = "03";
    			}
				Map<String, String> RequestPojo = getTransRequest("01",getAmountStringForUmsips());
				// These keys come from the caller's extras, so a null extra is sent as a null
				// value.
				RequestPojo.put("TraceNo",requestTraceNo);
				RequestPojo.put("BatchNo", batchNo);
				RequestPojo.put("RefNo", refNo);
				RequestPojo.put("TransDate",traceDateAndTime);
				RequestPojo.put("drawbackType", msType);
				RequestPojo.put("payType", payType);
				RequestPojo.put("intactInfo", intactInfo);
				
				try {
					
					Map<String, String> responsePojo = middleware.bankall
							
							(DrawbackActivity.this, "01", RequestPojo,bundle);
					
					if(responsePojo != null) {
						LoggerUtil.output(null, "Drawback:responsePojo:"+responsePojo.toString());
						rspCode = responsePojo.get("RspCode");
						rspChin = responsePojo.get("RspChin");
						if(rspCode!=null && rspCode.equals("00"))
						{
							// Marks the refund as done, so the reprint button is labelled as
							// reprinting this trade, not the former one.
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
				            mAmount = getAmountDouble(responsePojo.get("Amount"));
				            authCode = responsePojo.get("AuthCode");
				            expireDate = responsePojo.get("ExpiryDate");
				            cardType = responsePojo.get("cardType");
				            printICMemo = responsePojo.get("PrintICMemo");
				            intactInfo = responsePojo.get("intactInfo");
				            
				            if(responsePojo.get("printStatus")!=null)
				            	printStatus = responsePojo.get("printStatus");
				            else
			                   printStatus = "00";
				            
				            showInfoAndSetButtonEnabled(rspChin, true,true,false);
						}
						else if(rspCode != null && rspCode.equals("ZZ")) {
							showInfoAndSetButtonEnabled(rspChin, true,true,false);
						}
						else {
							// Failure clears traceNo so fillResult reports no trace number, and it
							// relabels reprint as reprinting the former trade.
							mIsChargeItemTrue = false;
							traceNo = null;
							showInfoAndSetButtonEnabled(rspChin, true,true,true);
						}
					} else {
						rspCode = "-1";
						rspChin = "Failed";
						mIsChargeItemTrue = false;
						showInfoAndSetButtonEnabled(rspChin, true,true,true);
					}					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					rspCode = "-1";
					rspChin = "Failed";
					mIsChargeItemTrue = false;
				    LoggerUtil.output(null, "Drawback:responsePojo is null! IllegalArgumentException!");
				    showInfoAndSetButtonEnabled(rspChin, true,true,true);
				}catch (Exception e) {
					e.printStackTrace();
					rspCode = "-1";
					rspChin = "Failed";
					mIsChargeItemTrue = false;
					LoggerUtil.output(null, "Drawback:responsePojo is null! Exception!");
				    showInfoAndSetButtonEnabled(rspChin, true,true,true);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();	
    }
    
    /**
     * Builds the caller's result from the shared response fields. The intent keys differ in case
     * from the response map keys, for example "traceNO" against "TraceNo", and the caller must use
     * these ones.
     */
    private void fillResult() {
    	
        mIntent.putExtra("transStatus", rspCode);
        mIntent.putExtra("rspChin", rspChin);
        mIntent.putExtra("traceNO", traceNo);
        mIntent.putExtra("batchNO", batchNo);
        mIntent.putExtra("refNO", refNo);
        // Passes the stored trade date through formatTransDate with an empty second argument
        // before returning it.
        mIntent.putExtra("transDate", formatTransDate(transDate, ""));
        mIntent.putExtra("transTime", transTime);
        mIntent.putExtra("BankName", bankName);
        mIntent.putExtra("CardNo", cardNo);
        mIntent.putExtra("MerchId", merchantId);
        mIntent.putExtra("TermId", terminalId);
        // Returned as a float, so the caller reads "Amount" as a float extra, not a double.
        mIntent.putExtra("Amount", mAmount.floatValue());
        mIntent.putExtra("AuthCode", authCode);
        mIntent.putExtra("ExpireDate", expireDate);
        mIntent.putExtra("CardType", cardType);
        mIntent.putExtra("TransType", realTransType);
        mIntent.putExtra("intactInfo", intactInfo);
        // Falls back to "00" when neither response path set printStatus, for example on timeout or
        // failure.
        if(printStatus != null)
        	mIntent.putExtra("printStatus", printStatus);
        else
        	mIntent.putExtra("printStatus", "00");
        try {						
			LoggerUtil.output(null, "Pay rspCode: "+rspCode);
		} catch(Exception e) {
		}
		// RESULT_OK is set whatever the outcome, so callers must judge success by "transStatus".
		setResult(Activity.RESULT_OK, mIntent);
		finish();
		
		 // Kills the app's own process right after finish, so nothing in this activity runs after
		 // it.
		 android.os.Process.killProcess(android.os.Process.myPid()); 
		 System.exit(0);
		 ActivityManager am = (ActivityManager)getSystemService
		 				(Context.ACTIVITY_SERVICE);
				
		 am.killBackgroundProcesses(getPackageName());
    }
    
    /**
     * Called from worker threads and the middleware callback, so view changes are posted to the UI
     * thread. enabled_ok drives both back and OK. enable_retry does not enable retry directly but
     * starts its 10-second countdown.
     */
    public void showInfoAndSetButtonEnabled(final String tips, 
    		final boolean enabled_ok,final boolean enable_rePrint, final boolean enable_retry) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mTvContent.setText(tips);
				mBtBack.setEnabled(enabled_ok);
				mBtOk.setEnabled(enabled_ok);
				// After the third retry tap iRetryCount is 3, so retry stays disabled even when
				// enable_retry is true.
				if(iRetryCount<3&&enable_retry) {
					// Resets the countdown so each failure waits the full 10 seconds again.
					mRetryButtonEnableCountDownNum = RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM;
					handler.postDelayed(enableRetryButtonRunnable, 1000);
					mBtReTry.setText(getString(R.string.re_try).concat("("+RETRY_BUTTON_ENABLE_COUNT_DOWN_NUM+"s)"));
				} else {
					mBtReTry.setEnabled(false);
				}
				
				mBtRePrint.setEnabled(enable_rePrint);
				if(enable_rePrint){
					// Only a successful refund labels the button as reprinting the current trade.
					// Query results and failures show the former-trade label.
					if(!mIsChargeItemTrue) {
						mBtRePrint.setText(getString(R.string.re_print_former_one));
					} else {
						mBtRePrint.setText(getString(R.string.re_print));	
					}					
				}	
			}
		});
		
		// With the OK button hidden by config, a final result is returned at once without waiting
		// for a tap. This runs on the calling thread, possibly before the posted UI update.
		if(ReadLocalConfigUtil.getIsOkBtShow() == 0 && enabled_ok) {
			fillResult();
		}
	}
    
    /**
     * Removes pending ticks so neither countdown fires against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
    	handler.removeCallbacks(enableRetryButtonRunnable);
    	countDownHandler.removeCallbacks(transactionCountDownRunnable);
    	super.onDestroy();
    }
    
	/**
	 * Receives middleware progress while a request runs. It shows the tip text and keeps OK, back,
	 * reprint and retry disabled. Because enabled_ok is false, a progress message never ends the
	 * screen through the hidden-OK shortcut.
	 */
	public class BackCall implements IMiddlewareCallBack {
		@Override
		public void getCallBack(String stateCode, String stateTips) {
			Log.e(TAG, "callback: stateCode="+stateCode+",stateTips="+stateTips);
			showInfoAndSetButtonEnabled(stateTips,false,false,false);
		}			
	}
}
