/*
 * Turns the three result Bundles returned by a transaction into typed fields, then exposes them
 * through plain get_/set_ pairs. analysisResult walks each Bundle's keys and routes each known key
 * to its setter. It logs each value it stores, except the card number and expiry date. The fields
 * start with defaults, and a key that is absent from every Bundle leaves its field untouched.
 * Callers therefore create an instance, call analysisResult once, and then read the getters.
 */
package com.neusoft.middleware.impl;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * 交易执行结果类
 * 用于解析交易返回的结果数据，并提供基本数据读取功能
 */
public class TransResult {
    /**
     * Log tag for every message written by analysisResult.
     */
    private static final String TAG = "TransResult";

    /**
     * Returns a fresh object on each call rather than a shared one, so results from separate
     * transactions never overwrite each other.
     */
    public static TransResult getInstance() {
        return new TransResult();
    }

    /**
     * Starts at 1 and is only changed when the base Bundle carries a RESULT key, so a missing key
     * leaves the value at 1.
     */
    private long _result = 1;             //交易结果
    private String _description = "";     //交易描述，错误信息等
    private String _transTime = "";       //交易时间
    private String _custName = "";        //商户名称
    private String _custNo = "";          //商户号
    private String _termNo = "";          //终端号
    /**
     * Starts at 0, but analysisResult substitutes -1 when TRANS_SEQUENCE is present with a
     * non-long value; 0 therefore means absent and -1 means unreadable.
     */
    private long _transSequence = 0;      //交易顺序号
    private String _payType = "";         //付款方式
    private long _amount = 0;             //交易金额
    private long _retAmount = 0;          //清算金额
    private long _feeAmount = 0;          //小费金额
    /**
     * Starts as an empty list, so get_printData returns a usable list when no PRINT_DATA key
     * arrives.
     */
    private ArrayList<String> _printData = new ArrayList<>();        //打印数据
    private String _refNo = "";           //检索参考号
    private String _qrCodeOrder = "";     //二维码订单号
    private long _inputMode = 0;          //介质输入方式
    private String _pan = "";             //银行卡号
    private String _expDate = "";         //有效期
    private String _shildedPan = "";      //屏蔽卡号
    private String _cardName = "";        //卡种信息
    private String _cardIssuer = "";      //发卡行名称
    private String _cardOrg = "";         //卡组织名称


    //交易结果
    public void set_result(long r){
        _result = r;
    }
    public long get_result(){
        return _result;
    }
    //交易描述
    public void set_description(String description){
        _description = description;
    }
    public String get_description( ){
        return _description;
    }
    //交易时间
    public void set_transTime(String transTime){
        _transTime = transTime;
    }
    public String get_transTime(){
        return _transTime;
    }
    //商户名称
    public void set_custName(String custName){
        _custName = custName;
    }
    public String get_custName(){
        return _custName;
    }
    //商户号
    public void set_custNo(String custNo){
        _custNo = custNo;
    }
    public String get_custNo(){
        return _custNo;
    }
    //终端号
    public void set_termNo(String termNo){
        _termNo = termNo;
    }
    public String get_termNo(){
        return _termNo;
    }
    //交易顺序号
    public void set_transSequence(long s){
        _transSequence = s;
    }
    public long get_transSequence(){
        return _transSequence;
    }
    //付款方式
    public void set_payType(String payType){
        _payType = payType;
    }
    public String get_payType(){
        return _payType;
    }
    //交易金额
    public void set_amount(long amount){
        _amount = amount;
    }
    public long get_amount(){
        return _amount;
    }
    //清算金额
    public void set_retAmount(long retAmount){
        _retAmount = retAmount;
    }
    public long get_retAmount(){
        return _retAmount;
    }
    //小费金额
    public void set_feeAmount(long feeAmount){
        _feeAmount = feeAmount;
    }
    public long get_feeAmount(){
        return _feeAmount;
    }
    //打印数据
    public void set_printData(ArrayList<String> printData){
        // Stores the caller's list reference as is, so later changes to that list show through
        // get_printData.
        _printData = printData;
    }
    public ArrayList<String>  get_printData(){
        return _printData;
    }
    //检索参考号
    public void set_refNo(String refNo){
        _refNo = refNo;
    }
    public String get_refNo(){
        return _refNo;
    }
    //二维码订单号
    public void set_qrCodeOrder(String qrCodeOrder){
        _qrCodeOrder = qrCodeOrder;
    }
    public String get_qrCodeOrder(){
        return _qrCodeOrder;
    }
    //介质输入方式
    public void set_inputMode(long inputMode){
        _inputMode = inputMode;
    }
    public long get_inputMode(){
        return _inputMode;
    }
    //银行卡号
    public void set_pan(String pan){
        _pan = pan;
    }
    public String get_pan(){
        return _pan;
    }
    //卡有效期
    public void set_expDate(String expDate){
        _expDate = expDate;
    }
    public String get_expDate(){
        return _expDate;
    }
    //屏蔽卡号
    public void set_shildedPan(String  shildedPan){
        _shildedPan = shildedPan;
    }
    public String get_shildedPan(){
        return _shildedPan;
    }
    //卡种信息
    public void set_cardName(String cardName) {
        _cardName = cardName;
    }
    public String get_cardName(){
        return _cardName;
    }
    //发卡行名称
    public void set_cardIssuer(String cardIssuer) {
        _cardIssuer = cardIssuer;
    }
    public String get_cardIssuer(){
        return _cardIssuer;
    }
    //卡组织名称
    public void set_cardOrg(String cardOrg) {
        _cardOrg = cardOrg;
    }
    public String get_cardOrg(){
        return _cardOrg;
    }

