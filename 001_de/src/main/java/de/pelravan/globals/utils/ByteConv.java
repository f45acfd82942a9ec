/*
 * Converts between little-endian byte arrays and ints, floats and fixed-length strings. Readers
 * take an array and an offset. Writers either fill a new array or write into a given one. Floats
 * go through their raw int bits, and strings map one byte to one character.
 */
package de.pelravan.globals.utils;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;

public final class ByteConv {

	private ByteConv() {
	}

	public static int byte2short(byte[] b, int off) {
		// Low byte first: bytes 0x03 and 0x0A give 0x0A03, which is 2563.
		return ((b[off + 1] & 0xFF) << 8) + (b[off] & 0xFF);
	}

	/**
	 * Returned as an int, so a high top byte makes the result negative, which BMXTelegram masks
	 * with 0xFFFFFFFFL.
	 */
	public static int byte2long(byte[] b, int off) {
		return ((b[off + 3] & 0xFF) << 24) + ((b[off + 2] & 0xFF) << 16) + ((b[off + 1] & 0xFF) << 8) + (b[off] & 0xFF);
	}

	public static float byte2float(byte[] b, int off) {
		return Float.intBitsToFloat(byte2long(b, off));
	}

	public static String byte2string(byte[] b, int off, int maxLen) {
		StringBuffer value = new StringBuffer();
		for (int j = off; j < off + maxLen && j < b.length; ++j) {
			if (b[j] == 0) // Terminate at NULL
			{
				break;
			}
			value.append((char) (b[j] & 0xFF));
		}
		return value.toString();
	}

	public static boolean isUTF8(byte[] b) {
		if (b == null) return false;
		boolean multiByte = false;
		for (byte x : b) {
			if (x < 0) {
				multiByte = true;
				break;
			}
		}
		// Pure ASCII returns false, since only bytes with the top bit set show multibyte content,
		// and a strict decoder then decides.
		if (!multiByte) return false;
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	public static byte[] short2byte(int v) {
		byte[] b = new byte[2];
		short2byte(b, 0, v);
		return b;
	}

	public static void short2byte(byte[] b, int off, int v) {
		b[off] = (byte) (v & 0xFF);
		b[off + 1] = (byte) ((v & 0xFF00) >> 8);
	}

	public static byte[] long2byte(int v) {
		byte[] b = new byte[4];
		long2byte(b, 0, v);
		return b;
	}

	private static void long2byte(byte[] b, int off, int v) {
		b[off] = (byte) (v & 0xFF);
		b[off + 1] = (byte) ((v & 0xFF00) >> 8);
		b[off + 2] = (byte) ((v & 0xFF0000) >> 16);
		b[off + 3] = (byte) ((v & 0xFF000000) >> 24);
	}

	public static byte[] float2byte(float v) {
		return long2byte(Float.floatToIntBits(v));
	}

	public static void float2byte(byte[] b, int off, float v) {
		long2byte(b, off, Float.floatToIntBits(v));
	}

	public static void string2byte(String s, int len, byte[] dest, int off) {
		int n = 0;
		if (s != null) {
			byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
			// One byte is kept for the terminator, so "abc" with len 3 writes "ab" and a zero.
			n = Math.min(bytes.length, len - 1);
			System.arraycopy(bytes, 0, dest, off, n);
		}
		for (int j = n; j < len; j++) {
			dest[off + j] = 0;
		}
	}

	public static byte[] string2byteFixedLen(String s, int len) {
		byte[] b = new byte[len];
		string2byte(s, len, b, 0);
		return b;
	}
}
