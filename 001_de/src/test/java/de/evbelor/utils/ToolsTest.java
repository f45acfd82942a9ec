/*
 * Checks Tools.sendHTTPConfigNotification against a local HttpServer. The handler records the
 * request method, Content-Type and body and answers with the status held in status[0], and the
 * body must equal the config datagram byte for byte.
 */
package de.evbelor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ToolsTest {

	/** The config datagram is POSTed; true only for a 2xx answer; IOException when nobody listens. */
	@Test
	public void configNotification() throws Exception {
		// One-element arrays let the handler lambda store values and let the test change the
		// status, since the lambda can only capture effectively final variables.
		final int[] status = { 200 };
		final byte[][] body = new byte[1][];
		final String[] request = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webif/LocalSysMsg", ex -> {
			request[0] = ex.getRequestMethod();
			request[1] = ex.getRequestHeaders().getFirst("Content-Type");
			body[0] = ex.getRequestBody().readAllBytes();
			// -1 sends the status with no response body.
			ex.sendResponseHeaders(status[0], -1);
			ex.close();
		});
		server.start();
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/webif/LocalSysMsg");
		try {
			assertTrue(Tools.sendHTTPConfigNotification(url, (short) 32, (byte) 0, "configUserData"));
			assertEquals("POST", request[0]);
			assertEquals("application/octet-stream", request[1]);
			assertArrayEquals(EpDatagram.getConfigDatagram((short) 32, (byte) 0, "configUserData").getBytes(), body[0]);
			assertEquals(192, body[0].length);

			// A 500 answer gives false without an exception.
			status[0] = 500;
			assertFalse(Tools.sendHTTPConfigNotification(url, (short) 32, (byte) 0, "configUserData"));
		} finally {
			server.stop(0);
		}
		// With the server stopped, nothing listens at the URL and the call throws IOException.
		try {
			Tools.sendHTTPConfigNotification(url, (short) 32, (byte) 0, "configUserData");
			fail();
		} catch (IOException e) {
		}
	}
}