    /**
     * Any of the three Bundles may be null, and that section is then skipped. Each section only
     * sets fields for keys it recognises and leaves all others at their current values. Calling
     * this twice on the same instance therefore merges the second set of Bundles over the first.
     */
    public void analysisResult(Bundle baseResult, Bundle transResult,Bundle extraInfo){


        if (baseResult != null) {
            //解析基本结果数据
            Log.e(TAG,"解析基本结果数据");

            // The loop goes over the keys actually present, rather than querying each expected
            // key. Unknown keys fall through the if-chain and are ignored, and key order does not
            // change the outcome.
            for (String keyname : baseResult.keySet()) {
                //判断keyname的值，根据值的类型进行对应的解析处理
                if (keyname.equals("RESULT")) {
                    // The key is known to exist here, so Bundle.getLong falls back to 1 only when
                    // the stored value is not a long. For example, a RESULT stored as the String
                    // "0" still yields 1.
                    set_result(baseResult.getLong("RESULT",1));
                    Log.i(TAG,"交易结果:" + get_result());
                } else if (keyname.equals("DESCRIPTION")) {
                    set_description(baseResult.getString("DESCRIPTION",""));
                    Log.i(TAG,"交易描述:" + get_description());
                } else if (keyname.equals("TRANS_TIME")) {
                    set_transTime(baseResult.getString("TRANS_TIME",""));
                    Log.i(TAG,"交易时间:" + get_transTime());
                } else if (keyname.equals("CUST_NAME")) {
                    set_custName(baseResult.getString("CUST_NAME",""));
                    Log.i(TAG,"商户名称:" + get_custName());
                } else if (keyname.equals("CUST_NO")) {
                    set_custNo(baseResult.getString("CUST_NO",""));
                    Log.i(TAG,"商户号:" + get_custNo());
                } else if (keyname.equals("TERM_NO")) {
                    set_termNo(baseResult.getString("TERM_NO",""));
                    Log.i(TAG,"终端号:" + get_termNo());
                } else if (keyname.equals("TRANS_SEQUENCE")) {
                    // The -1 default applies only to a TRANS_SEQUENCE whose value is not a long,
                    // since absence never reaches this branch.
                    set_transSequence(baseResult.getLong("TRANS_SEQUENCE",-1));
                    Log.i(TAG,"交易顺序号:" + get_transSequence());
                }
            }
        }

        if (transResult != null) {
          //解析交易结果数据
            Log.e(TAG,"解析交易结果数据");
            // The transaction-detail Bundle is handled after the base Bundle. The two share no
            // keys, so their order does not affect any field.
            for (String keyname : transResult.keySet()) {
                //判断keyname的值，根据值的类型进行对应的解析处理
                if (keyname.equals("PAY_TYPE")) {
                    set_payType(transResult.getString("PAY_TYPE",""));
                    Log.i(TAG,"付款方式:" + get_payType());
                } else if (keyname.equals("AMOUNT")) {
                    // AMOUNT, RET_AMT and FEE_AMT are read as longs defaulting to 0, so an amount
                    // stored as an int or a String becomes 0.
                    set_amount(transResult.getLong("AMOUNT",0));
                    Log.i(TAG,"交易金额:" + get_amount());
                } else if (keyname.equals("RET_AMT")) {
                    set_retAmount(transResult.getLong("RET_AMT",0));
                    Log.i(TAG,"清算金额:" + get_retAmount());
                } else if (keyname.equals("FEE_AMT")) {
                    set_feeAmount(transResult.getLong("FEE_AMT",0));
                    Log.i(TAG,"小费金额:" + get_feeAmount());
                } else if (keyname.equals("PRINT_DATA")) {
                    // This key has no default argument, so the field takes exactly what
                    // getStringArrayList returns for this key, replacing the initial empty list.
                    set_printData(transResult.getStringArrayList("PRINT_DATA"));
                    // Concatenation uses the list's toString, so every print line appears in one
                    // log entry.
                    Log.i(TAG,"打印数据:" + get_printData());
                } else if (keyname.equals("REF_NO")) {
                    set_refNo(transResult.getString("REF_NO",""));
                    Log.i(TAG,"检索参考号:" + get_refNo());
                } else if (keyname.equals("QRCODE_ORDER")) {
                    set_qrCodeOrder(transResult.getString("QRCODE_ORDER",""));
                    Log.i(TAG,"二维码订单号:" + get_qrCodeOrder());
                }

            }
        }


        // Card and entry-medium details are read last and are kept apart from the amounts.
        if(extraInfo != null){
            Log.e(TAG,"解析交易附加数据");
            for (String keyname : extraInfo.keySet()) {
                //判断keyname的值，根据值的类型进行对应的解析处理
                if (keyname.equals("INPUT_MODE")) {
                    set_inputMode(extraInfo.getLong("INPUT_MODE",0));
                    Log.i(TAG,"介质输入方式:" + get_inputMode());
                } else if (keyname.equals("PAN")) {
                    // The full card number is stored in the field but replaced by asterisks in the
                    // log.
                    set_pan(extraInfo.getString("PAN",""));
                    //卡号不写入日志
                    Log.i(TAG,"银行卡号:****");
                } else if (keyname.equals("EXP_DATE")) {
                    // The expiry date is masked in the log in the same way as the card number.
                    set_expDate(extraInfo.getString("EXP_DATE",""));
                    //有效期不写入日志
                    Log.i(TAG,"卡有效期:****");
                } else if (keyname.equals("SHILDED_PAN")) {
                    set_shildedPan(extraInfo.getString("SHILDED_PAN",""));
                    // The shielded card number is logged in full, unlike the PAN and expiry date
                    // above.
                    Log.i(TAG,"屏蔽卡号:" + get_shildedPan());
                } else if (keyname.equals("CARD_NAME")) {
                    set_cardName(extraInfo.getString("CARD_NAME",""));
                    Log.i(TAG,"卡种信息:" + get_cardName());
                } else if (keyname.equals("CARD_ISSUER")) {
                    set_cardIssuer(extraInfo.getString("CARD_ISSUER",""));
                    Log.i(TAG,"发卡行名称:" + get_cardIssuer());
                } else if (keyname.equals("CARD_ORG")) {
                    // CARD_ORG is the last recognised key in the chain; any other key in extraInfo
                    // is skipped.
                    set_cardOrg(extraInfo.getString("CARD_ORG",""));
                    Log.i(TAG,"卡组织名称:" + get_cardOrg());
                }
            }
        }
    }
}
