/*
 * Narrows the unsigned two-byte type to the signed range -32768..32767. It reuses the parent's
 * frame encoding and sign-extends frames when reading them back.
 */
package de.pelravan.globals.knx.datatype.eis;

public class DT_Eis10s extends DT_Eis10u {
    
    /**
     * Static fields are not overridden, so the bound-using methods below are redeclared to refer
     * to these constants instead of the parent's.
     */
    public static final int MIN_VALUE = -32768;
    public static final int MAX_VALUE = 32767;
    
    public DT_Eis10s() {
        super(DATATYPE_EIS10s, "EIS 10s (2 Byte signed)");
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
        return getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
    @Override
    public boolean isInRange(Integer value, double factor, double offset) {
        return isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }
    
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
    public Integer getValue(byte[] data) {
        // Casting the unsigned reading to short sign-extends bit 15: bytes 0xFF 0xFE read as 65534
        // in the parent and as -2 here.
        return (int) (short) super.getValue(data).intValue();
    }
}
