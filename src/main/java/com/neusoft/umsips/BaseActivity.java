/*
 * Shared base for the payment screens that sets a title-less, full-screen window and holds the
 * transaction fields that subclasses fill from a middleware response. Helpers convert between the
 * Double amount and a 12-digit amount string with no decimal point, build the request map passed
 * to the middleware, and reformat date and time strings for display. CheckBalanceActivity writes
 * these fields from a worker thread.
 */
package com.neusoft.umsips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.neusoft.middleware.Middleware;
import com.neusoft.util.ChargeItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    private final String TAG = BaseActivity.class.getSimpleName();

    protected static final int SALE = 1; // 消费交易
    protected static final int DRAWBACK = 2; // 消费退货交易

    protected Middleware middleware;
    protected Intent mIntent;
    protected String transDate;
    protected String transTime;
    protected String rspCode;
    protected String rspChin;
    protected String terminalId;
    protected String merchantId;
    protected String cardNo;
    protected String traceNo;
    protected String batchNo;
    protected String refNo;
    protected String authCode;
    protected String bankName;
    protected String mMerchantName;
    protected String expireDate;
    protected String orderNo;
    protected String realTransType;
    protected String cardType;
    /**
     * Starts at zero, so the amount string is "000000000000" until it is set. getAmountDouble also
     * falls back to this value when given null.
     */
    protected Double mAmount = 0d;
    protected String intactInfo;
    protected String printICMemo;
    protected String cashierName;// 收银员
    protected String customerName;
    protected String printStatus;

    protected ArrayList<ChargeItem> chargeItems = new ArrayList<ChargeItem>();
    protected boolean mIsChargeItemTrue = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView, which subclasses call only
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态
        Log.i(TAG, "onCreate");
    }

    /**
     * 将金额Double转换为12位字符串
     */
    protected String getAmountStringForUmsips() {
        String amount = "000000000000";
        try {
            // Two fixed decimals, then the point is removed. For example, 12.5 formats to "12.50",
            // becomes "1250" and is left-padded to "000000001250". 0.5 formats to ".50", which
            // gives "50".
            DecimalFormat df = new DecimalFormat(".00");
            String p = df.format(mAmount);
            Log.i(TAG, "getAmountStringForUmsips debug|p=" + p);
            String r = p.replace(".", "");
            // If the digits already exceed 12, len is negative, the loop is skipped, and the
            // longer string is returned as is.
            int len = 12 - r.length();
            for (int i = 0; i < len; i++) {
                r = "0".concat(r);
            }
            amount = r;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAmountStringForUmsips failed:" + e);
        }
        return amount;
    }

    /**
     * 封装交易请求对象
     *
     * @param transType 交易类型
     */
    protected Map<String, String> getTransRequest(String transType,
                                                  String amountRequest) {
        // Operator and POS ids are fixed. orderNo comes from the field and may be null, which
        // HashMap accepts as a value.
        Map<String, String> requestPojo = new HashMap<String, String>();
        requestPojo.put("OperId", "00000001");
        requestPojo.put("PosId", "00000000");
        requestPojo.put("TransType", transType);
        requestPojo.put("Amount", amountRequest);
        requestPojo.put("orderNo", orderNo);
        return requestPojo;
    }

    /**
     * Turns "hhmmss" into "hh:mm:ss": "093015" gives "09:30:15". Shorter input is returned
     * unchanged. Anything after the sixth character is dropped.
     */
    protected String formatTransTime(String time) {
        if (time == null) {
            return null;
        }
        if (time.length() < 6) {
            return time;
        }
        return time.substring(0, 2).concat(":")
                .concat(time.substring(2, 4)).concat(":")
                .concat(time.substring(4, 6));
    }


    /**
     * 格式化日期
     */
    protected String formatTransDate(String inDate, String separator) {
        if (inDate == null) {
            return null;
        }

        String outDate = null;
        // The current year from the device clock supplies the year for four- and six-character
        // input.
        Calendar c = Calendar.getInstance();
        switch (inDate.length()) {
            case 4:// mmdd
                outDate = String.valueOf(c.get(Calendar.YEAR)).concat(separator)
                        .concat(inDate.substring(0, 2)).concat(separator)
                        .concat(inDate.substring(2, 4));
                break;
            // The two-digit year in the input is ignored. Characters 2–4 and 4–6 give month and
            // day, and the current four-digit year is prefixed.
            case 6:// yymmdd
                outDate = String.valueOf(c.get(Calendar.YEAR)).concat(separator)
                        .concat(inDate.substring(2, 4)).concat(separator)
                        .concat(inDate.substring(4, 6));
                break;
            case 8:// yyyymmdd
                outDate = inDate.substring(0, 4).concat(separator)
                        .concat(inDate.substring(4, 6)).concat(separator)
                        .concat(inDate.substring(6, 8));
                break;
            // Any other length, including the empty string, is returned unchanged. For lengths 4,
            // 6 and 8, separator must not be null, because concat(null) throws.
            default:
                outDate = inDate;
                break;
        }
        return outDate;

    }

    /**
     * 获取金额Double值
     */
    protected double getAmountDouble(String amount) {
        double amt = 0;
        if (amount == null) {
            amt = mAmount;
        } else {
            try {
                // The input is in cents, like the 12-digit request amount. "000000001250" gives
                // 1250 / 100 = 12.5, which is formatted to "12.50" and parsed back, rounding to
                // two decimals. Unparsable text leaves 0.
                double m = (Double.parseDouble(amount) / 100);
                DecimalFormat df = new DecimalFormat(".00");
                String p = df.format(m);
                amt = Double.parseDouble(p);

            } catch (NumberFormatException e) {
                Log.e(TAG, "getAmountDouble failed:" + e);
            }
        }
        return amt;
    }
}
