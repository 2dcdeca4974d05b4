/*
 * Checks that the shared TransResult keeps a field's previous value when a later result lacks that
 * key. The second call keeps the first call's description, reference and amount, a TRANS_SEQUENCE
 * given as the string "7" reads as -1, and RESULT reads as 1 both when absent and when given as a
 * string.
 */
package com.neusoft.middleware.impl;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransResultTest {
	@Test
	public void missingKeysKeepTheirValuesAndResultDefaultsToOne() {
		TransResult result = TransResult.getInstance();
		Bundle trans = new Bundle();
		trans.putString("REF_NO", "123456789012");
		trans.putLong("AMOUNT", 1250);
		Bundle base = new Bundle();
		base.putString("DESCRIPTION", "交易成功");
		result.analysisResult(base, trans, null);
		assertEquals(1, result.get_result());

		Bundle second = new Bundle();
		second.putLong("RESULT", 0);
		second.putString("TRANS_SEQUENCE", "7");
		result.analysisResult(second, null, null);
		assertEquals(0, result.get_result());
		assertEquals(-1, result.get_transSequence());
		assertEquals("交易成功", result.get_description());
		assertEquals("123456789012", result.get_refNo());
		assertEquals(1250, result.get_amount());

		Bundle wrongType = new Bundle();
		wrongType.putString("RESULT", "0");
		result.analysisResult(wrongType, null, null);
		assertEquals(1, result.get_result());
	}
}
