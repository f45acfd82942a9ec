package de.evbelor.login.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class EpSystemUserPoolTest {

	private static final String USERS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<ep2users version=\"0.1\" usercount=\"1\">\n"
		+ "  <user id=\"1\" name=\"Administrator\" username=\"admin\""
		+ " password=\"3F07A7157D2EFAF7D6BC0208933CF40FC0BD442325A2F36EEFD6A800EC959DC6\""
		+ " changepw=\"true\" expirepw=\"false\" visible=\"true\"><visualization access=\"true\" /></user>\n"
		+ "</ep2users>\n";

	private static EpSystemUserPool parse(byte[] xml) throws Exception {
		return new EpSystemUserPool(new ByteArrayInputStream(xml));
	}

	/** As EpLogin.updateSystemUserPassword: set the password, write the pool's document, read it again */
	@Test
	public void passwordChangeLandsInDocument() throws Exception {
		EpSystemUser admin = parse(USERS.getBytes(StandardCharsets.UTF_8)).getUserArray()[0];
		assertTrue(admin.matchLogin("admin", "standin".toCharArray()));
		assertTrue(admin.changePassword());
		EpSystemUserPool pool = parse(USERS.getBytes(StandardCharsets.UTF_8));
		pool.getUserArray()[0].setPassword("n3w!Secret".toCharArray());

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new XMLOutputter().output(pool.getDocument(), os);
		EpSystemUser saved = parse(os.toByteArray()).getUserArray()[0];
		assertTrue(saved.matchLogin("admin", "n3w!Secret".toCharArray()));
		assertFalse(saved.matchLogin("admin", "standin".toCharArray()));
		assertFalse(saved.changePassword());
	}

	@Test(expected = org.jdom.JDOMException.class)
	public void otherRootIsRejected() throws Exception {
		parse("<users><user username=\"admin\"/></users>".getBytes(StandardCharsets.UTF_8));
	}
}
