/*
 * Converts unsigned 32-bit values between Long and a 4-byte big-endian array, and clamps, checks,
 * formats and parses them within MIN_VALUE..MAX_VALUE. Scaled reads compute raw * m + b and scaled
 * writes compute (value - b) / m, each truncated toward zero, around the plain byte conversion.
 * Range helpers either pass this type's bounds to the base class along with a factor and offset,
 * or intersect those bounds with explicit limits.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis11u extends DataType<Long> {
    
    public static final long MIN_VALUE = 0;
    /**
     * 2^32 - 1, the largest value four unsigned bytes can hold.
     */
    public static final long MAX_VALUE = 4294967295L;
    
    public DT_Eis11u() {
        super(DATATYPE_EIS11u, "EIS 11u (4 Byte unsigned Value)");
    }
    
    protected DT_Eis11u(int typeIndex, String title) {
        super(typeIndex, title);
    }
    
    @Override
    public Double getDoubleValue(Long value) {
        return value.doubleValue();
    }
    
    @Override
    public Long getDataValue(Double value) {
        return value.longValue();
    }
    
    @Override
    public Long getMaxValue() {
        return MAX_VALUE;
    }
    
    @Override
    public Long getMinValue() {
        return MIN_VALUE;
    }
    
    @Override
    public Long getValueInRange(Long value, double factor, double offset) {
        return super.getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
    @Override
    public boolean isInRange(Long value, double factor, double offset) {
        return super.isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    /**
     * Clamps to the intersection of [MIN_VALUE, MAX_VALUE] and [min, max], and the cast truncates
     * the limits. With min 10.9 and max 1000, a value of 5 becomes 10 and a value of 5000 becomes
     * 1000.
     */
    @Override
    public Long getValueInThisRange(Long value, double min, double max) {
        long minValue = (long) ((MIN_VALUE < min) ? min : MIN_VALUE);
        long maxValue = (long) ((MAX_VALUE > max) ? max : MAX_VALUE);
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }
    
    @Override
    public boolean isInThisRange(Long value, double min, double max) {
        return value >= Math.max(MIN_VALUE, min) && value <= Math.min(MAX_VALUE, max);
    }
    
    @Override
    public int compareTo(Object o) {
        return 0;
    }
    
    /**
     * Writes the most significant byte first, so 0x12345678 gives 12 34 56 78; the masks drop any
     * bits above the lowest 32.
     */
    @Override
    public byte[] getData(Long value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value & 0xff000000L) >> 24);
        bytes[1] = (byte) ((value & 0x00ff0000L) >> 16);
        bytes[2] = (byte) ((value & 0x0000ff00L) >> 8);
        bytes[3] = (byte) ((value & 0x000000ffL));
        return bytes;
    }
    
    /**
     * Inverts the read scaling before encoding: with m 2 and b 10, a value of 20 is sent as raw 5.
     */
    @Override
    public byte[] getData(Long value, double m, double b) {
        return getData((long) ((value - b) / m));
    }
    
    /**
     * Each byte is masked with 0xff before shifting so a negative Java byte does not sign-extend;
     * FF FF FF FF reads as 4294967295, not -1. At least four bytes are required.
     */
    @Override
    public Long getValue(byte[] data) {
        return ((long) (data[3] & 0xff) | ((long) (data[2] & 0xff) << 8) | ((long) (data[1] & 0xff) << 16) | ((long) (data[0] & 0xff) << 24));
    }
    
    /**
     * With m 2 and b 10, raw 5 reads as 20; fractional results are truncated toward zero.
     */
    @Override
    public Long getValue(byte[] data, double m, double b) {
        return Double.valueOf(getValue(data) * m + b).longValue();
    }
    
    @Override
    public String getValueAsString(Long value) {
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
     * The multiplier is reset to 1 after construction so a percent or per-mille pattern does not
     * scale the value.
     */
    @Override
    public String formatValue(Long value, String format) {
        DecimalFormat formatter = new DecimalFormat(format);
        formatter.setMultiplier(1);
        return formatter.format(value);
    }
    
    @Override
    public Long parseValue(String string) throws Exception {
        return Long.parseLong(string);
    }
    
    /**
     * A null format yields null. If the pattern cannot parse the text, Long.parseLong is tried
     * instead, and it throws NumberFormatException for non-integer text. A fractional match such
     * as "12.7" is truncated to 12.
     */
    @Override
    public Long parseValue(String string, String format) throws Exception {
        try {
            if (format == null) {
                return null;
            }
            DecimalFormat formatter = new DecimalFormat(format);
            return formatter.parse(string).longValue();
        } catch (ParseException e) {
            return Long.parseLong(string);
        }
    }
    
    @Override
    public int getBmxDataWidth() {
        return 8;
    }
    
    @Override
    public byte getBmxIndex() {
        return 10;
    }
}
