/*
 * Treats a value of unrecognised type as plain text of at most MAX_DATA_LENGTH characters, carried
 * as one byte per character. getData cuts the text to that cap and narrows each char to its low
 * byte. getValue rebuilds the text from those bytes. Min, max and format are switched off, and the
 * factor, offset and packing arguments are ignored.
 */
package de.pelravan.globals.knx.datatype;

public class DT_Unknown extends DataType<String>
{

	public static final int MAX_DATA_LENGTH = 15;

	public DT_Unknown() {
		super(DATATYPE_UNKNOWN, "Unknown");
	}

	/**
	 * Any parse failure, including a null argument, gives NaN rather than an exception.
	 */
	public Double getDoubleValue(String val) {
		try {
			return Double.parseDouble(val);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	public String getDataValue(Double val) {
		return val.toString();
	}

	public boolean getMinEnabled() {
		return false;
	}

	public boolean getMaxEnabled() {
		return false;
	}

	public boolean getFormatEnabled() {
		return false;
	}

	public String getMaxValue() {
		return "";
	}

	public String getMinValue() {
		return "";
	}

	/**
	 * Range here means length only: the text is cut to MAX_DATA_LENGTH, and factor and offset play
	 * no part.
	 */
	public String getValueInRange(String value, double factor, double offset) {
		return value.substring(0, Math.min(value.length(), MAX_DATA_LENGTH));
	}

	/**
	 * Pads with spaces up to min, then cuts to the smaller of max and MAX_DATA_LENGTH. Example:
	 * "ab" with min 4 and max 3 becomes "ab  " and is then cut to "ab ".
	 */
	public String getValueInThisRange(String value, double min, double max) {
		for (int i = value.length(); i < min; i++) value += " ";
		return value.substring(0, (int) Math.min(value.length(), Math.min(max, MAX_DATA_LENGTH)));
	}

	public boolean isInRange(String value, double factor, double offset) {
		return value.length() <= MAX_DATA_LENGTH;
	}

	public boolean isInThisRange(String value, double min, double max) {
		return value.length() >= min && value.length() <= max;
	}

	public int compareTo(Object o) {
		return 0;
	}

	public byte[] getData(String value) {
		byte[] data = new byte[Math.min(value.length(), MAX_DATA_LENGTH)];
		// The cast keeps only the low 8 bits, so a char above 0xFF does not read back as itself.
		for (int i=0; i<data.length; i++) data[i] = (byte) value.charAt(i);
		return data;
	}

	public byte[] getData(String value, double packingWidth, double min) {
		return this.getData(value);
	}

	public String getValue(byte[] data) {
		StringBuffer ret = new StringBuffer();
		// Every zero byte is skipped, wherever it sits, so zero-padded data reads back without the
		// padding.
		for (byte b : data) if ((b & 0xFF) != 0) ret.append((char) (b & 0xFF));
		return ret.toString();
	}

	public String getValue(byte[] data, double packingWidth, double min) {
		return getValue(data);
	}

	public String getValueAsString(String value) {
		return value;
	}

	public String getValuePostfix() {
		return "";
	}

	public String getValuePrefix() {
		return "";
	}

	public String formatValue(String value, String formatPattern) {
		return value;
	}

	public String parseValue(String value) throws Exception {
		return value;
	}

	public String parseValue(String value, String format) throws Exception {
		return value;
	}

	public int getBmxDataWidth() {
		return MAX_DATA_LENGTH;
	}

}
