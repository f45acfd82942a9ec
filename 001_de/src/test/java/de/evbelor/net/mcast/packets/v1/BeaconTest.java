/*
 * Builds a version 1 beacon from a 12-byte header and a body at offset 12, then checks that
 * DatagramHeader and Beacon read back the command, the name with its serial, the EIB address, the
 * IP address and the version.
 */
package de.evbelor.net.mcast.packets.v1;

import static org.junit.Assert.*;

import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.utils.MCastTools;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.junit.Test;

public class BeaconTest {

	@Test
	public void version1BeaconIsParsedFromBytes() {
		byte[] d = new byte[192];
		d[0] = 3;
		d[1] = 1;
		d[2] = 2;
		MCastTools.setInt(42, d, 12);
		MCastTools.setShort((short) 0x0100, d, 12 + 4);
		// EIB address bytes: 0x12 splits into the nibbles 1 and 2 and is followed by 7, giving
		// "1.2.7".
		d[12 + 8] = 7;
		d[12 + 9] = 0x12;
		MCastTools.setString("oldbox", d, 12 + 10, 31);
		System.arraycopy(new byte[] {10, 0, 0, 9}, 0, d, 12 + 42, 4);
		// The four ints 2, 5, 1 and 3 come back as version "2.5.1.pre3".
		MCastTools.setInt(2, d, 12 + 46);
		MCastTools.setInt(5, d, 12 + 50);
		MCastTools.setInt(1, d, 12 + 54);
		MCastTools.setInt(3, d, 12 + 58);
		DatagramPacket packet = new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), MulticastThread.DEFAULT_PORT);
		DatagramHeader header = new DatagramHeader(packet);
		assertEquals(2, header.getCommand());
		Beacon beacon = new Beacon(header, packet.getData(), 12);
		assertEquals("oldbox (BT0000000042)", beacon.toString());
		assertEquals("1.2.7", beacon.getEibAddress());
		assertEquals("10.0.0.9", beacon.getInetAddress().getHostAddress());
		assertEquals("2.5.1.pre3", beacon.getCompleteVersion());
	}
}
