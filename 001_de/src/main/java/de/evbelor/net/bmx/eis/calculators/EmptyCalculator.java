/*
 * Acts as a no-op converter: every encoding returns an empty byte array and every decoding returns
 * an empty string or plain Object, whatever the argument.
 */
package de.evbelor.net.bmx.eis.calculators;

public class EmptyCalculator extends AbstractEISCalculator {

	@Override
	public byte[] getBytesForValue(double value) {
		return new byte[0];
	}

	@Override
	public byte[] getBytesForValue(Object value) {
		return new byte[0];
	}

	@Override
	public Object getValueForBytes(byte[] data) {
		return new String();
	}

	@Override
	public String getStringForValue(Object value) {
		return new String();
	}

	@Override
	public Object getValueForString(String value) {
		return new Object();
	}

}
