package com.neusoft.umsips.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The start: runs one screen the way a cashier app starts it and prints every extra of the
 * result Intent as key=value, one a line.
 * mvn -q test -Dtest=PosLauncher -Dscreen=PaymentActivity -Dextras='amount=12.50;payType=qrPay'
 * screen is a class of com.neusoft.umsips or a full class name; extras are string extras,
 * separated by ';', each split at its first '='.
 */
@RunWith(RobolectricTestRunner.class)
public class PosLauncher {
	@Test
	public void run() throws Exception {
		String screen = System.getProperty("screen", "PaymentActivity");
		Class<? extends Activity> screenClass = Class
				.forName(screen.contains(".") ? screen : "com.neusoft.umsips." + screen)
				.asSubclass(Activity.class);
		Map<String, String> extras = new LinkedHashMap<>();
		for (String pair : System.getProperty("extras", "").split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				extras.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		Bundle result = PosHost.start(screenClass, extras).result().getExtras();
		for (String key : new TreeSet<>(result.keySet())) {
			System.out.println(key + "=" + result.get(key));
		}
	}
}
