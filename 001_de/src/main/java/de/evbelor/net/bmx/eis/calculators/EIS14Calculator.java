/*
 * Converts between Integer values, their decimal strings and byte arrays, with EISGenerator doing
 * the byte encoding and decoding.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

public class EIS14Calculator extends AbstractEISCalculator {

	
	@Override
	public byte[] getBytesForValue(double value) {
		// The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3 before encoding.
		return getBytesForValue(new Integer((int) value));
	}

	@Override
	public byte[] getBytesForValue(Object value) {
		if (value instanceof Integer) {
			int value2 =  ((Integer) value).intValue();
			return EISGenerator.eis14ToByte(value2, true);
		}
		throw new IllegalArgumentException("Value must be a Integer-Object for EIS 6");
	}

	@Override
	public Object getValueForBytes(byte[] data) {
		int value = EISGenerator.byteToEis14(data);
		return new Integer(value);
	}

	@Override
	public String getStringForValue(Object value) {
		if (value instanceof Integer) {
			return ((Integer) value).toString();
		}
		throw new IllegalArgumentException("Value must be a Integer-Object for EIS 6");
	}

	@Override
	public Object getValueForString(String value) {
		// Non-numeric or empty text makes the Integer constructor throw NumberFormatException.
		return new Integer(value);
	}

}
