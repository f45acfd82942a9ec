/*
 * Gives every calculator string-to-bytes and bytes-to-string conversion by chaining the subclass's
 * value parsing and byte encoding.
 */
package de.evbelor.net.bmx.eis.calculators;

public abstract class AbstractEISCalculator implements EISCalculator {

	@Override
	public byte[] getBytesForString(String value) {
		return getBytesForValue(getValueForString(value));
	}

	@Override
	public String getStringForBytes(byte[] data) {
		return getStringForValue(getValueForBytes(data));
	}

}
