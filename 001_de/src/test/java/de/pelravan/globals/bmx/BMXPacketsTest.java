/*
 * Builds each kind of BMX packet with BMXPackets and compares the exact bytes. It checks the cases
 * where an encoder returns null instead of a packet. It then parses BMXTelegram from two kinds of
 * input: a live telegram built by the same encoder, and a 32-byte stored record read in enhanced
 * mode. Each packet starts with a two-byte little-endian length that counts the whole packet,
 * followed by a two-byte command.
 */
package de.pelravan.globals.bmx;

import static org.junit.Assert.*;

import org.junit.Test;

import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.LibID;

public class BMXPacketsTest {

	@Test
	public void buildsFramedPackets() {
		// Length 10 is an 8-byte header plus 2 data bytes. Command 4 follows. Address 2563 is
		// 0x0A03, written low byte first as 3, 10. The two status bytes 6, 6 come next, then the
		// data.
		assertArrayEquals(new byte[] { 10, 0, 4, 0, 3, 10, 6, 6, 0x12, 0x34 },
				BMXPackets.constructTelegram(2563, BMXPackets.STATUS_2BYTE_EXTERN, new byte[] { 0x12, 0x34 }));
		// After length 12 and command 0, the number 2 is written as a four-byte little-endian int,
		// then the name with a closing nul.
		assertArrayEquals(new byte[] { 12, 0, 0, 0, 2, 0, 0, 0, 'e', 'i', 'b', 0 }, BMXPackets.constructBMXIdentification(2, "eib"));
		// A null name still fills the packet with five zero bytes after the header, so the packet
		// is 9 bytes long.
		assertArrayEquals(new byte[] { 9, 0, 8, 0, 0, 0, 0, 0, 0 }, BMXPackets.constructOnlinePacket(null));
		assertArrayEquals(new byte[] { 4, 0, 6, 0 }, BMXPackets.constructGetTeleTabelle());
		assertArrayEquals(new byte[] { 4, 0, 11, 0 }, BMXPackets.constructPongPacket());
		assertArrayEquals(new byte[] { 11, 0, 102, 0, 1, 1, 2, 0, 'L', 'o', 0 },
				BMXPackets.constructGetAutoItem(new BMXBasicJobData(new LibID(2, 1, 1), "Lo", false)));
		// 301 is 0x012D, so it is written as 45, 1, 0, 0. Both ints come before the eight key
		// bytes.
		byte[] crypto = BMXPackets.constructBMXCrypto(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 2, 301);
		assertArrayEquals(new byte[] { 20, 0, 123, 0, 2, 0, 0, 0, 45, 1, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8 }, crypto);
		// Command 129 does not fit a signed Java byte, hence the cast. A null payload adds nothing
		// after the four-byte int.
		assertArrayEquals(new byte[] { 8, 0, (byte) 129, 0, 3, 0, 0, 0 }, BMXPackets.constructEnOcean(3, null));
	}

	@Test
	public void refusesWhatItCannotEncode() {
		// Identification returns null rather than a short packet for the value 4.
		assertNull(BMXPackets.constructBMXIdentification(4, "x"));
		// Addresses must lie in 1..65535, so 0 and 65536 both give null.
		assertNull(BMXPackets.constructTelegram(0, BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[] { 1 }));
		assertNull(BMXPackets.constructTelegram(65536, BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[] { 1 }));
		// The status must be two bytes. A one-byte array and a null array both give null.
		assertNull(BMXPackets.constructTelegram(1, new byte[] { 6 }, new byte[] { 1 }));
		assertNull(BMXPackets.constructTelegram(1, null, new byte[] { 1 }));
		// Fifteen data bytes is more than a 1-byte status can carry, so no packet is built.
		assertNull(BMXPackets.constructTelegram(1, BMXPackets.STATUS_1BYTE_EXTERN, new byte[15]));
		// A two-byte status with null data still gives an 8-byte packet: header, address and
		// status.
		assertEquals(8, BMXPackets.constructTelegram(1, new byte[] { 0, 0 }, null).length);
		assertNull(BMXPackets.constructGetAutoItem(null));
		assertNull(BMXPackets.constructBMXCrypto(new byte[7], 1, 0));
	}

