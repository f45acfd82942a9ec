/*
 * Checks the little-endian number conversions of ByteConv against MCastTools, the handling of
 * fixed-length nul-terminated strings, and UTF-8 detection. The same bytes are read by both
 * classes to show which reader is signed and which is unsigned.
 */
package de.pelravan.globals.utils;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import de.evbelor.net.mcast.utils.MCastTools;

public class ByteConvTest {

	@Test
	public void littleEndianAndSigns() {
		byte[] b = { (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// FE FF read low byte first is 0xFFFE. byte2short returns it unsigned as 65534, while
		// MCastTools.getShort returns -2.
		assertEquals(65534, ByteConv.byte2short(b, 0));
		assertEquals(-2, MCastTools.getShort(b, 0));
		// Read as four bytes, 0xFFFFFFFE comes out as -2.
		assertEquals(-2, ByteConv.byte2long(b, 0));
		assertEquals(-2, MCastTools.getInt(b, 0));
		assertEquals(1.5f, ByteConv.byte2float(ByteConv.float2byte(1.5f), 0), 0f);
		byte[] s = new byte[3];
		// Writing at offset 1 leaves byte 0 untouched and stores -2 low byte first.
		MCastTools.setShort((short) -2, s, 1);
		assertArrayEquals(new byte[] { 0, (byte) 0xFE, (byte) 0xFF }, s);
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, ByteConv.long2byte(0x12345678));
	}

	@Test
	public void fixedLengthStringsEndInNul() {
		// The last byte of a fixed-length field is kept for the closing nul, so "abcd" in 3 bytes
		// becomes "ab".
		assertArrayEquals(new byte[] { 'a', 'b', 0 }, ByteConv.string2byteFixedLen("abcd", 3));
		assertArrayEquals(new byte[3], ByteConv.string2byteFixedLen(null, 3));
		byte[] d = { 9, 9, 9, 9 };
		// The umlaut takes one byte (0xE4), then a nul fills the 2-byte field. d[0] and d[3] stay
		// 9.
		ByteConv.string2byte("\u00e4", 2, d, 1);
		assertArrayEquals(new byte[] { 9, (byte) 0xE4, 0, 9 }, d);
		// Reading stops at the first nul, even though the allowed length of 10 is longer than the
		// array.
		assertEquals("\u00e4b", ByteConv.byte2string(new byte[] { (byte) 0xE4, 'b', 0, 'c' }, 0, 10));
		// The offset is 1 and the length is 1, so only "b" is read.
		assertEquals("b", ByteConv.byte2string(new byte[] { 'a', 'b', 'c' }, 1, 1));
	}

	@Test
	public void utf8OnlyWithMultiByteSequences() {
		// Trailing nul bytes do not stop a string with a multi-byte sequence from counting as
		// UTF-8.
		assertTrue(ByteConv.isUTF8("Stra\u00dfe\0\0".getBytes(StandardCharsets.UTF_8)));
		// Pure ASCII has no multi-byte sequence, so it does not count as UTF-8.
		assertFalse(ByteConv.isUTF8("Strasse".getBytes(StandardCharsets.UTF_8)));
		assertFalse(ByteConv.isUTF8("Stra\u00dfe".getBytes(StandardCharsets.ISO_8859_1)));
		assertFalse(ByteConv.isUTF8(null));
	}
}
