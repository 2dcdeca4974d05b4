package com.neusoft.umsips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.neusoft.umsips.host.PosHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/** Its worker stays waiting for the bind, so it runs in a JVM of its own (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class TimeoutJobTest {
	@Test
	public void noServiceAnswersTimeoutAfterThreeMinutes() {
		PosHost run = PosHost.start(PaymentActivity.class, Map.of("amount", "12.50"), null);
		run.advance(Duration.ofSeconds(179));
		assertFalse(run.screen.isFinishing());
		Intent result = run.advance(Duration.ofSeconds(1)).result();
		assertEquals("OO", result.getStringExtra("transStatus"));
		assertEquals("Timeout", result.getStringExtra("rspChin"));
	}
}