	@Test
	public void readsLiveTelegramsAndRecords() {
		long before = System.currentTimeMillis();
		// 0xFA03 is above the signed short range and still comes back as an unsigned address.
		BMXTelegram live = new BMXTelegram(BMXPackets.constructTelegram(0xFA03, BMXPackets.STATUS_2BYTE_EXTERN, new byte[] { 0x0C, 0x1A }));
		assertEquals(0xFA03, live.getAddress());
		assertEquals(6, live.getStatusFunction());
		assertEquals(6, live.getSize());
		// The value is always padded to 14 bytes, whatever the number of data bytes.
		assertArrayEquals(new byte[] { 0x0C, 0x1A, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, live.getValue());
		// A live telegram takes its timestamp at construction. getDate is that time in whole
		// seconds.
		assertTrue(live.getTimestamp() >= before && live.getDate() == live.getTimestamp() / 1000);
		assertFalse(live.isEnhanced());
		assertEquals("Write (extern) 2 byte", live.getCompleteTypeString());

		byte[] rec = new byte[32];
		// In the stored record, bytes 4 and 5 hold the address (3, 10 gives 2563). Bytes 6 and 7
		// hold the status, which here reads as size 1 and type "Write 1 bit".
		rec[4] = 3; rec[5] = 10; rec[6] = 2; rec[7] = (byte) 0xF1;
		// All four date bytes are 0xFF. They are read unsigned as 0xFFFFFFFF seconds, and the
		// timestamp is that value times 1000.
		rec[8] = (byte) 0xFF; rec[9] = (byte) 0xFF; rec[10] = (byte) 0xFF; rec[11] = (byte) 0xFF;
		// The value spans bytes 12 through 25, so rec[12] becomes value[0] and rec[25] becomes
		// value[13].
		rec[12] = 1; rec[25] = 9;
		// Bytes 26 and 27 form 0x1205 low byte first, which prints as 1.2.5. Byte 28 is the source
		// type. Bytes 29 and 30 carry the repetition flag, priority 2 and rcnt 6. Byte 31 is the
		// id.
		rec[26] = 0x05; rec[27] = 0x12; rec[28] = 7; rec[29] = 0x09; rec[30] = 0x0E; rec[31] = 42;
		BMXTelegram r = new BMXTelegram(rec, true);
		assertEquals(2563, r.getAddress());
		assertEquals(1, r.getSize());
		assertEquals(0xFFFFFFFFL, r.getDate());
		assertEquals(0xFFFFFFFFL * 1000, r.getTimestamp());
		assertEquals(1, r.getValue()[0]);
		assertEquals(9, r.getValue()[13]);
		assertTrue(r.isEnhanced());
		assertEquals("1.2.5 (0x1205)", r.getPhysAdrRepresentation(true));
		assertEquals("type 7", r.getSrcTypeRepresentation(true));
		assertTrue(r.isRepeatition());
		assertEquals("urgent (2)", r.getPriorityRepresentation(true));
		assertEquals(6, r.getRcnt());
		assertEquals(42, r.getId());
		assertEquals("Write 1 bit", r.getCompleteTypeString());

		// A 4-byte packet is too short to hold a record. It parses without error, with address 0,
		// date 0 and no enhanced flag, and a null array also gives address 0.
		BMXTelegram end = new BMXTelegram(new byte[] { 4, 0, 6, 0 }, true);
		assertEquals(0, end.getAddress());
		assertEquals(0, end.getDate());
		assertFalse(end.isEnhanced());
		assertEquals(0, new BMXTelegram(null).getAddress());
	}
}
