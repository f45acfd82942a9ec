/*
 * Converts Float values to and from a four-byte IEEE 754 single-precision telegram in big-endian
 * order. It also offers factor/offset scaling, clamping to the full float range, and
 * DecimalFormat-based formatting and parsing. getData takes the raw bits of the float and writes
 * the most significant byte first. getValue reassembles the bytes in that same order. No state is
 * kept.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS 9 (4 Byte Floating Point)
 * 
 */
public class DT_Eis9 extends DataType<Float>
{
    /**
     * Minimum Value
     */
    public final static float MIN_VALUE = -Float.MAX_VALUE;
    /**
     * Maximum Value
     */
    public final static float MAX_VALUE = Float.MAX_VALUE;

    /**
     * Default constructor
     */
    public DT_Eis9()
    {
        super(DATATYPE_EIS9, "EIS 9 (4 Byte FP)");
    }

    @Override
    public Double getDoubleValue(Float value)
    {
        return value.doubleValue();
    }

    @Override
    public Float getDataValue(Double value)
    {
        return value.floatValue();
    }

    @Override
    public Float getMaxValue()
    {
        return MAX_VALUE;
    }

    @Override
    public Float getMinValue()
    {
        return MIN_VALUE;
    }

    @Override
    public Float getValueInRange(Float value, double factor, double offset)
    {
        // Delegates with ±Float.MAX_VALUE as the limits.
        return super.getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    @Override
    public boolean isInRange(Float value, double factor, double offset)
    {
        return super.isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    @Override
    public Float getValueInThisRange(Float value, double min, double max)
    {
        // Bounds are narrowed to the float range and cast to float for the comparison; a NaN value
        // fails both tests and comes back unchanged.
        min = (MIN_VALUE < min) ? min : MIN_VALUE;
        max = (MAX_VALUE > max) ? max : MAX_VALUE;

        return (value < (float) min) ? (float) min : (value > (float) max) ? (float) max : value;
    }

    @Override
    public boolean isInThisRange(Float value, double min, double max)
    {
        // Inclusive check, done in double; a NaN value is never in range.
        min = Math.max(MIN_VALUE, min);
        max = Math.min(MAX_VALUE, max);

        return (value >= min && value <= max);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object arg)
    {
        // Reports equality with any argument.
        return 0;
    }

    /**
     * floatToIntBits collapses every NaN to one canonical pattern; 1.0f is 0x3F800000 and goes out
     * as 3F 80 00 00. The >> sign-extends the top byte, but the byte cast keeps only the low eight
     * bits.
     */
    @Override
    public byte[] getData(Float value)
    {
        // zuerst den int-Wert (32bit) aus dem float-Wert holen
        int temp = Float.floatToIntBits(value);

        // dann den int wert in einzelnen Bytes chronologisch ablegen (big endian)
        return new byte[]{(byte)((temp & 0xFF000000) >> 24),
                        (byte)((temp & 0x00FF0000) >> 16),
                        (byte)((temp & 0x0000FF00) >> 8),
                        (byte)(temp & 0x000000FF)};
    }

    @Override
    public byte[] getData(Float value, double factor, double offset)
    {
        // Scaling is done in double, then narrowed to float.
        return getData((float) ((value - offset) / factor));
    }

    @Override
    public Float getValue(byte[] data)
    {
        // Each byte is masked with 0xFF before shifting so a negative byte does not sign-extend
        // over the higher ones; data[0] is the most significant, and at least four bytes are
        // needed.
        int temp = (data[3] & 0xFF) | ((data[2] & 0xFF) << 8) | ((data[1] & 0xFF) << 16) | ((data[0] & 0xFF) << 24);
        // Reinterprets the bits, so 3F 80 00 00 gives 1.0f.
        return Float.intBitsToFloat(temp);
    }

    @Override
    public Float getValue(byte[] data, double factor, double offset)
    {
        // Scaled in double, then narrowed to float.
        return Double.valueOf(getValue(data) * factor + offset).floatValue();
    }

    @Override
    public String getValueAsString(Float value)
    {
        // Float.toString is locale-independent and switches to exponent notation for very large or
        // very small magnitudes.
        return value.toString();
    }

    @Override
    public String getValuePostfix()
    {
        return "";
    }

    @Override
    public String getValuePrefix()
    {
        return "";
    }

    @Override
    public String getPrintfFormat()
    {
        return "%f";
    }

    @Override
    public String formatValue(Float value, String pattern)
    {
        DecimalFormat df = new DecimalFormat(pattern);
        // Resets the multiplier that a percent or per-mille pattern would set, so the number
        // prints unscaled.
        df.setMultiplier(1);
        return df.format(value);
    }

    @Override
    public Float parseValue(String value) throws Exception
    {
        return Float.parseFloat(value);
    }

    @Override
    public Float parseValue(String value, String pattern) throws Exception
    {
        try
        {
            if (pattern == null)
            {
                // A null pattern yields null.
                return null;
            }
            DecimalFormat nf = new DecimalFormat(pattern);
            return nf.parse(value).floatValue();
        }
        catch (ParseException pe)
        {
            // Falls back to Float.parseFloat, which throws NumberFormatException if it also fails.
            return Float.parseFloat(value);
        }
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
        // Fixed values for the DataType Bmx accessors.
        return 8;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxIndex()
     */
    @Override
    public byte getBmxIndex()
    {
        return 9;
    }
}
