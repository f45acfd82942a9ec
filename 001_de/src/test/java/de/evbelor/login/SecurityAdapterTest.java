/*
 * Runs SecurityAdapter against a local HttpServer that serves a user list at
 * /webif/SecurityModule, then checks the listed users and the logins. The handler reads the fields
 * body and status on every request, so a test can change the answer between calls without
 * restarting the server. Only visible users are listed, and login compares username and password
 * case-sensitively, returning null on a mismatch. A 404, a non-user document, truncated XML or a
 * stopped server all give an empty list and make login throw IOException.
 */
package de.evbelor.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.evbelor.login.model.EpSystemUser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SecurityAdapterTest {

	/** admin / standin (visible), service / secret (hidden) */
	static final String USERS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<ep2users version=\"0.1\" usercount=\"2\">\n"
		+ "  <user id=\"1\" name=\"Administrator\" username=\"admin\""
		+ " password=\"3f04713ae2312badf88be6b648f80f1a1435589f4d4eb19da427cfff6cec0a55\""
		+ " changepw=\"false\" expirepw=\"false\" visible=\"true\"><visualization access=\"true\" /></user>\n"
		+ "  <user id=\"7\" name=\"Service\" username=\"service\""
		+ " password=\"x\""
		+ " changepw=\"true\" expirepw=\"false\" visible=\"false\" />\n"
		+ "</ep2users>\n";

	private HttpServer server;
	private String body = USERS;
	private int status = 200;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which adapter() reads back through
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The lambda reads status and body at request time rather than at registration, which is
		// what lets unreachableOrBrokenService swap answers.
		server.createContext("/webif/SecurityModule", exchange -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, b.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private SecurityAdapter adapter() throws IOException {
		// The base URL ends at "/", so the adapter itself appends the /webif/SecurityModule path
		// that the handler is registered under.
		return new SecurityAdapter(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), 1);
	}

	@Test
	public void loginRightAndWrong() throws IOException {
		SecurityAdapter sa = adapter();
		SecurityAdapter.UserListItem[] list = sa.getSystemUserList();
		// Two users are served, but the one with visible="false" is left out of the list.
		assertEquals(1, list.length);
		assertEquals("admin", list[0].toString());

		EpSystemUser user = sa.doSystemLogin("admin", "standin".toCharArray());
		assertEquals("1", user.getLoginId());
		assertEquals("Administrator", user.getDescription());
		// A password or username that differs only in case, or an unknown user, gives null rather
		// than an exception.
		assertNull(sa.doSystemLogin("admin", "Standin".toCharArray()));
		assertNull(sa.doSystemLogin("Admin", "standin".toCharArray()));
		assertNull(sa.doSystemLogin("nobody", "standin".toCharArray()));
	}

	@Test
	public void unreachableOrBrokenService() throws IOException {
		SecurityAdapter sa = adapter();
		status = 404;
		assertLoginFails(sa);
		status = 200;
		body = "<html><body>no users</body></html>";
		assertLoginFails(sa);
		body = "<ep2users><user";
		assertLoginFails(sa);
		// With the server stopped, the connection itself fails, which is the last of the four
		// failure paths checked.
		server.stop(0);
		assertLoginFails(sa);
	}

	private static void assertLoginFails(SecurityAdapter sa) {
		// On failure the list is an empty array, not null.
		assertArrayEquals(new SecurityAdapter.UserListItem[0], sa.getSystemUserList());
		try {
			sa.doSystemLogin("admin", "standin".toCharArray());
			fail("IOException expected");
		} catch (IOException expected) {
		}
	}
}
