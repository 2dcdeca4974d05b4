/*
 * Runs one sign-in style terminal transaction through the Middleware singleton and returns its
 * outcome to the calling activity. onCreate chooses the reported transaction type from the
 * "sing_fn" extra and registers a BackCall for progress messages. initView then starts a worker
 * thread that calls bankall, stores the response code and text in inherited fields, shows the text
 * with the OK button enabled, and calls fillResult. Pressing OK also calls fillResult. fillResult
 * returns the code, text and type as the activity result and ends the process.
 */
package com.neusoft.umsips;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.middleware.IMiddlewareCallBack;
import com.neusoft.middleware.Middleware;
import com.neusoft.util.BankConstants;
import com.neusoft.util.LoggerUtil;

import java.util.Map;

public class SignInActivity extends BaseActivity {
    private final String TAG = SignInActivity.class.getSimpleName();
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtOk;
    private Intent mIntent;
    private Bundle bundle;
    /**
     * Stays null when the launching intent has no extras or no "sing_fn" key, and null selects the
     * sign-in type.
     */
    private String msFn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        mIntent = getIntent();
        bundle = mIntent.getExtras();
        if (bundle != null){
            msFn = bundle.getString("sing_fn");
        }
        // Only the reported type changes here: "settle" gives settlement, "correct" gives correct,
        // "out" gives sign-out, and anything else, null included, gives sign-in. The request sent
        // in startSignIn is still built as sign-in, with msFn forwarded inside it.
        if (msFn != null && "settle".equals(msFn)) {
            realTransType = BankConstants.TRANS_TYPE_SETTLEMENT;
        } else if (msFn != null && "correct".equals(msFn)) {
            realTransType = BankConstants.TRANS_TYPE_CORRECT;
        }  else if (msFn != null && "out".equals(msFn)) {
            realTransType = BankConstants.TRANS_TYPE_SIGN_OUT;
        }  else {
            realTransType = BankConstants.TRANS_TYPE_SIGN_IN;
        }

        // The callback has to be registered before initView, because initView starts the thread
        // whose bankall call may report progress through it.
        middleware = Middleware.getInstance(SignInActivity.this);
        middleware.setCallBack(new BackCall());
        // LoggerUtil writes only a newline for "\n", so this puts a blank separator line in the
        // daily log before each run.
        LoggerUtil.output(null, "\n");
        initView();
        LoggerUtil.output(null, "SignInActivity:msFn:" + msFn);
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);

        mBtOk = findViewById(R.id.bt_ok);
        mTvTitle.setText(R.string.login);
        mTvContent.setText(R.string.init);
        // The button stays disabled until the worker thread shows a final result. Progress
        // callbacks pass false, so it stays disabled while they arrive.
        mBtOk.setEnabled(false);
        mBtOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fillResult();
            }

        });
        startSignIn();
    }

    private void startSignIn(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare gives this worker thread its own message queue, so Handlers can
                // be created on it. Looper.loop at the end then services that queue.
                Looper.prepare();
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Map<String, String> requestPojo = getTransRequest(BankConstants.TRANS_TYPE_SIGN_IN,"000000000001");
                // msFn may be null here, and then the key is stored with a null value.
                requestPojo.put("sing_fn", msFn);
                try {
                    Map<String, String> responsePojo = middleware.bankall(SignInActivity.this, BankConstants.TRANS_TYPE_SIGN_IN, requestPojo, bundle);
                    if (responsePojo != null) {
                        LoggerUtil.output(null, "SignInActivity:responsePojo:RspCode=" + responsePojo.get("RspCode") + ",RspChin=" + responsePojo.get("RspChin"));
                        rspCode = responsePojo.get("RspCode");
                        rspChin = responsePojo.get("RspChin");
                        // Only a "00" code also copies the trace, batch and reference numbers and
                        // the trade date and time. Every outcome shows rspChin and enables OK.
                        if ((rspCode != null) && rspCode.equals("00")) {
                            showInfoAndSetButtonEnabled(rspChin, true);
                            traceNo = responsePojo.get("TraceNo");
                            batchNo = responsePojo.get("BatchNo");
                            refNo = responsePojo.get("RefNo");
                            transDate = responsePojo.get("TradeDate");
                            transTime = responsePojo.get("TradeTime");
                        }else {
                            showInfoAndSetButtonEnabled(rspChin, true);
                        }
                    } else {
                        LoggerUtil.output(null, "SignInActivity:responsePojo is null!");
                        rspCode = "-1";
                        rspChin = "Failed";
                        showInfoAndSetButtonEnabled(rspChin, true);
                    }
                } catch (IllegalArgumentException e) {
                    rspCode = "-1";
                    rspChin = "Failed";
                    LoggerUtil.output(null, "SignInActivity:responsePojo is null! IllegalArgumentException!");
                    showInfoAndSetButtonEnabled(rspChin, true);
                } catch (Exception e) {
                    rspCode = "-1";
                    rspChin = "Failed";
                    LoggerUtil.output(null, "SignInActivity:responsePojo is null! Exception!");
                    showInfoAndSetButtonEnabled(rspChin, true);
                }

                // Called straight after the outcome is posted, so the result is returned without
                // waiting for the OK press.
                fillResult();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Receives middleware progress. It may be called off the UI thread, which is why it goes
     * through showInfoAndSetButtonEnabled.
     */
    public class BackCall implements IMiddlewareCallBack {

        @Override
        public void getCallBack(String stateCode, String stateTips) {
            Log.i(TAG, "callback: stateCode=" + stateCode + ",stateTips=" + stateTips);
            showInfoAndSetButtonEnabled(stateTips, false);
        }
    }

    /**
     * Callable from the worker thread and from callbacks, because the view changes are posted to
     * the UI thread with runOnUiThread.
     */
    public void showInfoAndSetButtonEnabled(final String info, final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTvContent.setText(info);
                mBtOk.setEnabled(enabled);
            }
        });
    }

    /**
     * Replaces the launching intent held in mIntent with a new result intent. The result is always
     * RESULT_OK, so callers must read TRANS_STATUS to tell "00" from "-1" or another middleware
     * code.
     */
    private void fillResult() {
        mIntent = new Intent();
        mIntent.putExtra(BankConstants.TRANS_STATUS, rspCode);
        mIntent.putExtra(BankConstants.RSP_CHIN, rspChin);
        mIntent.putExtra(BankConstants.TRANS_TYPE, realTransType);
        // The result has to be set before finish so that it is delivered to the caller.
        // killProcess then ends this app's process.
        setResult(Activity.RESULT_OK, mIntent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
    }
}
