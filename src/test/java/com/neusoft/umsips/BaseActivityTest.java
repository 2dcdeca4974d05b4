/*
 * Checks BaseActivity's amount and date helpers on an empty subclass.
 */
package com.neusoft.umsips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private final BaseActivity screen = new BaseActivity() {
	};

	@Test
	public void amountsConvertBetweenYuanAndTwelveDigitFen() {
		// Yuan become fen, zero-padded to twelve digits: 12.5 gives 1250, then 000000001250, and
		// 0.05 gives 000000000005.
		screen.mAmount = 12.5;
		assertEquals("000000001250", screen.getAmountStringForUmsips());
		screen.mAmount = 0.05;
		assertEquals("000000000005", screen.getAmountStringForUmsips());
		assertEquals(12.5, screen.getAmountDouble("1250"), 0);
		assertEquals(200000.01, screen.getAmountDouble("20000001"), 0);
		// With null the expected 0.05 equals the mAmount set above, while a string with a
		// non-digit gives 0.
		assertEquals(0.05, screen.getAmountDouble(null), 0);
		assertEquals(0, screen.getAmountDouble("12a"), 0);
	}

	@Test
	public void datesAndTimesFormat() {
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// Only the first six digits are used, as hh:mm:ss; a shorter string comes back as given.
		assertEquals("14:30:05", screen.formatTransTime("1430059"));
		assertEquals("1430", screen.formatTransTime("1430"));
		assertNull(screen.formatTransTime(null));
		// Eight digits split into year, month and day; six digits lose their first two to the
		// current year; four gain it in front; a three-digit string comes back unchanged.
		assertEquals("2026-03-15", screen.formatTransDate("20260315", "-"));
		assertEquals(year + "-03-15", screen.formatTransDate("240315", "-"));
		assertEquals(year + "0315", screen.formatTransDate("0315", ""));
		assertEquals("315", screen.formatTransDate("315", "-"));
		assertNull(screen.formatTransDate(null, "-"));
	}
}
