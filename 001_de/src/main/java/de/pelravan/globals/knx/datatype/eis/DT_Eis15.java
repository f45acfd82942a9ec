/*
 * Converts text of up to 14 bytes between a String and a byte array, encoding and decoding with
 * the shared static CODEPAGE charset, which starts as CP1250. Scaling factor and offset are
 * accepted but ignored by every method here. Range operations work on character length instead,
 * truncating to MAX_DATA_LENGTH or caller limits and padding with spaces. Decoding stops at the
 * first zero byte, and min, max and format settings report themselves as disabled.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.nio.charset.Charset;

public class DT_Eis15 extends DataType<String> {
    
    public static final String DEFAULT_CODEPAGE = "CP1250";
    public static final int MAX_DATA_LENGTH = 14;
    /**
     * This field is public, static and not final, so replacing it changes encoding and decoding
     * for every instance at once.
     */
    public static Charset CODEPAGE = Charset.forName(DEFAULT_CODEPAGE);
    
    public DT_Eis15() {
        super(DATATYPE_EIS15, "EIS 15 (14 Byte Text)");
    }
    
    /**
     * Any text that does not parse as a double, null included, gives NaN instead of an exception.
     */
    @Override
    public Double getDoubleValue(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return Double.NaN;
        }
    }
    
    @Override
    public String getDataValue(Double value) {
        return value.toString();
    }
    
    @Override
    public boolean getMinEnabled() {
        return false;
    }
    
    @Override
    public boolean getMaxEnabled() {
        return false;
    }
    
    @Override
    public boolean getFormatEnabled() {
        return false;
    }
    
    @Override
    public String getMaxValue() {
        return "";
    }
    
    @Override
    public String getMinValue() {
        return "";
    }
    
    /**
     * Factor and offset are ignored, so a 16-character string is cut to its first 14 characters.
     */
    @Override
    public String getValueInRange(String value, double factor, double offset) {
        return value.substring(0, Math.min(value.length(), MAX_DATA_LENGTH));
    }
    
    /**
     * The cap is the smaller of maxLength and MAX_DATA_LENGTH, applied after padding: "AB" with
     * limits 4 and 10 becomes "AB" followed by two spaces.
     */
    @Override
    public String getValueInThisRange(String value, double minLength, double maxLength) {
        // pad with spaces up to the minimum length
        while (value.length() < minLength) {
            value += " ";
        }
        return value.substring(0, (int) Math.min(value.length(), Math.min(maxLength, MAX_DATA_LENGTH)));
    }
    
    /**
     * Counts characters, not encoded bytes.
     */
    @Override
    public boolean isInRange(String value, double factor, double offset) {
        return value.length() <= MAX_DATA_LENGTH;
    }
    
    /**
     * Only the caller's limits are checked here; MAX_DATA_LENGTH is not applied.
     */
    @Override
    public boolean isInThisRange(String value, double minLength, double maxLength) {
        return (value.length() >= minLength) && (value.length() <= maxLength);
    }
    
    @Override
    public int compareTo(Object o) {
        return 0;
    }
    
    /**
     * The array length is the character count capped at 14. Encoded bytes beyond that length are
     * dropped, and if the encoding yields fewer bytes, the remaining slots stay zero. For example,
     * "Hello" gives 5 bytes.
     */
    @Override
    public byte[] getData(String value) {
        byte[] data = new byte[Math.min(value.length(), MAX_DATA_LENGTH)];
        byte[] temp = value.getBytes(CODEPAGE);
        System.arraycopy(temp, 0, data, 0, Math.min(temp.length, data.length));
        return data;
    }
    
    @Override
    public byte[] getData(String value, double m, double b) {
        return getData(value);
    }
    
    /**
     * An array with no zero byte is decoded in full; an empty array gives an empty string.
     */
    @Override
    public String getValue(byte[] data) {
        // text ends at the first zero byte
        int i = 0;
        while (i < data.length) {
            if (data[i] == 0) {
                break;
            }
            i++;
        }
        return new String(data, 0, i, CODEPAGE);
    }
    
    @Override
    public String getValue(byte[] data, double m, double b) {
        return getValue(data);
    }
    
    @Override
    public String getValueAsString(String value) {
        return value;
    }
    
    @Override
    public String getValuePostfix() {
        return "";
    }
    
    @Override
    public String getValuePrefix() {
        return "";
    }
    
    @Override
    public String getPrintfFormat() {
        return "%s";
    }
    
    @Override
    public String formatValue(String value, String format) {
        return value;
    }
    
    @Override
    public String parseValue(String string) throws Exception {
        return string;
    }
    
    @Override
    public String parseValue(String string, String format) throws Exception {
        return string;
    }
    
    @Override
    public int getBmxDataWidth() {
        return 15;
    }
    
    @Override
    public byte getBmxIndex() {
        return 12;
    }
}
