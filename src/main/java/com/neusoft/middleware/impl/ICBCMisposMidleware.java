/*
 * Runs one bank POS transaction at a time for the caller and blocks until the answer arrives.
 * bankall maps the caller's transaction code and request map to a POS code and a JSON body. It
 * registers the broadcast receiver, starts ICBCMisposTransActivity through processRequest, then
 * polls the shared static flag bTransDone. The receiver accepts only a broadcast carrying the
 * current mRequestToken, turns its JSON into responseMap, sets the flag, and starts print on
 * response code 00. After the wait, bankall unregisters the receiver and fills in timeout or
 * default messages before returning the map.
 */
package com.neusoft.middleware.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.neusoft.middleware.IMiddlewareCallBack;
import com.neusoft.middleware.LoggerUtil;
import com.neusoft.middleware.Middleware;
import com.neusoft.util.ReadLocalConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * @description
 *         调用工行新金掌POS交易流程，通过Broadcast 接收返回应答信息
 *         编码实现一系列POS机操作
 * 
 */
public class ICBCMisposMidleware extends Middleware {
	private static final String TAG = ICBCMisposMidleware.class.getSimpleName();
	
	/**
	 * Caller-side codes that bankall switches on. They are not what the POS app receives: for
	 * example, consumption 00 goes out as 05 for a bank card or as 89 for a QR payment.
	 */
	private static final String TRANS_TYPE_SIGN_IN = "05";  /*签到*/
	private static final String TRANS_TYPE_CONSUME = "00";  /*消费*/
	private static final String TRANS_TYPE_UNDO = "01";     /*撤销*/
	private static final String TRANS_TYPE_RETURNS = "03";  /*退货*/
	private static final String TRANS_TYPE_SETTLEMENT = "04";  /*结算*/
	private static final String TRANS_TYPE_CHECK_THE_BALANCE = "02";  /*查余额*/
	private static final String TRANS_TYPE_QUERY = "06";  /* 取上次交易 */
	
	//交易是否处理完成
	private static volatile boolean bTransDone = false;
	
	/**
	 * Ticket file that print opens and then deletes after a transaction answered with code 00.
	 */
	private static final String DEFAULT_PRINT_FILENAME = Environment.getExternalStorageDirectory() + "/jwMisPos/Ticket/prtTicket.txt";
	private static final String DEFAULT_PRINT_ELEC_SIGN_FILENAME = Environment.getExternalStorageDirectory() + "/jwMisPos/Ticket/sign.png";
	
	// 监听子类实现了接口当客户端请求
	private IMiddlewareCallBack mCallBack = null;
	
	private Context mContext = null;
	
	/**
	 * Filled by the receiver and returned by bankall as this same instance, so the next bankall
	 * call clears the map an earlier caller holds. Each fill in the receiver clears it first and
	 * replaces the whole content.
	 */
	private Map<String, String> responseMap = new HashMap<String, String>();
	
	// 当前交易请求标识，用于匹配应答广播
	private volatile String mRequestToken = null;

	@Override
	public void setCallBack(IMiddlewareCallBack backCall) {
		this.mCallBack = backCall;
	}
	
