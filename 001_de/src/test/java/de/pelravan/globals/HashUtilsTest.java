/*
 * Checks the hashing helper by comparing fixed hex digests, including the digest it gives when
 * both arguments are null, and checks that the fallback user document holds the expected rescue
 * login and its digest.
 */
package de.pelravan.globals;

import static org.junit.Assert.*;

import de.pelravan.globals.evbelor.FallbackUserDocument;

import org.jdom.Element;
import org.junit.Test;

public class HashUtilsTest {

	@Test
	public void rescueUserCarriesTheHashOfNameAndPassword() throws Exception {
		// Even with an empty argument, the fallback document still has a root with a user child
		// that carries username and password attributes.
		Element user = new FallbackUserDocument("").getDocument().getRootElement().getChild("user");
		assertEquals("admin", user.getAttributeValue("username"));
		assertEquals("d5abb52a2476dc65cd3e908f05fec2d70b2e2c361ac725a2fa4c9bbfdf0bee74", user.getAttributeValue("password"));
	}

	@Test
	public void hashesUtf8AndTakesNullAsEmpty() {
		assertEquals("cb40748a133639bc0db9ff7d3f19b5aa515c9c5fd2702d5a1037b8f9962d71a4", HashUtils.doHash("b\u00e4r", "pw"));
		assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", HashUtils.doHash(null, null));
	}
}
