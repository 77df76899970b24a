/*
 * Checks the JSON coercion helpers and the digest helpers against fixed inputs. Null, empty,
 * truncated or array text must give null rather than throw, and number conversions fall back to
 * the given default or 0. Digests are compared in both hex and Base64 MD5 form.
 */
package org.ql.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnefen.pms.util.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonAndDigestTest {

	@Test
	public void jsonHelpersSurviveBadInput() {
		assertNull(QLJsonUtil.doJSONObject(null));
		assertNull(QLJsonUtil.doJSONObject(""));
		assertNull(QLJsonUtil.doJSONObject("{\"a\":"));
		assertNull(QLJsonUtil.doJSONObject("[1,2]"));
		// Parsed integers come back as Long, so the expected value is 3L and not 3.
		assertEquals(3L, QLJsonUtil.doJSONObject("{\"a\":3}").get("a"));
		assertEquals(5, QLJsonUtil.doInt("x", 5));
		assertEquals(12, QLJsonUtil.doInt(" 12 "));
		// A fractional value is truncated, so 2.7 gives 2.
		assertEquals(2, QLJsonUtil.doInt(2.7));
		assertEquals(0, QLJsonUtil.doInt(null));
		assertEquals("d", QLJsonUtil.doString(null, "d"));
		assertTrue(QLJsonUtil.doBoolean("true"));
		assertFalse(QLJsonUtil.doBoolean(null));
		assertFalse(QLJsonUtil.doBoolean("yes"));
	}

	@Test
	public void digestsMatchTheServerForms() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.getMD5("abc"));
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", EncryptUtils.getBase64MD5("abc"));
		assertEquals("中文", EncryptUtils.getBase64Decrypt("5Lit5paH"));
		assertNull(EncryptUtils.getBase64MD5(null));
	}
}
