/*
 * Holds the fin type and three button-visibility flags as static state, loaded from a JSON text
 * file, neuConfig/bank_trans_config.txt, on external storage. Until loadLocalConfig runs, the
 * getters return the defaults: "mispos" and 0. A missing, unreadable or empty file changes
 * nothing. Text that is not valid JSON resets only the fin type and leaves the flags as they were.
 * Each key is read separately, so a missing or mistyped key resets only its own value.
 */
package com.neusoft.util;

import android.os.Environment;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadLocalConfigUtil {

    private static final String LOCAL_CONFIG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "//neuConfig";
    private static final String LOCAL_CONFIG_NAME = "bank_trans_config.txt";
    private static final String LOCAL_CONFIG_FILE = LOCAL_CONFIG_PATH + "//" + LOCAL_CONFIG_NAME;
    private static final String LOCAL_CONFIG_OK_BT_SHOW = "banktrans_ok_bt_show";
    private static final String LOCAL_CONFIG_REPRINT_BT_SHOW = "banktrans_reprint_bt_show";
    private static final String LOCAL_CONFIG_BACK_BT_SHOW = "banktrans_back_bt_show";
    private static final String LOCAL_CONFIG_FIN_TYPE = "banktrans_fin_type";

    private static String mFinType = BankConstants.PROPERTY_FIN_TYPE_MISPOS;
    private static int mOkBtShow = 0;
    private static int mReprintBtShow = 0;
    private static int mBackBtShow = 0;

    public static String getFinType() {
        return mFinType;
    }

    public static int getIsOkBtShow() {
        return mOkBtShow;
    }

    public static int getIsReprintBtShow() {
        return mReprintBtShow;
    }

    public static int getIsBackBtShow() {
        return mBackBtShow;
    }

    public static void loadLocalConfig() {
        String localConfigStr = StringFileReader.read(LOCAL_CONFIG_FILE); //读取txt配置文件
        if (!TextUtils.isEmpty(localConfigStr)) { //如果txt配置文件有数据
            JSONObject localConfigObj = null;
            try {
                localConfigObj = new JSONObject(localConfigStr); //装载到JSONObject里
                // Catches both a JSON parse failure, where localConfigObj stays null and the flags
                // are skipped, and a missing fin-type key. Example:
                // {"banktrans_fin_type":"neufin","banktrans_ok_bt_show":1} gives "neufin", 1, 0,
                // 0.
                mFinType = localConfigObj.getString(LOCAL_CONFIG_FIN_TYPE);
            } catch (JSONException e) {
                mFinType = BankConstants.PROPERTY_FIN_TYPE_MISPOS; //获取参数错误，使用默认值
            }
            if (localConfigObj != null) {
                try {
                    // A missing key or a value that cannot be read as an int throws JSONException,
                    // which falls back to 0.
                    mOkBtShow = localConfigObj.getInt(LOCAL_CONFIG_OK_BT_SHOW);
                } catch (JSONException e) {
                    mOkBtShow = 0; //获取参数错误，使用默认值
                }
                try {
                    mReprintBtShow = localConfigObj.getInt(LOCAL_CONFIG_REPRINT_BT_SHOW);
                } catch (JSONException e) {
                    mReprintBtShow = 0; //获取参数错误，使用默认值
                }
                try {
                    mBackBtShow = localConfigObj.getInt(LOCAL_CONFIG_BACK_BT_SHOW);
                } catch (JSONException e) {
                    mBackBtShow = 0; //获取参数错误，使用默认值
                }
            }
        }
    }
}
