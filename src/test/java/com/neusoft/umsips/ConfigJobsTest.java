/*
 * Drives PaymentActivity through PosHost with a JSON config written to
 * neuConfig/bank_trans_config.txt under the run's sdcard, and checks how its keys reach the screen
 * and ReadLocalConfigUtil. Each test writes the file before starting the screen or loading it, and
 * the file is deleted after every test so the next one starts without it. Flags set to 1 show the
 * OK, reprint and back buttons. A shown OK button keeps the screen open until it is tapped, and
 * the result then carries the service's code as transStatus.
 */
package com.neusoft.umsips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.umsips.host.PosHost;
import com.neusoft.util.ReadLocalConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The local config file: buttons, fin type and the screens that wait for OK. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
	private File config;

	@Before
	public void configFile() {
		// sdcard() also points Robolectric's external storage at target/sdcard, so the app reads
		// this same file.
		config = new File(PosHost.sdcard(), "neuConfig/bank_trans_config.txt");
		config.getParentFile().mkdirs();
	}

	@After
	public void removeConfig() {
		config.delete();
	}

	private void writeConfig(String json) throws Exception {
		Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void shownOkMakesTheScreenWaitAndNeufinCanYinRestyleIt() throws Exception {
		writeConfig("{\"banktrans_ok_bt_show\":1,\"banktrans_reprint_bt_show\":1,"
				+ "\"banktrans_back_bt_show\":1,\"banktrans_fin_type\":\"neufin\"}");
		PosHost run = PosHost.start(PaymentActivity.class, Map.of("amount", "12.50", "appType", "CanYin"));
		Button ok = run.screen.findViewById(R.id.bt_ok);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.VISIBLE, run.screen.findViewById(R.id.bt_reprint).getVisibility());
		assertEquals(View.VISIBLE, run.screen.findViewById(R.id.imgBt_back).getVisibility());
		ImageView hint = run.screen.findViewById(R.id.iv_hint);
		// The neufin type with appType CanYin swaps the hint image, paints the header black and
		// gives the body the CanYin background.
		assertEquals(R.drawable.neu_fin_hint, shadowOf(hint.getDrawable()).getCreatedFromResId());
		assertEquals(0xFF000000, ((ColorDrawable) run.screen.findViewById(R.id.rl_head).getBackground()).getColor());
		assertEquals(R.drawable.bg_canyin,
				shadowOf(run.screen.findViewById(R.id.rl_body).getBackground()).getCreatedFromResId());

		// Five more seconds with OK enabled must not finish the screen: with the OK flag set it
		// waits for the tap instead of closing.
		run.runUntil(ok::isEnabled, 20_000).advance(Duration.ofSeconds(5));
		assertFalse(run.screen.isFinishing());
		Intent result = run.click(ok).result();
		assertEquals("00", result.getStringExtra("transStatus"));
	}

	@Test
	public void retryOpensAfterTenSecondsAtMostThreeTimes() throws Exception {
		writeConfig("{\"banktrans_ok_bt_show\":1,\"banktrans_fin_type\":\"mispos\"}");
		// An amount of 0 reaches the service, which refuses it with code 11, so every attempt
		// shows that refusal text.
		PosHost run = PosHost.start(PaymentActivity.class, Map.of("amount", "0"));
		Button ok = run.screen.findViewById(R.id.bt_ok);
		Button retry = run.screen.findViewById(R.id.bt_retry);
		// Attempt 0 is the first trade and 1 to 3 are retries; retry stays disabled for 9 seconds
		// and opens at 10 for attempts 0, 1 and 2, but not after the third retry.
		for (int attempt = 0; attempt <= 3; attempt++) {
			if (attempt > 0) {
				run.click(retry);
			}
			run.runUntil(ok::isEnabled, 20_000);
			assertEquals("交易金额缺失或格式错误", ((TextView) run.screen.findViewById(R.id.tv_content)).getText());
			run.advance(Duration.ofSeconds(9));
			assertFalse(retry.isEnabled());
			run.advance(Duration.ofSeconds(1));
			assertEquals("attempt " + attempt, attempt < 3, retry.isEnabled());
		}
		Intent result = run.click(ok).result();
		// transStatus carries the refusal code 11, while TransType stays 00, the sale.
		assertEquals("11", result.getStringExtra("transStatus"));
		assertEquals("00", result.getStringExtra("TransType"));
	}

	@Test
	public void invalidJsonResetsOnlyTheFinTypeAndAMissingKeyOnlyItsFlag() throws Exception {
		writeConfig("{\"banktrans_ok_bt_show\":1,\"banktrans_reprint_bt_show\":1,"
				+ "\"banktrans_back_bt_show\":1,\"banktrans_fin_type\":\"neufin\"}");
		// A valid file is loaded first so the next load shows which values survive a parse
		// failure.
		ReadLocalConfigUtil.loadLocalConfig();
		writeConfig("{not json");
		ReadLocalConfigUtil.loadLocalConfig();
		// The broken file resets the fin type to mispos while the flags keep the 1s from the first
		// load.
		assertEquals("mispos", ReadLocalConfigUtil.getFinType());
		assertEquals(1, ReadLocalConfigUtil.getIsOkBtShow());
		assertEquals(1, ReadLocalConfigUtil.getIsBackBtShow());

		writeConfig("{\"banktrans_ok_bt_show\":\"1\",\"banktrans_back_bt_show\":1}");
		ReadLocalConfigUtil.loadLocalConfig();
		assertEquals(1, ReadLocalConfigUtil.getIsOkBtShow());
		// The reprint key is absent here and its flag drops to 0; OK given as the string "1" still
		// reads as 1.
		assertEquals(0, ReadLocalConfigUtil.getIsReprintBtShow());
		assertEquals(1, ReadLocalConfigUtil.getIsBackBtShow());
	}
}
