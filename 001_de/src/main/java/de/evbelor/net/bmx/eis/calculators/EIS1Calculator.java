/*
 * Encodes a single bit: an Integer becomes a one-byte array holding only its lowest bit, and
 * decoding reads that bit back.
 */
package de.evbelor.net.bmx.eis.calculators;

public class EIS1Calculator extends AbstractEISCalculator {

	
	@Override
	public byte[] getBytesForValue(double value) {
		return getBytesForValue(new Integer((int) value));
	}

	@Override
	public byte[] getBytesForValue(Object value) {
		if (value instanceof Integer) {
			// Masking keeps only the lowest bit, so 2 encodes as 0 and 3 as 1.
			int value2 = ((Integer) value).intValue() & 0x01;
			byte[] bytes = new byte[1];
			bytes[0] = (byte) value2;
			return bytes;
		}
		throw new IllegalArgumentException("Value must be a Integer-Object for EIS 1");
	}

	@Override
	public Object getValueForBytes(byte[] data) {
		// An empty array throws ArrayIndexOutOfBoundsException here; any higher bits in the first
		// byte are ignored.
		int value = data[0] & 0x01;
		return new Integer(value);
	}

	@Override
	public String getStringForValue(Object value) {
		if (value instanceof Integer) {
			return ((Integer) value).toString();
		}
		throw new IllegalArgumentException("Value must be a Integer-Object for EIS 1");
	}

	@Override
	public Object getValueForString(String value) {
		return new Integer(value);
	}
	
}
