package com.icbc.smartpos.transservice;

import android.os.Bundle;
import android.os.RemoteException;

import com.icbc.smartpos.transservice.aidl.ITransService;
import com.icbc.smartpos.transservice.aidl.TransHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the POS's bank trans service, another app on the device that the middleware binds
 * (not rebuilt here). It checks what the app sends, computes its answer from it and answers
 * through the handler in the three bundles that TransResult reads: RESULT 0 with the trade's
 * time, reference and amount, or a non-zero RESULT with a description for a missing or malformed
 * field. Its card reader always reads the same test card.
 */
public class TransServiceStandIn extends ITransService.Stub {
	public static final String TERM_NO = "12345678";
	public static final String CUST_NO = "102100000000001";
	public static final String CUST_NAME = "测试商户";

	private final AtomicLong sequence = new AtomicLong();

	/** A refusal: the RESULT code and its description. */
	private static final class Refusal extends Exception {
		final long code;

		Refusal(long code, String description) {
			super(description);
			this.code = code;
		}
	}

	@Override
	public long startTrans(String transType, Bundle controlInfo, Bundle transInfo, TransHandler handler)
			throws RemoteException {
		long seq = sequence.incrementAndGet();
		Date now = new Date();
		Bundle base = new Bundle();
		Bundle trans = new Bundle();
		Bundle extra = new Bundle();
		try {
			if (transInfo == null) {
				throw new Refusal(10, "交易数据缺失");
			}
			trans.putString("REF_NO", numbered("HHmmss", now, seq));
			if ("MULTI_PURCHASE".equals(transType)) {
				trans.putLong("AMOUNT", amount(transInfo));
				ArrayList<String> list = transInfo.getStringArrayList("TRANS_LIST");
				if (list != null && list.contains("QRPURCHASE")) {
					trans.putString("PAY_TYPE", "QRCODE");
					trans.putString("QRCODE_ORDER", numbered("yyyyMMddHHmmss", now, seq));
				} else if (list != null && list.contains("PURCHASE")) {
					trans.putString("PAY_TYPE", "BANKCARD");
					readCard(extra);
				} else {
					throw new Refusal(16, "交易流程缺失或不支持");
				}
			} else if ("POS_VOID".equals(transType)) {
				oldRefNo(transInfo);
				trans.putString("PAY_TYPE", "BANKCARD");
				readCard(extra);
			} else if ("REFUND".equals(transType)) {
				trans.putLong("AMOUNT", amount(transInfo));
				oldRefNo(transInfo);
				String term = transInfo.getString("OLD_TERM_NO");
				if (term == null || !term.matches("\\d{8}")) {
					throw new Refusal(13, "原交易终端号缺失或格式错误");
				}
				String date = transInfo.getString("OLD_TRANS_DATE");
				SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
				day.setLenient(false);
				try {
					if (date == null || !date.matches("\\d{8}") || day.parse(date).after(now)) {
						throw new ParseException(date, 0);
					}
				} catch (ParseException e) {
					throw new Refusal(14, "原交易日期缺失或格式错误");
				}
				trans.putString("PAY_TYPE", "BANKCARD");
				readCard(extra);
			} else if ("QRREFUND".equals(transType)) {
				trans.putLong("AMOUNT", amount(transInfo));
				String order = transInfo.getString("OLD_QRCODE_ORDER");
				if (order == null || !order.matches("\\d{20}")) {
					throw new Refusal(15, "原二维码订单号缺失或格式错误");
				}
				trans.putString("PAY_TYPE", "QRCODE");
				trans.putString("QRCODE_ORDER", numbered("yyyyMMddHHmmss", now, seq));
			} else {
				throw new Refusal(16, "不支持的交易类型:" + transType);
			}
			base.putLong("RESULT", 0);
			base.putString("DESCRIPTION", "交易成功");
			base.putString("TRANS_TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
			base.putString("CUST_NAME", CUST_NAME);
			base.putString("CUST_NO", CUST_NO);
			base.putString("TERM_NO", TERM_NO);
			base.putLong("TRANS_SEQUENCE", seq);
		} catch (Refusal r) {
			base.putLong("RESULT", r.code);
			base.putString("DESCRIPTION", r.getMessage());
			trans = null;
			extra = null;
		}
		handler.onFinish(base, trans, extra);
		return seq;
	}

	/** AMOUNT in fen, sent as a long (sale) or a string of digits (refunds); it must be above 0. */
	private static long amount(Bundle transInfo) throws Refusal {
		Object value = transInfo.get("AMOUNT");
		String digits = value == null ? "" : value.toString();
		if (!digits.matches("\\d{1,12}") || Long.parseLong(digits) == 0) {
			throw new Refusal(11, "交易金额缺失或格式错误");
		}
		return Long.parseLong(digits);
	}

	private static void oldRefNo(Bundle transInfo) throws Refusal {
		String refNo = transInfo.getString("OLD_REF_NO");
		if (refNo == null || !refNo.matches("\\d{12}")) {
			throw new Refusal(12, "原交易参考号缺失或格式错误");
		}
	}

	/** A reference (HHmmss) or a QR order (yyyyMMddHHmmss): the time, then the 6-digit sequence. */
	private static String numbered(String pattern, Date now, long seq) {
		return new SimpleDateFormat(pattern).format(now) + String.format("%06d", seq % 1000000);
	}

	private static void readCard(Bundle extra) {
		extra.putLong("INPUT_MODE", 5);
		extra.putString("PAN", "6222020200112233445");
		extra.putString("EXP_DATE", "3012");
		extra.putString("SHILDED_PAN", "622202******3445");
		extra.putString("CARD_NAME", "借记卡");
		extra.putString("CARD_ISSUER", "工商银行");
		extra.putString("CARD_ORG", "CUP");
	}
}
