/*
 * Limits the parent four-byte type to the signed 32-bit range, carried in Long values, and reads
 * frames back as signed.
 */
package de.pelravan.globals.knx.datatype.eis;

public class DT_Eis11s extends DT_Eis11u {
    
    /**
     * Static constants hide the parent's, so the bound-using methods below are redeclared to use
     * this signed range.
     */
    public static final long MIN_VALUE = Integer.MIN_VALUE;
    public static final long MAX_VALUE = Integer.MAX_VALUE;
    
    public DT_Eis11s() {
        super(DATATYPE_EIS11s, "EIS 11s (4 Byte signed Value)");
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
        return getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
    @Override
    public boolean isInRange(Long value, double factor, double offset) {
        return isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
    @Override
    public Long getValueInThisRange(Long value, double min, double max) {
        // Caller bounds beyond the int range are ignored.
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
    public Long getValue(byte[] data) {
        // intValue keeps the low 32 bits, and widening back to long sign-extends bit 31, so a
        // reading of 4294967295 becomes -1.
        return (long) super.getValue(data).intValue();
    }
}
