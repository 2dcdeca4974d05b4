/*
 * Runs each cashier job end to end: PosHost starts a screen with string extras, binds it to
 * TransServiceStandIn, which computes its answer from what the app sends, and returns the Intent
 * the screen hands back. Sales go through PaymentActivity; undo, refund and the last-trade query
 * go through DrawbackActivity; sign-in functions go through SignInActivity. Undos and refunds are
 * fed the intactInfo of a sale made just before, so they check that the original trade is read
 * from it. Results report transStatus (00, -1 or the service's refusal code), rspChin and a
 * two-digit TransType.
 */
package com.neusoft.umsips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.icbc.smartpos.transservice.TransServiceStandIn;
import com.icbc.smartpos.transservice.aidl.TransHandler;
import com.neusoft.middleware.MiddlewarePropertiesUtil;
import com.neusoft.middleware.impl.ICBCMisposTransActivity;
import com.neusoft.umsips.host.PosHost;
import com.neusoft.util.AndroidPropertiesReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

/** The cashier app's jobs, each run from its screen the way a cashier app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	/** The stand-in, keeping the last transInfo the app sent. */
	static class RecordingService extends TransServiceStandIn {
		/**
		 * Holds the last transInfo so a test can check which original-trade fields the screen
		 * sent; super still gives the normal answer.
		 */
		Bundle sent;

		@Override
		public long startTrans(String transType, Bundle controlInfo, Bundle transInfo, TransHandler handler)
				throws RemoteException {
			sent = transInfo;
			return super.startTrans(transType, controlInfo, transInfo, handler);
		}
	}

	@Before
	public void noLocalConfig() {
		// Without the config file every screen runs on its default settings.
		new File(PosHost.sdcard(), "neuConfig/bank_trans_config.txt").delete();
	}

	private static String stamp() {
		// Fourteen digits of fixed width, so string comparison orders them like times; the trade's
		// date and time must fall between the stamps taken around the sale.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static Intent sale(Map<String, String> extras) {
		return PosHost.start(PaymentActivity.class, extras).result();
	}

	@Test
	public void cardSaleReturnsTheTradeWithItsTime() {
		String before = stamp();
		Intent result = sale(Map.of("amount", "12.50"));
		String after = stamp();
		assertEquals("00", result.getStringExtra("transStatus"));
		assertEquals("00", result.getStringExtra("TransType"));
		// The service's reference is HHmmss plus a six-digit sequence, twelve digits in all.
		assertTrue(result.getStringExtra("refNO").matches("\\d{12}"));
		String time = result.getStringExtra("transDate") + result.getStringExtra("transTime");
		assertTrue(time, time.matches("\\d{14}") && time.compareTo(before) >= 0 && time.compareTo(after) <= 0);
		assertEquals(12.5f, result.getFloatExtra("Amount", 0), 0);
		// CardNo is the masked card number the service reports, not the full PAN.
		assertEquals("622202******3445", result.getStringExtra("CardNo"));
		assertEquals(TransServiceStandIn.TERM_NO, result.getStringExtra("TermId"));
	}

	@Test
	public void qrSaleCarriesTheQrOrderAndTheExactAmount() throws Exception {
		Intent result = sale(Map.of("amount", "200000.01", "payType", "qrPay"));
		assertEquals("00", result.getStringExtra("transStatus"));
		JSONObject intact = new JSONObject(result.getStringExtra("intactInfo"));
		// The QR order is yyyyMMddHHmmss plus six sequence digits, twenty in all; 200000.01 yuan
		// must arrive as exactly 20000001 fen.
		assertTrue(intact.getString("qrCodeOrder").matches("\\d{20}"));
		assertEquals(20000001, intact.getLong("Amount"));
	}

	@Test
	public void undoTakesTheSaleReferenceFromIntactInfo() throws Exception {
		Intent paid = sale(Map.of("amount", "12.50"));
		RecordingService service = new RecordingService();
		// The refNo extra differs from the sale's, yet OLD_REF_NO must be the sale's refNO taken
		// from intactInfo.
		Intent result = PosHost.start(DrawbackActivity.class, Map.of("drawbackType", "undo", "amount", "12.50",
				"refNo", "999999999999", "intactInfo", paid.getStringExtra("intactInfo")), service).result();
		assertEquals("00", result.getStringExtra("transStatus"));
		assertEquals("01", result.getStringExtra("TransType"));
		assertEquals(paid.getStringExtra("refNO"), service.sent.getString("OLD_REF_NO"));
	}

	@Test
	public void cardRefundTakesTheOriginalTradeFromIntactInfo() throws Exception {
		Intent paid = sale(Map.of("amount", "12.50"));
		RecordingService service = new RecordingService();
		// The extras give 1.00, another refNo and a 2020 date, yet the service must get the sale's
		// 1250 fen as a string, its reference, terminal and date, all from intactInfo.
		Intent result = PosHost.start(DrawbackActivity.class, Map.of("drawbackType", "refund", "amount", "1.00",
				"refNo", "999999999999", "transTime", "20200101",
				"intactInfo", paid.getStringExtra("intactInfo")), service).result();
		assertEquals("00", result.getStringExtra("transStatus"));
		assertEquals("03", result.getStringExtra("TransType"));
		assertEquals(paid.getStringExtra("refNO"), service.sent.getString("OLD_REF_NO"));
		assertEquals("1250", service.sent.getString("AMOUNT"));
		assertEquals(paid.getStringExtra("TermId"), service.sent.getString("OLD_TERM_NO"));
		assertEquals(paid.getStringExtra("transDate"), service.sent.getString("OLD_TRANS_DATE"));
	}

	@Test
	public void qrRefundSendsTheQrOrder() throws Exception {
		Intent paid = sale(Map.of("amount", "3.00", "payType", "qrPay"));
		String order = new JSONObject(paid.getStringExtra("intactInfo")).getString("qrCodeOrder");
		RecordingService service = new RecordingService();
		Intent result = PosHost.start(DrawbackActivity.class, Map.of("payType", "qrPay", "amount", "3.00",
				"intactInfo", paid.getStringExtra("intactInfo")), service).result();
		assertEquals("00", result.getStringExtra("transStatus"));
		assertEquals("03", result.getStringExtra("TransType"));
		assertEquals(order, service.sent.getString("OLD_QRCODE_ORDER"));
	}

	@Test
	public void lastTradeQueryHasNoHandheldBranch() {
		// With no extras DrawbackActivity runs the last-trade query, which reports -1 and Failed
		// under TransType 06.
		Intent result = PosHost.start(DrawbackActivity.class, Map.of()).result();
		assertEquals("-1", result.getStringExtra("transStatus"));
		assertEquals("Failed", result.getStringExtra("rspChin"));
		assertEquals("06", result.getStringExtra("TransType"));
	}

	@Test
	public void signInFunctionsReportTheirTransType() {
		// Each row is a sing_fn extra, where null means none, and the TransType it must report;
		// every case fails with -1.
		String[][] cases = {{null, "05"}, {"settle", "04"}, {"correct", "07"}, {"out", "08"}};
		for (String[] c : cases) {
			Intent result = PosHost.start(SignInActivity.class,
					c[0] == null ? Map.of() : Map.of("sing_fn", c[0])).result();
			assertEquals("-1", result.getStringExtra("transStatus"));
			assertEquals("Failed", result.getStringExtra("rspChin"));
			assertEquals(c[1], result.getStringExtra("TransType"));
		}
	}

	@Test
	public void balanceHasNoHandheldBranchAndItsWorkerEnds() {
		PosHost run = PosHost.start(CheckBalanceActivity.class, Map.of());
		Intent result = run.result();
		assertEquals("-1", result.getStringExtra("transStatus"));
		assertEquals("02", result.getStringExtra("TransType"));
		// A worker is any thread with a frame in one of CheckBalanceActivity's inner classes;
		// within two seconds the run must reach a point where none is left.
		Predicate<Thread> worker = t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(CheckBalanceActivity.class.getName() + "$"));
		run.runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(worker), 2_000);
	}

	@Test
	public void badAmountAnswersAtOnce() {
		// 12,5x fails the screen's own amount check, whose message differs from the service's, for
		// both a sale and an undo.
		Intent pay = sale(Map.of("amount", "12,5x"));
		assertEquals("-1", pay.getStringExtra("transStatus"));
		assertEquals("输入金额格式错误", pay.getStringExtra("rspChin"));
		assertEquals("00", pay.getStringExtra("TransType"));
		Intent undo = PosHost.start(DrawbackActivity.class, Map.of("amount", "12,5x", "drawbackType", "undo")).result();
		assertEquals("输入金额格式错误", undo.getStringExtra("rspChin"));
		assertEquals("01", undo.getStringExtra("TransType"));
	}

	@Test
	public void refusalReturnsTheServiceCode() {
		// No drawbackType gives a refund, 03; without intactInfo there is no OLD_TERM_NO, so after
		// the amount and reference pass the service refuses with 13, returned as transStatus with
		// its description as rspChin.
		Intent result = PosHost.start(DrawbackActivity.class,
				Map.of("amount", "12.50", "refNo", "123456789012", "transTime", "20261201")).result();
		assertEquals("13", result.getStringExtra("transStatus"));
		assertEquals("原交易终端号缺失或格式错误", result.getStringExtra("rspChin"));
		assertEquals("03", result.getStringExtra("TransType"));
	}

	@Test
	public void screenAndMiddlewareAppendToTheDaysLog() throws Exception {
		// Logs go under BankTransLog in a folder named for the day, one file for the screens and
		// one for the middleware; both are deleted first so what is read comes from this run.
		File day = new File(PosHost.sdcard(), "BankTransLog/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		File screenLog = new File(day, "BusinessActivityLog.txt");
		File middlewareLog = new File(day, "ICBCHandheldMidleware");
		screenLog.delete();
		middlewareLog.delete();
		PosHost.start(SignInActivity.class, Map.of("sing_fn", "out")).result();
		String screen = new String(Files.readAllBytes(screenLog.toPath()), StandardCharsets.UTF_8);
		// A screen log line is HH:mm:ss, then the class name, then its message.
		assertTrue(screen, screen.matches("(?s).*\\d\\d:\\d\\d:\\d\\d SignInActivity:msFn:out\n.*"));
		String middleware = new String(Files.readAllBytes(middlewareLog.toPath()), StandardCharsets.UTF_8);
		assertTrue(middleware, middleware.contains("bankall transType  05\n"));
	}

	@Test
	public void relayScreenBroadcastsThePosAnswerWithTheTokenThenCloses() {
		String answer = "{\"amt\":1,\"cardNo\":\"6222021234567890\"}";
		// The relay screen's request is answered by PosHost echoing its type and data; the screen
		// must broadcast that answer to com.neusoft.umsips with the request's token, then close.
		PosHost run = PosHost.start(ICBCMisposTransActivity.class,
				Map.of("transType", "SALE", "transData", answer, "requestToken", "tok-7"));
		Intent broadcast = run.result();
		assertEquals("com.neusoft.payment.icbcmispos.finance_back_broadcast", broadcast.getAction());
		assertEquals("com.neusoft.umsips", broadcast.getPackage());
		assertEquals("tok-7", broadcast.getStringExtra("requestToken"));
		assertEquals(answer, broadcast.getStringExtra("transData"));
		assertTrue(run.screen.isFinishing());
		// No log line may contain the full card number carried in the answer.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("6222021234567890")));
	}

	@Test
	public void propertyReadersGiveTheValueOrTheDefault() {
		// Under Robolectric ro.build.version.sdk reads 35; an unset key gives the caller's
		// default, and MiddlewarePropertiesUtil returns the value as an int.
		assertEquals("35", AndroidPropertiesReader.getProperties("ro.build.version.sdk"));
		assertEquals("35", AndroidPropertiesReader.getProperties("ro.build.version.sdk", "0"));
		assertEquals("mispos", AndroidPropertiesReader.getProperties("persist.umsips.fin.type", "mispos"));
		assertEquals(35, MiddlewarePropertiesUtil.getProperties("ro.build.version.sdk", 0));
		assertEquals(7, MiddlewarePropertiesUtil.getProperties("persist.no.such", 7));
	}
}
