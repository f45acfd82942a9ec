/*
 * Checks that PasswordCheck.check gives 0 for an empty password and rises with length and with
 * mixed case, digits and symbols. The score is capped at 1, so a longer strong password scores the
 * same as a shorter one.
 */
package de.evbelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordCheckTest {

	@Test
	public void weakScoresBelowStrong() {
		assertEquals(0, PasswordCheck.check(""), 0);
		double weak = PasswordCheck.check("abc");
		double longer = PasswordCheck.check("abcdefgh");
		double mixed = PasswordCheck.check("abcDEF12");
		double strong = PasswordCheck.check("abcDEF12!xyz");
		assertTrue(0 < weak && weak < longer && longer < mixed && mixed < strong);
		assertEquals(1, strong, 1e-9);
		assertEquals(strong, PasswordCheck.check("abcDEF12!xyz-and-longer"), 1e-9);
	}
}
