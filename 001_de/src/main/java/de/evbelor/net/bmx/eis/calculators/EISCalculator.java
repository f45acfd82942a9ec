/*
 * Declares conversions among three forms of one datapoint value (raw bytes, a typed Java object
 * and its string) in both directions.
 */
package de.evbelor.net.bmx.eis.calculators;

public interface EISCalculator {
	public Object getValueForBytes(byte[] data);
	public byte[] getBytesForValue(Object value);
	public byte[] getBytesForValue(double value);
	public String getStringForValue(Object value);
	public Object getValueForString(String value);
	public String getStringForBytes(byte[] data);
	public byte[] getBytesForString(String value);
}
