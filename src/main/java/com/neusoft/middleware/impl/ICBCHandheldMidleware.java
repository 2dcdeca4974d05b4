/*
 * Carries out bank payments on a smart POS through the bank's transaction service. bankall maps a
 * two-digit operation code to a purchase, void, card refund or QR refund. Each of those methods
 * binds the transaction and device services, waits for the bind flag, fills a control Bundle and a
 * data Bundle, and starts the transaction with a TransHandler stub. The stub's onFinish parses the
 * result into the shared TransResult, fills the response map and sets the static bTransDone flag,
 * which the calling thread polls before it unbinds and returns. Calls must not overlap: a second
 * transaction would reset that flag and overwrite the instance fields the first one's callback
 * reads.
 */
package com.neusoft.middleware.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.icbc.smartpos.transservice.aidl.TransHandler;
import com.neusoft.middleware.IMiddlewareCallBack;
import com.neusoft.middleware.LoggerUtil;
import com.neusoft.middleware.Middleware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ICBCHandheldMidleware extends Middleware {
	
	private final static String TAG = ICBCHandheldMidleware.class.getSimpleName();

	private IMiddlewareCallBack mCallBack = null;
	@Override
	public void setCallBack(IMiddlewareCallBack backCall) {
		mCallBack = backCall;
	}

	/**
	 * These are the operation codes bankall compares against; settlement "04" is matched by none
	 * of its branches, so it leaves type at -1.
	 */
	private static final String TRANS_TYPE_CONSUME = "00";//消费
	private static final String TRANS_TYPE_UNDO = "01";//撤销
	private static final String TRANS_TYPE_RETURNS = "03";//退货
	private static final String TRANS_TYPE_QUERY = "06";//查询
	private static final String TRANS_TYPE_SIGN_IN = "05";//签到
	public static final String TRANS_TYPE_SETTLEMENT = "04";//结算
	private static final String TRANS_TYPE_CHECK_THE_BALANCE = "02";//余额查询
	
	@Override
	public Map<String, String> bankall(Context context, String operation, Map<String, String> request,
			Bundle extras) {
		LoggerUtil.output(TAG, "\n");
		LoggerUtil.output(TAG, "bankall transType  "+operation);

		// This is reset before any branch, so a flag left true by an earlier transaction cannot
		// end this one's wait loop at once.
		bTransDone=false;
		// -1 marks an unmatched code. It and the sign-in, query and balance types reach no branch
		// that assigns response, so bankall returns null for them; for example, operation "02"
		// gives type 5 and a null result.
		int type = -1;
		if (TRANS_TYPE_CONSUME.equals(operation)) {
			type=1;
		} else if (TRANS_TYPE_UNDO.equals(operation)) {
			type=2;
		} else if (TRANS_TYPE_CHECK_THE_BALANCE.equals(operation)) {
			type=5;
		} else if (TRANS_TYPE_RETURNS.equals(operation)) {
			type=3;
		} else if (TRANS_TYPE_QUERY.equals(operation)) {
			type=4;
		} else if (TRANS_TYPE_SIGN_IN.equals(operation)) {
			type=0;
		}
		Map<String, String> response = null;
		switch(type) {
			case 0:
				Log.d(TAG,"no need to sign in");
				break;
			case 1:
				response = doPay(context,request);
				break;
			// Code "01" is a void only when drawbackType is exactly "undo". Anything else,
			// including a missing value, is handled as a refund: QR when payType is "qrPay", and
			// bank card for any other or missing payType.
			case 2:
				String drawbackType= request.get("drawbackType");
				LoggerUtil.output(TAG,"drawbackType = "+drawbackType);
				if (drawbackType!=null&&drawbackType.equals("undo")){
					response = doUndo(context,request);
				}else {
					String payType= request.get("payType");
					LoggerUtil.output(TAG,"payType = "+payType);
					if (payType!=null&&payType.equals("qrPay")){
						response = doQRRefund(context,request);
					}else {
						response = doBankCardRefund(context,request);
					}
				}

				break;
			// Code "03" always refunds, using the same payType test as the non-void path above.
			case 3:
				String refundPayType= request.get("payType");
				LoggerUtil.output(TAG,"payType = "+refundPayType);
				if (refundPayType!=null&&refundPayType.equals("qrPay")){
					response = doQRRefund(context,request);
				}else {
					response = doBankCardRefund(context,request);
				}
				break;
		}


		return response;
	}
	
	/**
	 * Binding completes asynchronously, so every caller polls TransService.isTransServiceBind
	 * before using the service. This method also points _icbcAppResult at the object
	 * TransResult.getInstance returns, which each onFinish then fills.
	 */
	private void bindICBCService(Context context){
		//初始化TransService
		TransService.getInstance(context).bindTransService();
		//初始化DeviceService
		DeviceService.getInstance(context).bindDeviceService();
        //解析交易结果工具类
		_icbcAppResult=TransResult.getInstance();
	}
	
	/**
	 * The Bundle is rebuilt for every transaction, and these same two control keys go with every
	 * startTrans call.
	 */
	private void setCtrlData(){
		ctrlData = new Bundle();
		ctrlData.putString("APP_NAME", "UmsipsBusiness");
		ctrlData.putString("AIDL_VER", "V1.0.1");
	}
	
	/**
	 * This is only called after the bTransDone wait loop, so the services stay bound until
	 * onFinish has run.
	 */
	private void unbindICBCService(){
		DeviceService.getInstance(null).unbindDeviceService();//解绑设备接口
		TransService.getInstance(null).unbindTransService();//解绑交易接口
	}
    
	//打包交易要素
    private String  prepareIntactInfo(TransResult transResult){
    	// The JSON built here is returned as intactInfo. doUndo, doBankCardRefund and doQRRefund
    	// later parse it back by its RefNo, Amount, TermId, transTime and qrCodeOrder keys, so
    	// renaming a key here silently changes what those methods send. A JSONException leaves
    	// only the keys put before it.
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("RspCode", transResult.get_result());//应答码
			jsonObject.put("RspChin", transResult.get_description());//应答信息
			jsonObject.put("transSequence", transResult.get_transSequence());//流水号
			jsonObject.put("transTime", transResult.get_transTime());//交易时间
			jsonObject.put("MerchName", transResult.get_custName());//商户名称
			jsonObject.put("MerchId", transResult.get_custNo());//商户编号
			jsonObject.put("TermId", transResult.get_termNo());//终端号
			jsonObject.put("payType", transResult.get_payType());//支付类型
			jsonObject.put("Amount",transResult.get_amount());//交易金额
			jsonObject.put("feeAmount", transResult.get_feeAmount());//手续费
			jsonObject.put("retAmount", transResult.get_retAmount());//实际金额
			jsonObject.put("qrCodeOrder", transResult.get_qrCodeOrder());//二维码交易订单号
			jsonObject.put("RefNo", transResult.get_refNo());//交易参考号
			jsonObject.put("inputMode", transResult.get_inputMode());//刷卡方式
			jsonObject.put("CardNo", transResult.get_pan());//卡号
			jsonObject.put("shildedPan", transResult.get_shildedPan());//脱敏后的卡号
			jsonObject.put("ExpiryDate", transResult.get_expDate());//卡有效期
			jsonObject.put("BankName", transResult.get_cardIssuer());//发卡行
			jsonObject.put("cardType", transResult.get_cardName());// 卡片种类
			jsonObject.put("cardOrg", transResult.get_cardOrg());// 卡片组织
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The string is logged through intactInfoForLog so that the full card number and expiry
		// date it holds stay out of the log.
		String intactInfo=jsonObject.toString();
		LoggerUtil.output(TAG, "intactInfo:"+intactInfoForLog(intactInfo));
	
		return intactInfo;
    }

	//日志输出时去掉卡号和卡有效期
	static String intactInfoForLog(String intactInfo){
		// Strips the full card number and expiry before logging, under this middleware's keys and
		// the MisPOS app's. Null stays null, and text that is not JSON becomes "[unparsed]" so the
		// raw value is never logged.
		if (intactInfo == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(intactInfo);
			jsonObject.remove("CardNo");
			jsonObject.remove("ExpiryDate");
			jsonObject.remove("cardNo");
			jsonObject.remove("expDate");
			return jsonObject.toString();
		} catch (Exception e) {
			return "[unparsed]";
		}
	}
    
	//-----------------------支付------------------------
	private String tranType;//交易类型
	/**
	 * These per-transaction inputs are overwritten by each do method before it calls startTrans.
	 */
	private ArrayList<String>  transList;//交易流程  
	private Bundle transData;//交易输入参数
	private long transSequence;//交易顺序号
	private Bundle ctrlData;//控制参数

	/**
	 * The flag is static and volatile because onFinish runs on a binder thread while the calling
	 * thread polls it. It is the only signal that a transaction has ended, whether by callback or
	 * by a failed startTrans.
	 */
	private static volatile boolean bTransDone=false;
	
	/**
	 * The calling thread is blocked until the bank service reports back, so this must not run on
	 * the main thread.
	 */
	private Map<String, String> doPay(Context context, Map<String, String> request){
		LoggerUtil.output(TAG, "doPay:amount:"+request.get("Amount")
				+",payType:"+request.get("payType"));
		// Binding finishes later, so the loop below sleeps in one-second steps until TransService
		// reports it is bound; it has no timeout.
		bindICBCService(context);
		//返回信息
		final Map<String, String> responseMap = new HashMap<String, String>();
		//判断TransService是否绑定成功
		while(!TransService.isTransServiceBind){
			try {
				Thread.sleep(1000);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		//交易类型
		tranType="MULTI_PURCHASE";
		transData = new Bundle();
		setCtrlData();
		// 交易金额
		long amount = Long.valueOf(request.get("Amount"));
		// Amount must be a whole number in a string. Long.valueOf throws NumberFormatException for
		// null or for text such as "1.00", and that happens before any transaction starts.
		transData.putLong("AMOUNT", amount);
		//设置交易流程
		transList = new ArrayList<String>();
		// Only the exact value "qrPay" selects the QR purchase flow; null or any other value uses
		// the card flow.
		if (request.get("payType")!=null&&request.get("payType").equals("qrPay")){
			transList.add("QRPURCHASE");
		}
		else {
			transList.add("PURCHASE");
		}
		transData.putStringArrayList("TRANS_LIST", transList);
		// 设置交易完成后调用是否调用工行后台打印
		transData.putBoolean("PRINT_IN_BANKPAY", true);
		try {
			// onFinish fills responseMap, which is final so the anonymous stub can capture it. On
			// success RspCode becomes "00"; on failure it is the service's numeric result code as
			// text, for example "5".
			TransHandler _transHandler = new TransHandler.Stub() {
				@Override
				public void onFinish(Bundle result, Bundle _transResult, Bundle _commonEntry) throws RemoteException {
					LoggerUtil.output(TAG, "TransHandler onFinish");
					_icbcAppResult.analysisResult(result, _transResult,_commonEntry);
					if (_icbcAppResult.get_result() == 0) {
						responseMap.put("RspCode", "00");
						responseMap.put("RspChin", _icbcAppResult.get_description());
						responseMap.put("RefNo", _icbcAppResult.get_refNo());
						responseMap.put("Amount", _icbcAppResult.get_amount()+"");
						responseMap.put("intactInfo", prepareIntactInfo(_icbcAppResult));
						String TradeDate=_icbcAppResult.get_transTime();
						if(TradeDate!=null){
							// transTime is yyyyMMddHHmmss: the date is chars 0–7, the time 8–13.
							TradeDate=TradeDate.substring(0, 8);
						}
						responseMap.put("TradeDate", TradeDate);
						String TradeTime=_icbcAppResult.get_transTime();
						if(TradeTime!=null){
							TradeTime=TradeTime.substring(8, 14);
						}
						responseMap.put("TradeTime", TradeTime);
						// CardNo in the response is the masked number from get_shildedPan; the
						// unmasked one travels only inside intactInfo.
						responseMap.put("CardNo", _icbcAppResult.get_shildedPan());
						responseMap.put("ExpiryDate", _icbcAppResult.get_expDate());
						responseMap.put("BankName", _icbcAppResult.get_cardIssuer());
						responseMap.put("MerchId", _icbcAppResult.get_custNo());
						responseMap.put("TermId", _icbcAppResult.get_termNo());
						
					} else {
						responseMap.put("RspCode", _icbcAppResult.get_result()+"");
						responseMap.put("RspChin", _icbcAppResult.get_description());
					}
					// The flag is set after every put, so the polling thread only returns the map
					// once it is fully filled.
					bTransDone=true;
				}
			};
			Log.d(TAG,"调用[startTrans]接口");
			// The returned sequence number is only logged; the outcome of the transaction arrives
			// later through onFinish.
			transSequence = TransService.getInstance(null).getICBCTransService().startTrans(tranType, ctrlData,transData,_transHandler);
			Log.i(TAG,"交易顺序号=["+transSequence+"]");
		} catch (RemoteException e) {
			LoggerUtil.output(TAG,"调用接口[startTrans]异常:");
			e.printStackTrace();
			//初始化失败
			responseMap.put("RspCode", "-1");
			responseMap.put("RspChin", "支付失败");
			// Setting the flag here lets the wait loop below end even though onFinish will not be
			// called for this transaction.
			bTransDone=true;
		}
		// The loop polls every 200 ms with no timeout. Unbinding only after it keeps the service
		// bound for the callback.
		while(!bTransDone){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//解绑
		unbindICBCService();
		return responseMap;
	}
	
	
	
	//-----------------------撤销------------------------
	private Map<String, String> doUndo(Context context, Map<String, String> request){
		Log.i(TAG, "doUndo:RefNo:"+request.get("RefNo")
				+",intactInfo:"+intactInfoForLog(request.get("intactInfo")));
		bindICBCService(context);
		//返回信息
		final Map<String, String> responseMap = new HashMap<String, String>();
		//判断TransService是否绑定成功
		while(!TransService.isTransServiceBind){
			try {
				Thread.sleep(1000);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		//交易类型
		tranType="POS_VOID";
		// A void sends only the original reference number, with no amount.
		transData = new Bundle();
		setCtrlData();
		String intactInfo= request.get("intactInfo");
		String RefNo= request.get("RefNo");
		try {
			JSONObject jsonObject = new JSONObject(intactInfo);
			// A RefNo from intactInfo overrides the request's RefNo. If intactInfo is null, is not
			// JSON, or lacks RefNo, the exception is caught and the request value is used.
			RefNo=jsonObject.getString("RefNo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 原交易参考号
		transData.putString("OLD_REF_NO",RefNo);
		transData.putBoolean("PRINT_IN_BANKPAY", true);
		
		try {
			TransHandler _transHandler = new TransHandler.Stub() {
				@Override
				public void onFinish(Bundle result, Bundle _transResult, Bundle _commonEntry) throws RemoteException {
					LoggerUtil.output(TAG, "TransHandler onFinish");
					_icbcAppResult.analysisResult(result, _transResult,_commonEntry);
					if (_icbcAppResult.get_result() == 0) {
						responseMap.put("RspCode", "00");
						responseMap.put("RspChin", _icbcAppResult.get_description());
						String TradeDate=_icbcAppResult.get_transTime();
						if(TradeDate!=null){
							TradeDate=TradeDate.substring(0, 8);
						}
						responseMap.put("TradeDate", TradeDate);
						String TradeTime=_icbcAppResult.get_transTime();
						if(TradeTime!=null){
							TradeTime=TradeTime.substring(8, 14);
						}
						responseMap.put("TradeTime", TradeTime);
						responseMap.put("MerchId", _icbcAppResult.get_custNo());
						responseMap.put("TermId", _icbcAppResult.get_termNo());
						responseMap.put("Amount", _icbcAppResult.get_amount()+"");
						responseMap.put("RefNo", _icbcAppResult.get_refNo());
						responseMap.put("CardNo", _icbcAppResult.get_shildedPan());
						responseMap.put("ExpiryDate", _icbcAppResult.get_expDate());
						responseMap.put("BankName", _icbcAppResult.get_cardIssuer());
						responseMap.put("intactInfo", prepareIntactInfo(_icbcAppResult));
						
					} else {
						responseMap.put("RspCode", _icbcAppResult.get_result()+"");
						responseMap.put("RspChin", _icbcAppResult.get_description());
					}
					bTransDone=true;
				}
			};
			Log.d(TAG,"调用[startTrans]接口");
			transSequence = TransService.getInstance(null).getICBCTransService().startTrans(tranType, ctrlData,transData,_transHandler);
			Log.i(TAG,"交易顺序号=["+transSequence+"]");
		} catch (RemoteException e) {
			LoggerUtil.output(TAG,"调用接口[startTrans]异常:");
			e.printStackTrace();
			//初始化失败
			responseMap.put("RspCode", "-1");
			responseMap.put("RspChin", "撤销失败");
			bTransDone=true;
		}
		while(!bTransDone){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//解绑
		unbindICBCService();
		return responseMap;
	}
	
	//----------------------银行卡退货----------------
	private Map<String, String> doBankCardRefund(Context context, Map<String, String> request){
		Log.i(TAG, "doBankCardRefund:amount:"+request.get("Amount")
				+",TransDate:"+request.get("TransDate")
				+",refNo:"+request.get("RefNo")
				+",intactInfo:"+intactInfoForLog(request.get("intactInfo")));
		bindICBCService(context);
		//返回信息
		final Map<String, String> responseMap = new HashMap<String, String>();
		//判断TransService是否绑定成功
		while(!TransService.isTransServiceBind){
			try {
				Thread.sleep(1000);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		//交易类型
		tranType="REFUND";
		// AMOUNT goes into this Bundle as a String, whereas doPay puts it as a long.
		transData = new Bundle();
		setCtrlData();
		String intactInfo= request.get("intactInfo");
		String Amount= request.get("Amount");
		// 原交易参考号。来源：原交易锁打包的交易要素返回
		String RefNo= request.get("RefNo");
		// 原交易终端号
		String TermId= request.get("TermId");
		String  TransDate = request.get("TransDate");
		//原交易交易日期。交易日期格式 ：YYYYMMDD
		try {
			// Fields from intactInfo override the request values in order. getString throws at the
			// first missing key, so keys read before it keep the JSON value and later ones keep
			// the request value. Example: intactInfo with Amount and RefNo but no TermId sends the
			// JSON Amount and RefNo, with the request's TermId and TransDate.
			JSONObject jsonObject = new JSONObject(intactInfo);
			Amount = jsonObject.getString("Amount");
			RefNo = jsonObject.getString("RefNo");
			TermId = jsonObject.getString("TermId");
			String transTime=jsonObject.getString("transTime");
			// A transTime shorter than 8 characters, or one that is missing, keeps the request's
			// TransDate.
			if (transTime != null && transTime.length() >= 8) {
				TransDate = transTime.substring(0, 8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//退货金额
		transData.putString("AMOUNT", Amount);
		//原交易参考号
		transData.putString("OLD_REF_NO",RefNo);
		//原交易终端号
		transData.putString("OLD_TERM_NO",TermId);
		//原交易交易日期
		transData.putString("OLD_TRANS_DATE",TransDate);
		//设置交易完成后调用是否调用工行后台打印
		transData.putBoolean("PRINT_IN_BANKPAY", true);
		
		try {
			TransHandler _transHandler = new TransHandler.Stub() {
				@Override
				public void onFinish(Bundle result, Bundle _transResult, Bundle _commonEntry) throws RemoteException {
					LoggerUtil.output(TAG, "TransHandler onFinish");
					_icbcAppResult.analysisResult(result, _transResult,_commonEntry);
					// The success branch returns the same keys as the void path, including the
					// masked CardNo and a fresh intactInfo for any later operation.
					if (_icbcAppResult.get_result() == 0) {
						responseMap.put("RspCode", "00");
						responseMap.put("RspChin", _icbcAppResult.get_description());
						String TradeDate=_icbcAppResult.get_transTime();
						if(TradeDate!=null){
							TradeDate=TradeDate.substring(0, 8);
						}
						responseMap.put("TradeDate", TradeDate);
						String TradeTime=_icbcAppResult.get_transTime();
						if(TradeTime!=null){
							TradeTime=TradeTime.substring(8, 14);
						}
						responseMap.put("TradeTime", TradeTime);
						responseMap.put("MerchId", _icbcAppResult.get_custNo());
						responseMap.put("TermId", _icbcAppResult.get_termNo());
						responseMap.put("Amount", _icbcAppResult.get_amount()+"");
						responseMap.put("RefNo", _icbcAppResult.get_refNo());
						responseMap.put("CardNo", _icbcAppResult.get_shildedPan());
						responseMap.put("ExpiryDate", _icbcAppResult.get_expDate());
						responseMap.put("BankName", _icbcAppResult.get_cardIssuer());
						responseMap.put("intactInfo", prepareIntactInfo(_icbcAppResult));
						
					} else {
						responseMap.put("RspCode", _icbcAppResult.get_result()+"");
						responseMap.put("RspChin", _icbcAppResult.get_description());
					}
					bTransDone=true;
				}
			};
			Log.d(TAG,"调用[startTrans]接口");
			transSequence = TransService.getInstance(null).getICBCTransService().startTrans(tranType, ctrlData,transData,_transHandler);
			Log.i(TAG,"交易顺序号=["+transSequence+"]");
		} catch (RemoteException e) {
			LoggerUtil.output(TAG,"调用接口[startTrans]异常:");
			e.printStackTrace();
			//初始化失败
			responseMap.put("RspCode", "-1");
			responseMap.put("RspChin", "退货失败");
			bTransDone=true;
		}
		while(!bTransDone){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//解绑
		unbindICBCService();
		return responseMap;
	}

	//----------------------扫二维码退货----------------
	private Map<String, String> doQRRefund(Context context, Map<String, String> request){
		Log.i(TAG, "doQRRefund:amount:"+request.get("Amount")
				+",intactInfo:"+intactInfoForLog(request.get("intactInfo")));
		bindICBCService(context);
		//返回信息
		final Map<String, String> responseMap = new HashMap<String, String>();
		//判断TransService是否绑定成功
		while(!TransService.isTransServiceBind){
			try {
				Thread.sleep(1000);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		//交易类型
		tranType = "QRREFUND";
		transData = new Bundle();
		setCtrlData();
		String intactInfo = request.get("intactInfo");
		String amount=request.get("Amount");
		// If intactInfo cannot be parsed or lacks qrCodeOrder, OLD_QRCODE_ORDER is sent as this
		// empty string. amount keeps the request value only when the failure happens before Amount
		// is read.
		String qrCodeOrder="";
		try {
			JSONObject jsonObject = new JSONObject(intactInfo);
			amount = jsonObject.getString("Amount");
			qrCodeOrder = jsonObject.getString("qrCodeOrder");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 交易金额
		transData.putString("AMOUNT",amount);
		// 原二维码完成时返回的二维码订单编号
		transData.putString("OLD_QRCODE_ORDER", qrCodeOrder);
		// 设置交易完成后调用是否调用工行后台打印
		transData.putBoolean("PRINT_IN_BANKPAY", true);

		try {
			TransHandler _transHandler = new TransHandler.Stub() {
				@Override
				public void onFinish(Bundle result, Bundle _transResult, Bundle _commonEntry) throws RemoteException {
					LoggerUtil.output(TAG, "TransHandler onFinish");
					_icbcAppResult.analysisResult(result, _transResult,_commonEntry);
					if (_icbcAppResult.get_result() == 0) {
						responseMap.put("RspCode", "00");
						responseMap.put("RspChin", _icbcAppResult.get_description());
						String TradeDate=_icbcAppResult.get_transTime();
						if(TradeDate!=null){
							TradeDate=TradeDate.substring(0, 8);
						}
						responseMap.put("TradeDate", TradeDate);
						String TradeTime=_icbcAppResult.get_transTime();
						if(TradeTime!=null){
							TradeTime=TradeTime.substring(8, 14);
						}
						responseMap.put("TradeTime", TradeTime);
						responseMap.put("MerchId", _icbcAppResult.get_custNo());
						responseMap.put("TermId", _icbcAppResult.get_termNo());
						responseMap.put("Amount", _icbcAppResult.get_amount()+"");
						// Unlike the card paths, the QR success response has no RefNo or card
						// fields; intactInfo still carries them for the caller.
						responseMap.put("intactInfo", prepareIntactInfo(_icbcAppResult));

					} else {
						responseMap.put("RspCode", _icbcAppResult.get_result()+"");
						responseMap.put("RspChin", _icbcAppResult.get_description());
					}
					bTransDone=true;
				}
			};
			Log.d(TAG,"调用[startTrans]接口");
			transSequence = TransService.getInstance(null).getICBCTransService().startTrans(tranType, ctrlData,transData,_transHandler);
			Log.i(TAG,"交易顺序号=["+transSequence+"]");
		} catch (RemoteException e) {
			LoggerUtil.output(TAG,"调用接口[startTrans]异常:");
			e.printStackTrace();
			//初始化失败
			responseMap.put("RspCode", "-1");
			responseMap.put("RspChin", "二维码退货失败");
			bTransDone=true;
		}
		while(!bTransDone){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//解绑
		unbindICBCService();
		return responseMap;
	}

	/**
	 * This shared parse target is assigned in bindICBCService before each transaction and is
	 * filled and read inside onFinish.
	 */
	private TransResult _icbcAppResult;
}
