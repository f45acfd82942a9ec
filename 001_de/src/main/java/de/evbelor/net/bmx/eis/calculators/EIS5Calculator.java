/*
 * Converts between Double values, their decimal strings and byte arrays, with EISGenerator doing
 * the byte-level encoding and decoding.
 */
package de.evbelor.net.bmx.eis.calculators;

import de.evbelor.net.bmx.eis.EISGenerator;

public class EIS5Calculator extends AbstractEISCalculator {

	
	@Override
	public byte[] getBytesForValue(double value) {
		// Boxing lets both overloads share the type check in the Object version.
		return getBytesForValue(new Double(value));
	}

	@Override
	public byte[] getBytesForValue(Object value) {
		if (value instanceof Double) {
			double value2 =  ((Double) value).doubleValue();
			return EISGenerator.eis5ToByte(value2);
		}
		throw new IllegalArgumentException("Value must be a Double-Object for EIS 5");
	}

	@Override
	public Object getValueForBytes(byte[] data) {
		double value = EISGenerator.byteToEis5(data);
		return new Double(value);
	}

	@Override
	public String getStringForValue(Object value) {
		if (value instanceof Double) {
			return ((Double) value).toString();
		}
		throw new IllegalArgumentException("Value must be a Integer-Object for EIS 5");
	}

	@Override
	public Object getValueForString(String value) {
		// Parsing follows Double's rules, so text like "1e3" or "NaN" is accepted and malformed
		// text throws NumberFormatException.
		return new Double(value);
	}

}
