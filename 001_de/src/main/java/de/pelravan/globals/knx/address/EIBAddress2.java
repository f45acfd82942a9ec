/*
 * Represents a group address as one 16-bit number and shares one instance per value through a
 * cache. Every factory ends in the int lookup, which rejects 0 and values above 65535. The
 * two-part and three-part forms pack main into bits 11 to 15 and the rest below them, and the text
 * parser picks the form from the number of slash-separated parts. Text output follows the global
 * level setting in EIBAddressFormat.
 */
package de.pelravan.globals.knx.address;

public final class EIBAddress2 implements Comparable<EIBAddress2> {

	private static final EIBAddress2[] cache = new EIBAddress2[65536];

	private final int address;

	private EIBAddress2(int address) {
		this.address = address;
	}

	/**
	 * Synchronized so that concurrent callers get the same cached instance for a value.
	 */
	public static synchronized EIBAddress2 getAddress(int address) {
		if (address < 1 || address > 65535) return null;
		if (cache[address] == null) cache[address] = new EIBAddress2(address);
		return cache[address];
	}

	public static EIBAddress2 getAddress(int main, int sub) {
		if (main < 0 || main > 31 || sub < 0 || sub > 2047) return null;
		return getAddress((main << 11) | sub);
	}

	public static EIBAddress2 getAddress(int main, int middle, int sub) {
		if (main < 0 || main > 31 || middle < 0 || middle > 7 || sub < 0 || sub > 255) return null;
		// For 1/2/3, 1<<11 is 2048 and 2<<8 is 512, so adding 3 gives 2563.
		return getAddress((main << 11) | (middle << 8) | sub);
	}

	public static EIBAddress2 getAddress(String text) {
		if (text == null) return null;
		// The -1 limit keeps trailing empty parts, so "1/2/" has three parts and then fails
		// parsing.
		String[] parts = text.trim().split("/", -1);
		try {
			if (parts.length == 2) {
				return getAddress(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			}
			if (parts.length == 3) {
				return getAddress(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	public static int getValidAddress(String text) {
		EIBAddress2 a = getAddress(text);
		return a == null ? -1 : a.getIntAddress();
	}

	public static String getStrAddress(int address) {
		if (EIBAddressFormat.is2Layer()) {
			return ((address >> 11) & 0x1F) + "/" + (address & 0x7FF);
		}
		return ((address >> 11) & 0x1F) + "/" + ((address >> 8) & 0x07) + "/" + (address & 0xFF);
	}

	public int getIntAddress() {
		return address;
	}

	public String getStrAddress() {
		return getStrAddress(getIntAddress());
	}

	public int getMain() {
		return (address >> 11) & 0x1F;
	}

	public int getMiddle() {
		return (address >> 8) & 0x07;
	}

	public int getSub2() {
		return address & 0x7FF;
	}

	public int getSub3() {
		return address & 0xFF;
	}

	public int compareTo(EIBAddress2 o) {
		return Integer.compare(getIntAddress(), o.getIntAddress());
	}

	public String toString() {
		return getStrAddress();
	}
}
