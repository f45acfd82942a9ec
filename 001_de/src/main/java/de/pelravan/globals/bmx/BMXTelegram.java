/*
 * Decodes a raw telegram byte array into fields and formats them as text. The constructor reads
 * address, function and size from fixed offsets, then takes one of two layouts. A live packet has
 * its value from byte 8 and the current time. A recorded one has a seconds date at bytes 8 to 11,
 * the value from byte 12, and an extra block once 32 bytes are present. Fields that a short array
 * lacks stay zero.
 */
package de.pelravan.globals.bmx;

import de.pelravan.globals.utils.ByteConv;

public class BMXTelegram {

	/**
	 * Indexed by the 4-bit size field, so every value from 0 to 15 has a name.
	 */
	private static final String[] SIZE_NAMES = {"No Data", "1 bit", "2 bit", "3 bit", "4 bit",
		"1 byte", "2 byte", "3 byte", "4 byte", "5 byte",
		"6 byte", "7 byte", "8 byte", "10 byte", "12 byte", "14 byte"};

	private static final String[] PRIORITY_NAMES = {"system", "normal", "urgent", "low"};

	private int address;
	private int function;
	private int size;
	/**
	 * Fixed 14-byte buffer: shorter values leave trailing zeros and longer ones are cut.
	 */
	private final byte[] value = new byte[14];
	private long date;
	private long timestamp;
	private boolean enhanced;
	private int physAddress;
	private int srcType;
	private int flags;
	private int rcnt;
	private int id;

	public BMXTelegram(byte[] packet) {
		this(packet, false);
	}

	public BMXTelegram(byte[] packet, boolean record) {
		byte[] p = packet == null ? new byte[0] : packet;
		if (p.length >= 6) address = ByteConv.byte2short(p, 4);
		if (p.length >= 7) function = p[6] & 0xFF;
		if (p.length >= 8) size = p[7] & 0x0F;
		// A live packet carries no date, so both times come from the clock, with date in seconds.
		if (!record) {
			copyValue(p, 8, p.length - 8);
			timestamp = System.currentTimeMillis();
			date = timestamp / 1000;
			return;
		}
		// The mask treats the four bytes as unsigned seconds, and timestamp is then the same
		// moment in milliseconds.
		if (p.length >= 12) date = ByteConv.byte2long(p, 8) & 0xFFFFFFFFL;
		timestamp = date * 1000;
		copyValue(p, 12, p.length - 12);
		// Bytes 26 to 31 follow the 14 value bytes at 12 to 25, so the extra block needs at least
		// 32 bytes.
		if (p.length >= 32) {
			enhanced = true;
			physAddress = ByteConv.byte2short(p, 26);
			srcType = p[28] & 0xFF;
			flags = p[29] & 0xFF;
			rcnt = p[30] & 0x07;
			id = p[31] & 0xFF;
		}
	}

	private void copyValue(byte[] p, int off, int len) {
		if (len > 0) System.arraycopy(p, off, value, 0, Math.min(len, value.length));
	}

	public int getAddress() {
		return address;
	}

	public long getDate() {
		return date;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getStatusFunction() {
		return function;
	}

	public int getSize() {
		return size;
	}

	public byte[] getValue() {
		return value.clone();
	}

	public int getId() {
		return id;
	}

	public boolean isEnhanced() {
		return enhanced;
	}

	public String getPhysAdrRepresentation(boolean verbose) {
		// For physAddress 0x1203 this gives "1.2.3", or "1.2.3 (0x1203)" when verbose.
		String s = ((physAddress >> 12) & 0xF) + "." + ((physAddress >> 8) & 0xF) + "." + (physAddress & 0xFF);
		return verbose ? s + String.format(" (0x%04x)", physAddress) : s;
	}

	public String getSrcTypeRepresentation(boolean verbose) {
		return verbose ? "type " + srcType : String.valueOf(srcType);
	}

	public boolean isRepeatition() {
		return (flags & 0x01) != 0;
	}

	public String getPriorityRepresentation(boolean verbose) {
		// Priority sits in bits 2 and 3 of flags, so flags 0x04 yields "normal", or "normal (1)"
		// when verbose.
		int priority = (flags >> 2) & 0x03;
		return verbose ? PRIORITY_NAMES[priority] + " (" + priority + ")" : PRIORITY_NAMES[priority];
	}

	public int getRcnt() {
		return rcnt;
	}

	public String getCompleteTypeString() {
		String s;
		switch (function) {
		case 0:
			s = "Read";
			break;
		case 2:
			s = "Write";
			break;
		case 6:
			s = "Write (extern)";
			break;
		default:
			s = "Function " + function;
		}
		// Size 0 adds nothing, while function 2 with size 5 gives "Write 1 byte".
		return size != 0 ? s + " " + SIZE_NAMES[size] : s;
	}
}