	/**
	 * 消息监听器
	 */
	private IntentFilter mFilter = new IntentFilter();
	/**
	 * Registered only for the span of one bankall call. Because it is registered with a plain
	 * registerReceiver, onReceive runs on the main thread, so the wait loop in bankall can only
	 * see a response when bankall itself runs on another thread.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if(act.equals("com.neusoft.payment.icbcmispos.finance_back_broadcast")){
				Log.i(TAG, "receive the response broadcast");
				String token = intent.getStringExtra("requestToken");
				// Drops any broadcast whose token differs from the one made by the current bankall
				// call, such as a late answer to an earlier call, so it cannot end the current
				// wait.
				if(mRequestToken == null || !mRequestToken.equals(token)){
					LoggerUtil.output(TAG, "response does not match current request, ignored");
					return;
				}
				if(intent.getExtras() == null){
					LoggerUtil.output(TAG, "intent.extras is null!");
					responseMap.clear();
					responseMap.put("RspCode", "FF");
					responseMap.put("RspChin", "交易失败");
					
					bTransDone = true;
					
				}else {
					String transType = intent.getStringExtra("transType");
					String transData = intent.getStringExtra("transData");
					
					LoggerUtil.output(TAG, "transType:" + transType + ",transData=" + ICBCHandheldMidleware.intactInfoForLog(transData));
					
					try {
						// Each getString throws when its key is missing, so a response lacking any
						// of the eight common fields, or the branch fields below, ends in the
						// catch and reports FF instead of a partial map.
						JSONObject jsonObject = new JSONObject(transData);
						
						responseMap.clear();
						responseMap.put("RspCode", jsonObject.getString("rspCode"));
						responseMap.put("RspChin", jsonObject.getString("rspMsg"));
						
						responseMap.put("TradeDate", jsonObject.getString("transDate"));
						responseMap.put("TradeTime", jsonObject.getString("transTime"));
						responseMap.put("MerchId", jsonObject.getString("merchantId"));
						responseMap.put("TermId", jsonObject.getString("terminalId"));
						responseMap.put("TraceNo", jsonObject.getString("terminalTraceNo"));
						responseMap.put("RefNo", jsonObject.getString("referNo"));
						
						// The raw answer is kept so that a later refund can take terminalId,
						// transDate, referNo, cardNo or orderNo from it, as the two refund
						// builders below do.
						responseMap.put("intactInfo", transData);
						// Keys on the code in the answer: 05 is the code sent for a bank-card
						// sale, 04 the one sent for a bank-card undo or refund, and 89 the one
						// sent for QR payment or refund.
						if(transType.equals(TRANS_TYPE_SIGN_IN)){
							responseMap.put("Amount", jsonObject.getString("transAmount"));
							responseMap.put("CardNo", jsonObject.getString("cardNo"));
							responseMap.put("ExpiryDate", jsonObject.getString("expDate"));
							responseMap.put("BankName", jsonObject.getString("bankName"));
						}else if(transType.equals(TRANS_TYPE_SETTLEMENT)){
							responseMap.put("CardNo", jsonObject.getString("cardNo"));
							responseMap.put("ExpiryDate", jsonObject.getString("expDate"));
							responseMap.put("BankName", jsonObject.getString("bankName"));
						}else if(transType.equals("89")){
							responseMap.put("Amount", jsonObject.getString("transAmount"));
						}
						
						
					} catch (Exception e) {
						responseMap.clear();
						responseMap.put("RspCode", "FF");
						responseMap.put("RspChin", "返回参数解析失败");
						e.printStackTrace();
					}
					
					// Set only after responseMap is complete, so the volatile write makes those
					// puts visible to the thread polling in bankall.
					bTransDone = true;
					
					// Runs after the flag is set, so bankall may already have returned the map
					// while the ticket thread starts.
					if(responseMap.get("RspCode").equals("00")){
						print();
					}
					Log.i(TAG, "process complete!");
				}
			}
		}
	};
	
	@Override
	public Map<String,String> bankall(Context context, String transType, 
			Map<String,String> requestPojo,Bundle bundle){
		LoggerUtil.output(TAG, "\n");
		LoggerUtil.output(TAG, "bankall transType  " + transType);
		mContext =context;
		// A fresh token per call is carried through the activity and back in the broadcast, which
		// lets the receiver tell this call's answer from any other.
		mRequestToken = UUID.randomUUID().toString();
		mFilter.addAction("com.neusoft.payment.icbcmispos.finance_back_broadcast");
		// Every return path below unregisters this receiver: the two early null returns and the
		// end of the wait.
		mContext.registerReceiver(mReceiver, mFilter);
		
		// Reset before the activity starts so that a value from the previous call cannot end this
		// wait.
		responseMap.clear();
		bTransDone = false;
		
		String iTransType = "";
		String transData = "";
		// Unknown codes fall to default and still call processRequest, with an empty POS code and
		// an empty body.
		switch (transType) {
		case TRANS_TYPE_SIGN_IN:
			// Within sign-in, sing_fn chooses the action: settle sends POS code 15 like a
			// settlement, correct and out send nothing and return null, and any other value,
			// including none, signs in with 09.
			String fnCode = requestPojo.get("sing_fn");
			LoggerUtil.output(TAG, "fnCode = "+fnCode);
			
            if (fnCode != null && "settle".equals(fnCode)) { /*结算*/
            	iTransType = "15";
            	transData = prepareSettlementParam();
            } else if (fnCode != null && "correct".equals(fnCode)) { /*校正*/
            	
            	mContext.unregisterReceiver(mReceiver);
            	return null;
            }else if(fnCode != null && "out".equals(fnCode)){
            	
            	mContext.unregisterReceiver(mReceiver);
            	return null;
            }else{ /*签到*/
            	iTransType = "09";
            	transData = prepareSignInParam();
            }
			break;
		case TRANS_TYPE_CONSUME:
			String payType = requestPojo.get("payType");
			LoggerUtil.output(TAG, "payType = "+payType);
			if(payType != null && payType.equals("qrPay")){
				iTransType = "89";
				transData = prepareQRPayParam(requestPojo);
			}else{
				iTransType = "05";
				transData = prepareBankCardPayParam(requestPojo);
			}
			break;
		case TRANS_TYPE_SETTLEMENT:
			iTransType = "15";
			transData = prepareSettlementParam();
			break;
		case TRANS_TYPE_UNDO:
		case TRANS_TYPE_RETURNS:
			payType = requestPojo.get("payType");
			LoggerUtil.output(TAG, "payType = "+payType);
			if(payType != null && payType.equals("qrPay")){
				iTransType = "89";
				transData = prepareQRRefundParam(requestPojo);
			}else{
				iTransType = "04";
				transData = prepareBankCardRefundParam(requestPojo);
			}
			
			break;
		case TRANS_TYPE_QUERY:
			iTransType = "13";
			transData = prepareQueryLastParam();
			break;
		case TRANS_TYPE_CHECK_THE_BALANCE:
			iTransType = "10";
			transData = prepareCheckBalanceParam();
			break;
		default:
			break;
		}
		
		processRequest(iTransType, transData);
		
		// Polls every 200 ms for at most 500 rounds, about 100 seconds, and ends early once the
		// receiver sets bTransDone. An interrupt only cuts one sleep short.
		int waitTime = 0;
		while (!bTransDone) {  
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(++waitTime >= 500){
				break;
			}
		}
		
		mContext.unregisterReceiver(mReceiver);
		
		// No RspCode after the wait means no matching answer came in time, which is reported as FF
		// timeout. An answer with an empty or missing message gets a generic completion text.
		if(responseMap.get("RspCode")==null){
			responseMap.put("RspCode", "FF");
			responseMap.put("RspChin", "交易超时");
		}
		if(responseMap.get("RspChin") == null || responseMap.get("RspChin").equals("")){
			responseMap.put("RspChin", "交易完成");
		}
		
		return responseMap;
	}

	/**
	 * 处理POS交易，主要逻辑: 1, 启动POS APP的透传模式 
	 *                      2, 在POS APP的透传模式中执行交易操作
	 *                      3, 处理POS App透传模式的返回结果    
	 * 
	 * @param transType：交易类型，POS透传模式的交易类型
	 * @param transData：交易组包JSON数据(交易类型的不同而不同)
	 **/
	private void processRequest(String transType, String transData) {
		// Only transType, transData and the token travel in the extras. The activity passes the
		// first two to the POS app and keeps the token for the reply.
		Intent intent = new Intent(mContext, ICBCMisposTransActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("transType", transType);
		bundle.putString("transData", transData);
		bundle.putString("requestToken", mRequestToken);
		LoggerUtil.output(TAG, "transType:" + transType + ", transData=" + transData);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	private String prepareSettlementParam(){
		JSONObject jsonObject = new JSONObject();
		try {
			// Both flags come from local config. If reading one throws, the JSON is sent without
			// the keys not yet put.
			jsonObject.put("clearRecord", ReadLocalConfigUtil.getClearRecordAfterSettlement());
			jsonObject.put("printRecord", ReadLocalConfigUtil.getPrintRecordAfterSettlement());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Sign-in, query-last and balance each send an empty JSON object, {}.
	 */
	private String prepareSignInParam(){
		JSONObject jsonObject = new JSONObject();
		
		return jsonObject.toString();
	}
	
	/**
	 * 准备组包消息，拼包(交易金额amount、页面交易类型payType等) 
	 * 
	 * @param requestMap：请求参数(amount)
	 **/
	private String prepareBankCardPayParam(Map<String,String> requestMap) {
		LoggerUtil.output(TAG, "prepareBankCardPayParam:amount:" + requestMap.get("Amount") + ",payType:" + requestMap.get("payType"));
		JSONObject jsonObject = new JSONObject();
		
		try {
			// Amount is copied as the caller's string. With no Amount key, put with a null value
			// removes the key, so the body is {}.
			jsonObject.put("transAmount", requestMap.get("Amount"));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return jsonObject.toString();
	}
	
	/**
	 * 准备组包消息，拼包(交易方式、二维码扫描等)
	 * 
	 * @param requestMap：请求参数(amount、payType等)
	 **/
	private String prepareQRPayParam(Map<String,String> requestMap) {
		LoggerUtil.output(TAG, "prepareQRPayParam:amount:" + requestMap.get("Amount") + ",payType:" + requestMap.get("payType"));
		JSONObject jsonObject = new JSONObject();
		
		try {
			// funcID 1053 is sent for QR payment and 1054 for QR refund, while the POS code is 89
			// for both.
			jsonObject.put("funcID", "1053");
			jsonObject.put("transAmount", requestMap.get("Amount"));
			jsonObject.put("qrCode", requestMap.get("QrCode"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return jsonObject.toString();
	}
	
	
	/**
	 * 
	 * 准备组包消息，拼包
	 * */
	private String prepareBankCardRefundParam(Map<String,String> requestMap) {
		LoggerUtil.output(TAG, "prepareBankCardRefundParam:amount:" + requestMap.get("Amount") + ",payType:" + requestMap.get("payType"));
		JSONObject jsonObject = new JSONObject();
		
		String amount = requestMap.get("Amount");
		try {
			String intactInfo = requestMap.get("intactInfo");
			LoggerUtil.output(TAG, "prepareBankCardRefundParam:intactInfo:" + ICBCHandheldMidleware.intactInfoForLog(intactInfo));
			// intactInfo must hold the JSON the receiver saved from the original sale. If it is
			// missing or lacks a key, the exception is caught and only the keys put so far are
			// sent.
			JSONObject intactInfoJson = new JSONObject(intactInfo);
			
			jsonObject.put("terminalId", intactInfoJson.getString("terminalId"));
			jsonObject.put("transDate", intactInfoJson.getString("transDate"));
			jsonObject.put("referNo", intactInfoJson.getString("referNo"));
			jsonObject.put("transAmount", amount);
		
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return jsonObject.toString();
	}
	
	
	/**
	 * 
	 * 准备组包消息，拼包
	 * */
	private String prepareQRRefundParam(Map<String,String> requestMap) {
		LoggerUtil.output(TAG, "prepareQRRefundParam:amount:" + requestMap.get("Amount") + ",payType:" + requestMap.get("payType"));
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("funcID", "1054");
			jsonObject.put("transAmount", requestMap.get("Amount"));
			
			String intactInfo = requestMap.get("intactInfo");
			JSONObject intactInfoJson = new JSONObject(intactInfo);
			String cardNo = intactInfoJson.getString("cardNo");
			
			// Only the last four card characters are sent; for example, 6222000011112222 gives
			// 2222. A number shorter than four characters is sent whole.
			if(cardNo != null && cardNo.length() >= 4){
				cardNo = cardNo.substring(cardNo.length() - 4);
			}
			jsonObject.put("orgCardNo", cardNo);
			jsonObject.put("orderNo", intactInfoJson.getString("orderNo"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return jsonObject.toString();
	}
	
	
	/**
	 * 准备组包消息，拼包
	 * */
	private String prepareQueryLastParam() {
		JSONObject jsonObject = new JSONObject();
		
		return jsonObject.toString();
	}
	
	/**
	 * 准备组包消息，拼包
	 * */
	private String prepareCheckBalanceParam() {
		JSONObject jsonObject = new JSONObject();
		
		return jsonObject.toString();
	}
	
	private void print(){
		// Runs on its own thread, away from the broadcast thread. It opens the ticket file and
		// then deletes it, and any failure, such as a missing file, is printed and ignored.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					File file = new File(DEFAULT_PRINT_FILENAME);
					BufferedReader br = new BufferedReader(new FileReader(file));
					StringBuffer sb = new StringBuffer();
					br.close();
					file.delete();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}).start();
		
	}
}
