/*
 * Maps a percentage 0–100 onto one byte 0–255 and back, with linear factor/offset scaling, range
 * clamping, and percent-aware formatting and parsing. getData multiplies by 2.55 and rounds, and
 * getValue divides and rounds. The rounding error stays below half a percent, so every whole
 * percent from 0 to 100 survives a round trip. No state is kept.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * EIS 6 (1 Byte)
 * 
 */
public class DT_Eis6 extends DataType<Integer>
{
    /**
     * Minimum Value
     */
    public final static int MIN_VALUE = 0;
    /**
     * Maximum Value
     */
    public final static int MAX_VALUE = 100;

    /**
     * Default constructor
     */
    public DT_Eis6()
    {
        super(DATATYPE_EIS6, "EIS 6 (1 Byte)");
    }

    @Override
    public Double getDoubleValue(Integer value)
    {
        return value.doubleValue();
    }

    @Override
    public Integer getDataValue(Double value)
    {
        return value.intValue();
    }

    @Override
    public Integer getMaxValue()
    {
        return MAX_VALUE;
    }

    @Override
    public Integer getMinValue()
    {
        return MIN_VALUE;
    }

    @Override
    public Integer getValueInRange(Integer value, double factor, double offset)
    {
        return super.getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    @Override
    public boolean isInRange(Integer value, double factor, double offset)
    {
        return super.isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    @Override
    public Integer getValueInThisRange(Integer value, double min, double max)
    {
        // Caller bounds are narrowed to 0–100, then cast to int, which truncates fractions: a min
        // of 10.7 clamps from below at 10.
        min = (MIN_VALUE < min) ? min : MIN_VALUE;
        max = (MAX_VALUE > max) ? max : MAX_VALUE;

        return (value < (int) min) ? (int) min : (value > (int) max) ? (int) max : value;
    }

    @Override
    public boolean isInThisRange(Integer value, double min, double max)
    {
        // Inclusive check against the narrowed double bounds, without truncation.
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

    @Override
    public byte[] getData(Integer value)
    {
        // Maps 0–100 to 0–255, e.g. 50 → 127.5 → 128; the byte cast keeps only the low eight bits,
        // so the input is expected within MIN_VALUE..MAX_VALUE.
        return new byte[]{(byte)Math.round(value * 2.55)};
    }

    @Override
    public byte[] getData(Integer value, double factor, double offset)
    {
        // (int) truncates toward zero before scaling: value 55, offset 5 and factor 2 give 25.
        return getData((int) ((value - offset) / factor));
    }

    @Override
    public Integer getValue(byte[] data)
    {
        // Unsigned byte divided by 2.55 and rounded: 128 → 50.2 → 50, and 255 → 100.
        return (int) Math.round((data[0] & 0xFF) / 2.55);
    }

    @Override
    public Integer getValue(byte[] data, double factor, double offset)
    {
        // The scaled result is truncated toward zero by intValue.
        return Double.valueOf(getValue(data) * factor + offset).intValue();
    }

    @Override
    public String getValueAsString(Integer value)
    {
        return value.toString();
    }

    @Override
    public String getValuePostfix()
    {
        // Unit shown after the value.
        return "%";
    }

    @Override
    public String getValuePrefix()
    {
        return "";
    }

    @Override
    public String getPrintfFormat()
    {
        return "%d";
    }

    @Override
    public String formatValue(Integer value, String pattern)
    {
        DecimalFormat df = new DecimalFormat(pattern);
        // A '%' in the pattern makes DecimalFormat multiply by 100; resetting the multiplier
        // prints 50 with pattern 0% as 50% rather than 5000%.
        df.setMultiplier(1);
        return df.format(value);
    }

    @Override
    public Integer parseValue(String value) throws Exception
    {
        return Integer.parseInt(value);
    }

    @Override
    public Integer parseValue(String value, String pattern) throws Exception
    {
        try
        {
            // A null pattern yields null rather than a number.
            if (pattern == null)
            {
                return null;
            }
            DecimalFormat nf = new DecimalFormat(pattern);
            // intValue truncates any fraction digits.
            return nf.parse(value).intValue();
        }
        catch (ParseException pe)
        {
            // Falls back to a plain parse, which throws NumberFormatException if it fails too.
            return Integer.parseInt(value);
        }
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
        // Fixed values for the DataType Bmx accessors.
        return 5;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxIndex()
     */
    @Override
    public byte getBmxIndex()
    {
        return 4;
    }
}
