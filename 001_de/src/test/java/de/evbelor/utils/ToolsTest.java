package de.evbelor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Assume;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ToolsTest {

	/** The config datagram is POSTed; true only for a 2xx answer; IOException when nobody listens. */
	@Test
	public void configNotification() throws Exception {
		final int[] status = { 200 };
		final byte[][] body = new byte[1][];
		final String[] request = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webif/LocalSysMsg", ex -> {
			request[0] = ex.getRequestMethod();
			request[1] = ex.getRequestHeaders().getFirst("Content-Type");
			body[0] = ex.getRequestBody().readAllBytes();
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

			status[0] = 500;
			assertFalse(Tools.sendHTTPConfigNotification(url, (short) 32, (byte) 0, "configUserData"));
		} finally {
			server.stop(0);
		}
		try {
			Tools.sendHTTPConfigNotification(url, (short) 32, (byte) 0, "configUserData");
			fail();
		} catch (IOException e) {
		}
	}

	/** Needs a display; skipped when headless. */
	@Test
	public void centerComponent() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		JDialog dialog = new JDialog();
		dialog.setSize(200, 100);
		JFrame owner = new JFrame();
		try {
			Tools.centerComponent(dialog, null);
			assertEquals(new Point(screen.width / 2 - 100, screen.height / 2 - 50), dialog.getLocation());

			owner.setBounds(100, 100, 400, 300);
			owner.setVisible(true);
			for (int i = 0; i < 50 && !owner.getLocationOnScreen().equals(new Point(100, 100)); i++)
				Thread.sleep(100);
			Point o = owner.getLocationOnScreen();
			Tools.centerComponent(dialog, owner);
			assertEquals(new Point(o.x + 100, o.y + 100), dialog.getLocation());

			// kept on the screen
			owner.setLocation(screen.width - 50, screen.height - 50);
			// X11 applies the move asynchronously
			for (int i = 0; i < 50 && !owner.getLocationOnScreen().equals(new Point(screen.width - 50, screen.height - 50)); i++)
				Thread.sleep(100);
			Tools.centerComponent(dialog, owner);
			assertEquals(new Point(screen.width - 200, screen.height - 100), dialog.getLocation());
		} finally {
			owner.dispose();
			dialog.dispose();
		}
	}
}
