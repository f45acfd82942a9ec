package de.evbelor.net.mcast.packets.v2;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EpDatagramTest {

	@Test
	public void builtDatagramsAre192BytesAndParseBack() throws Exception {
		byte[] beacon = EpDatagram.getBeaconDatagram((short) 0x0040).getBytes();
		assertEquals(192, beacon.length);
		assertEquals(0x0040, new EpDatagram(beacon, 0, 192).getHeader().getPropertyShort("hType"));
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
	public void jsonDatagramReadsKeysWithDefaults() throws Exception {
		byte[] d = EpDatagram.getDatagram((short) 8, (short) 0x0040, BodyJSON.setConfigurationMessage(7, 1234, 0, "ok")).getBytes();
		BodyJSON body = (BodyJSON) new EpDatagram(d, 0, d.length).getBody();
		assertTrue(body.checkVersion());
		assertTrue(body.checkInvokeId(7));
		assertTrue(body.checkCommand(BodyJSON.CMD_SET_CONFIGURATION));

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
