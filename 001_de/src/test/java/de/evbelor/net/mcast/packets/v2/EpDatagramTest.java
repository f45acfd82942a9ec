/*
 * Checks that EpDatagram builds 192-byte beacon, config and discover datagrams and parses them
 * back into header and body properties. Each test round-trips bytes through new EpDatagram(bytes,
 * 0, length) and compares properties or raw byte ranges. Further tests cover a name cut at its
 * field size and a JSON body that falls back to defaults for keys of the wrong type.
 */
package de.evbelor.net.mcast.packets.v2;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import de.evbelor.net.mcast.utils.MCastTools;

public class EpDatagramTest {

	@Test
	public void builtDatagramsAre192BytesAndParseBack() throws Exception {
		byte[] beacon = EpDatagram.getBeaconDatagram((short) 0x0040).getBytes();
		assertEquals(192, beacon.length);
		assertEquals(0x0040, new EpDatagram(beacon, 0, 192).getHeader().getPropertyShort("hType"));
		// A type the beacon builder does not support gives null rather than an exception.
		assertNull(EpDatagram.getBeaconDatagram((short) 5));
	}

	@Test
	public void configDatagramKeepsItsText() throws Exception {
		byte[] d = EpDatagram.getConfigDatagram((short) 0x0040, (byte) 0, "configUserData").getBytes();
		assertEquals(192, d.length);
		EpDatagram back = new EpDatagram(d, 0, 192);
		assertEquals("configUserData", back.getBody().getPropertyString("configChangedString"));
	}

	@Test
	public void configTextWithUmlautsIsSentWhole() throws Exception {
		// Both sides use the platform's default charset, so the expected bytes match whatever
		// length the umlaut takes. The text starts at offset 24 and is followed by a zero byte.
		byte[] text = "Küche|visuData".getBytes();
		byte[] d = EpDatagram.getConfigDatagram((short) 0x0040, (byte) 0, "Küche|visuData").getBytes();
		assertArrayEquals(text, Arrays.copyOfRange(d, 24, 24 + text.length));
		assertEquals(0, d[24 + text.length]);
	}

	/** a received discover and a received config datagram give their header bytes back */
	@Test
	public void receivedDatagramsGiveTheirHeaderBack() throws Exception {
		byte[] discover = EpDatagram.getDiscoverDatagram((short) 0x0040).getBytes();
		EpDatagram back = new EpDatagram(discover, 0, 192);
		// A discover datagram has no display text, so toString gives null.
		assertNull(back.toString());
		// The first 22 bytes are the header, and parsing and re-serialising must leave them
		// unchanged.
		assertArrayEquals(Arrays.copyOf(discover, 22), Arrays.copyOf(back.getBytes(), 22));

		byte[] config = EpDatagram.getConfigDatagram((short) 0x0040, (byte) 0, "configUserData").getBytes();
		assertArrayEquals(Arrays.copyOf(config, 22), Arrays.copyOf(new EpDatagram(config, 0, 192).getBytes(), 22));
	}

	/** a name longer than its 32-byte field is cut there and leaves the version after it */
	@Test
	public void beaconNameLongerThanItsFieldLeavesTheVersion() throws Exception {
		byte[] b = new byte[192];
		MCastTools.setShort((short) 2, b, 2);
		// The version is written first at 22 + 40. The 36-character name is then written with a
		// 32-byte limit, so it keeps its first 32 characters and does not overwrite the version.
		MCastTools.setString("1.0.0", b, 22 + 40, 16);
		MCastTools.setString("evbeLor stand-in in the cellar, left", b, 22 + 8, 32);
		EpDatagramBody body = new EpDatagram(b, 0, 192).getBody();
		assertEquals("evbeLor stand-in in the cellar, ", body.getPropertyString("bName"));
		assertEquals("1.0.0", body.getPropertyString("bVersion"));
	}

	@Test
	public void jsonDatagramReadsKeysWithDefaults() throws Exception {
		// Header type 8 makes the parser build a BodyJSON body.
		byte[] d = EpDatagram.getDatagram((short) 8, (short) 0x0040, BodyJSON.setConfigurationMessage(7, 1234, 0, "ok")).getBytes();
		BodyJSON body = (BodyJSON) new EpDatagram(d, 0, d.length).getBody();
		assertTrue(body.checkVersion());
		assertTrue(body.checkInvokeId(7));
		assertTrue(body.checkCommand(BodyJSON.CMD_SET_CONFIGURATION));

		// A header followed by hand-written JSON with wrong-typed values: the string invokeId
		// reads as -1, the null cmd and the object type read as "", and version stays 1.
		byte[] h = Header.getInstance((short) 8, (short) 0x0040).getBytes();
		byte[] json = "{\"invokeId\":\"x\",\"cmd\":null,\"type\":{},\"version\":1}".getBytes(StandardCharsets.US_ASCII);
		byte[] raw = new byte[h.length + json.length];
		System.arraycopy(h, 0, raw, 0, h.length);
		System.arraycopy(json, 0, raw, h.length, json.length);
		body = (BodyJSON) new EpDatagram(raw, 0, raw.length).getBody();
		assertEquals(-1, body.getInvokeId());
		assertEquals("", body.getCommand());
		assertEquals("", body.getType());
		assertEquals(1, body.getVersion());
	}
}
