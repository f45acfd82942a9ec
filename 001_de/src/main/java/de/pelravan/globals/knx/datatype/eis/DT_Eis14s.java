/*
 * Converts signed 8-bit values between Integer and a one-byte array, and clamps, checks, formats
 * and parses them within -128..127. Scaled reads compute raw * m + b and scaled writes compute
 * (value - b) / m, truncating toward zero around the plain byte conversion. Range checks either
 * hand this type's bounds to the base class with a factor and offset, or intersect them with
 * caller limits.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis14s extends DataType<Integer> {
    
    public static final int MIN_VALUE = -128;
    public static final int MAX_VALUE = 127;
    
    public DT_Eis14s() {
        super(DATATYPE_EIS14s, "EIS 14s (1 Byte signed)");
    }
    
    protected DT_Eis14s(int typeIndex, String title) {
        super(typeIndex, title);
    }
    
    @Override
    public Double getDoubleValue(Integer value) {
        return value.doubleValue();
    }
    
    @Override
    public Integer getDataValue(Double value) {
        return value.intValue();
    }
    
    @Override
    public Integer getMaxValue() {
        return MAX_VALUE;
    }
    
    @Override
    public Integer getMinValue() {
        return MIN_VALUE;
    }
    
    @Override
    public Integer getValueInRange(Integer value, double factor, double offset) {
        return super.getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
    @Override
    public boolean isInRange(Integer value, double factor, double offset) {
        return super.isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
    /**
     * Clamps to the intersection of [-128, 127] and [min, max], with the limits truncated by the
     * int cast. With min 0 and max 50, -20 becomes 0 and 90 becomes 50.
     */
    @Override
    public Integer getValueInThisRange(Integer value, double min, double max) {
        int minValue = (int) ((MIN_VALUE < min) ? min : MIN_VALUE);
        int maxValue = (int) ((MAX_VALUE > max) ? max : MAX_VALUE);
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }
    
    @Override
    public boolean isInThisRange(Integer value, double min, double max) {
        return value >= Math.max(MIN_VALUE, min) && value <= Math.min(MAX_VALUE, max);
    }
    
    @Override
    public int compareTo(Object o) {
        return 0;
    }
    
    /**
     * byteValue keeps the low 8 bits in two's complement, so -1 becomes 0xFF. A value outside the
     * range wraps: 200 is sent as 0xC8.
     */
    @Override
    public byte[] getData(Integer value) {
        byte[] bytes = new byte[1];
        bytes[0] = value.byteValue();
        return bytes;
    }
    
    /**
     * With m 0.5 and b 0, a value of 10 is sent as raw 20.
     */
    @Override
    public byte[] getData(Integer value, double m, double b) {
        return getData((int) ((value - b) / m));
    }
    
    /**
     * The byte-to-int conversion sign-extends, so 0xFF reads as -1 and 0xC8 reads as -56. Only the
     * first byte is read.
     */
    @Override
    public Integer getValue(byte[] data) {
        return (int) data[0];
    }
    
    /**
     * Raw -4 with m 0.5 and b 1 reads as -1; fractions are truncated toward zero.
     */
    @Override
    public Integer getValue(byte[] data, double m, double b) {
        return Double.valueOf(getValue(data) * m + b).intValue();
    }
    
    @Override
    public String getValueAsString(Integer value) {
        return value.toString();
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
        return "%d";
    }
    
    /**
     * The multiplier is reset to 1 so percent and per-mille patterns do not multiply the value.
     */
    @Override
    public String formatValue(Integer value, String format) {
        DecimalFormat formatter = new DecimalFormat(format);
        formatter.setMultiplier(1);
        return formatter.format(value);
    }
    
    @Override
    public Integer parseValue(String string) throws Exception {
        return Integer.parseInt(string);
    }
    
    /**
     * A null format yields null. On ParseException, Integer.parseInt is tried, which throws
     * NumberFormatException unless the text is a plain integer. A match like "3.9" is truncated to
     * 3.
     */
    @Override
    public Integer parseValue(String string, String format) throws Exception {
        try {
            if (format == null) {
                return null;
            }
            DecimalFormat formatter = new DecimalFormat(format);
            return formatter.parse(string).intValue();
        } catch (ParseException e) {
            return Integer.parseInt(string);
        }
    }
    
    @Override
    public int getBmxDataWidth() {
        return 5;
    }
    
    @Override
    public byte getBmxIndex() {
        return 11;
    }
}
