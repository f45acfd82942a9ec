package de.evbelor.utils;

import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small helpers.
 */
public final class Tools {

	private Tools() {}

	/**
	 * Places c centred over reference when that is showing, else centred on the screen. The location is kept on the
	 * screen.
	 * 
	 * @param c
	 *            the component (window) to place
	 * @param reference
	 *            the component to centre over, may be null
	 */
	public static void centerComponent(Component c, Component reference) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Point p1 = new Point(0, 0);
		Dimension d1 = screen;
		if (reference != null && reference.isShowing()) {
			p1 = reference.getLocationOnScreen();
			d1 = reference.getSize();
		}
		Dimension d2 = c.getSize();
		int pX = d1.width / 2 - d2.width / 2 + p1.x;
		int pY = d1.height / 2 - d2.height / 2 + p1.y;
		pX = Math.max(0, Math.min(pX, screen.width - d2.width));
		pY = Math.max(0, Math.min(pY, screen.height - d2.height));
		c.setLocation(pX, pY);
	}

	/**
	 * Tells the device that a config section changed: POSTs the config datagram to url.
	 * 
	 * @return true for a 2xx answer
	 * @throws IOException
	 *             when the server cannot be reached
	 */
	public static boolean sendHTTPConfigNotification(URL url, short sysid, byte configMessage, String configChangedString) throws IOException {
		byte[] datagram = EpDatagram.getConfigDatagram(sysid, configMessage, configChangedString).getBytes();
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = con.getOutputStream();
			out.write(datagram);
			out.close();
			int code = con.getResponseCode();
			return code >= 200 && code < 300;
		} finally {
			con.disconnect();
		}
	}
}
