/*
 * Encodes and decodes the KNX two-byte float: a sign bit, a four-bit exponent and an eleven-bit
 * mantissa in hundredths, where value = 0.01 × mantissa × 2^exponent. getData normalises the
 * magnitude by halving, saturates anything that does not fit and packs the bits; getValue reverses
 * this. The factor/offset overloads add a linear scale around the conversion. The range methods
 * clamp against MIN_VALUE and MAX_VALUE.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;

/**
 * EIS 5 (2 Byte Floating Point)
 * 
 */
public class DT_Eis5 extends DataType<Double>
{
    /**
     * Minimum Value
     */
    public final static double MIN_VALUE = -671088.64;
    /**
     * Maximum Value
     */
    public final static double MAX_VALUE = 670760.96;

    /**
     * Default constructor
     */
    public DT_Eis5()
    {
        super(DATATYPE_EIS5, "EIS 5 (2 Byte FP)");
    }

    @Override
    public Double getDoubleValue(Double value)
    {
        return value;
    }

    @Override
    public Double getDataValue(Double value)
    {
        return value;
    }

    @Override
    public Double getMaxValue()
    {
        // MAX_VALUE is mantissa 2047 at exponent 15, 0.01 × 2047 × 32768 = 670760.96; MIN_VALUE
        // uses magnitude 2048, the extra step of a two's-complement mantissa, −0.01 × 2048 × 32768
        // = −671088.64.
        return MAX_VALUE;
    }

    @Override
    public Double getMinValue()
    {
        return MIN_VALUE;
    }

    @Override
    public Double getValueInRange(Double value, double factor, double offset)
    {
        // Delegates to DataType with this type's representable limits.
        return super.getValueInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    @Override
    public boolean isInRange(Double value, double factor, double offset)
    {
        return super.isInRange(value, factor, offset, MIN_VALUE, MAX_VALUE);
    }

    @Override
    public Double getValueInThisRange(Double value, double min, double max)
    {
        // Caller bounds are first narrowed to the representable range, then the value is clamped;
        // e.g. min −1e9 and max 100 become MIN_VALUE and 100, so 150 returns 100.
        min = (MIN_VALUE < min) ? min : MIN_VALUE;
        max = (MAX_VALUE > max) ? max : MAX_VALUE;

        return (value < min) ? min : (value > max) ? max : value;
    }

    @Override
    public boolean isInThisRange(Double value, double min, double max)
    {
        // Same narrowing as getValueInThisRange; both bounds are inclusive.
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
    public byte[] getData(Double value)
    {
        byte[] res = new byte[2];
        int sign = 0;
        int exp = 0;
        int man = 0;
        // Works on the magnitude from here on; the sign goes to bit 7 at the end.
        if (value < 0)
        {
            sign = 1;
            value *= -1;
        }
        // Each halving raises the exponent, counted in man, until the magnitude fits: 20.48 for
        // negatives, because magnitude 2048 still fits eleven two's-complement bits, and 20.47 for
        // positives, whose top is 2047; e.g. 25.0 halves once to 12.5 with exponent 1.
        if (sign == 1)
        {
            // Negative Zahl
            while (value > 20.48 && man < 16)
            {
                value /= 2;
                man++;
            }
        }
        else
        {
            // Positive Zahl
            while (value > 20.47 && man < 16)
            {
                value /= 2;
                man++;
            }
        }
        // Sixteen halvings overflow the four-bit exponent, so the code saturates at 0x7FFF for
        // positives or 0xF800 for negatives; Infinity, as from a zero factor, stays Infinity when
        // halved and lands here.
        if (man > 15)
        {
            if (sign == 1)
            {
                // Negative Zahl
                res[0] = (byte)0xF8;
                res[1] = (byte)0x00;
            }
            else
            {
                // Positive Zahl
                res[0] = (byte)0x7F;
                res[1] = (byte)0xFF;
            }
        }
        else
        {
            int val = 0;
            // Negatives are stored as the eleven-bit two's complement of the hundredths: −1.0
            // gives (2047 − 100) + 1 = 1948 = 0x79C. NaN fails every comparison above and
            // Math.round(NaN) is 0, so NaN encodes as zero.
            if (sign == 1)
            {
                // Negative Zahl
                val = ((~(int)Math.round(value * 100) & 0x07FF) + 1);
            }
            else
            {
                // Positive Zahl
                val = (int)Math.round(value * 100);
            }
            // Byte 0 holds the sign in bit 7, the exponent in bits 6–3 and the top three mantissa
            // bits in bits 2–0; byte 1 holds the low eight bits. For 25.0, exponent 1 and mantissa
            // 1250 = 0x4E2 give 0x0C, 0xE2.
            res[0] = (byte)(sign << 7);
            res[0] |= (byte)((man & 0x0F) << 3);
            res[0] |= (byte)((val & 0x0700) >> 8);
            res[1] = (byte)(val & 0x00FF);
        }
        return res;
    }

    @Override
    public byte[] getData(Double value, double factor, double offset)
    {
        // Inverse of the scaled getValue: raw = (value − offset) / factor, e.g. factor 2 and
        // offset 10 turn 30 into 10 before encoding.
        return getData((value - offset) / factor);
    }

    @Override
    public Double getValue(byte[] data)
    {
        double result = 0;
        // Unpacks the fields laid out by getData; byte 1 is masked so its sign does not extend
        // into the upper bits.
        int sign = (data[0] & 0x80) >> 7;
        int exp = (data[0] & 0x78) >> 3;
        int man = ((data[0] & 0x07) << 8) | (data[1] & 0xFF);
        // Negative mantissas are two's complement: 0x79C gives (2047 − 1948) + 1 = 100, i.e.
        // −1.00; a raw 0 with the sign set gives 2048, the step used by MIN_VALUE.
        if (sign == 1)
        {
            // Negative Zahl
            man = (~man & 0x07FF) + 1;
        }

        // 0.01 × mantissa × 2^exponent; for 0x0C, 0xE2 that is 0.01 × 1250 × 2 = 25.0.
        result = 0.01 * man * Math.pow(2.0, exp);
        if (sign == 1)
            result *= -1;

        return result;
    }

    @Override
    public Double getValue(byte[] data, double factor, double offset)
    {
        // Applies the linear scale after decoding: raw × factor + offset.
        return getValue(data) * factor + offset;
    }

    @Override
    public String getValueAsString(Double value)
    {
        // Double.toString, so the text does not depend on the locale.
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
    public String formatValue(Double value, String pattern)
    {
        df.applyPattern(pattern);
        return df.format(value);
    }

    @Override
    public Double parseValue(String value) throws Exception
    {
        // Locale-independent; throws NumberFormatException on bad text.
        return Double.parseDouble(value);
    }

    @Override
    public Double parseValue(String value, String pattern) throws Exception
    {
        // DecimalFormat uses the default locale's symbols and reads the leading number, ignoring
        // any trailing text; it throws ParseException when no number starts the text.
        DecimalFormat nf = new DecimalFormat(pattern);
        return nf.parse(value).doubleValue();
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
        // Fixed values for the DataType Bmx accessors.
        return 6;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxIndex()
     */
    @Override
    public byte getBmxIndex()
    {
        return 5;
    }
}
