/*
 * Converts time-of-day values between java.util.Calendar and a three-byte telegram of hour, minute
 * and second, and formats and parses them as text. getData and getValue do the byte conversion.
 * getDoubleValue and getDataValue map a Calendar to epoch milliseconds and back. The limit,
 * scaling and range hooks of DataType are switched off or pass values through unchanged, and no
 * state is kept between calls.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * EIS 3 (3 Byte Time)
 * 
 */
public class DT_Eis3 extends DataType<Calendar>
{
    /**
     * Default constructor
     */
    public DT_Eis3()
    {
        super(DATATYPE_EIS3, "EIS 3 (3 Byte Time)");
    }

    @Override
    public Double getDoubleValue(Calendar value)
    {
        // Epoch milliseconds of the whole instant, so the date and time zone count too;
        // getDataValue turns the number back into a calendar in the default time zone.
        return new Double(value.getTimeInMillis());
    }

    @Override
    public Calendar getDataValue(Double value)
    {
        Calendar result = new GregorianCalendar();
        // longValue drops any fraction of a millisecond.
        result.setTimeInMillis(value.longValue());
        return result;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getMinEnabled()
     */
    @Override
    public boolean getMinEnabled()
    {
        // Min, max, offset and factor are all disabled here, and both limit getters return null,
        // so no bounds exist for this type.
        return false;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getMaxEnabled()
     */
    @Override
    public boolean getMaxEnabled()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getOffsetEnabled()
     */
    @Override
    public boolean getOffsetEnabled()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getFactorEnabled()
     */
    @Override
    public boolean getFactorEnabled()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getMaxValue()
     */
    @Override
    public Calendar getMaxValue()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getMinValue()
     */
    @Override
    public Calendar getMinValue()
    {
        return null;
    }

    @Override
    public Calendar getValueInRange(Calendar value, double factor, double offset)
    {
        // No scaling or clamping applies: the same object comes back for any factor, offset, min
        // or max.
        return value;
    }

    @Override
    public Calendar getValueInThisRange(Calendar value, double min, double max)
    {
        return value;
    }
    
    @Override
    public boolean isInRange(Calendar value, double factor, double offset)
    {
        // Every time value counts as in range, whatever the arguments.
        return true;
    }

    @Override
    public boolean isInThisRange(Calendar value, double min, double max)
    {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Object arg)
    {
        // Reports equality with any argument.
        return 0;
    }

    @Override
    public byte[] getData(Calendar value)
    {
        byte[] res = new byte[3];
        // Hours 0–23 fit in the low five bits, so the top three bits of byte 0 stay zero; e.g.
        // 13:05:42 gives the bytes 13, 5, 42.
        res[0] = (byte)value.get(Calendar.HOUR_OF_DAY);
        res[1] = (byte)value.get(Calendar.MINUTE);
        res[2] = (byte)value.get(Calendar.SECOND);
        return res;
    }

    @Override
    public byte[] getData(Calendar value, double min, double max)
    {
        // min and max are ignored; the result equals getData(value).
        return getData(value);
    }

    @Override
    public Calendar getValue(byte[] data)
    {
        // The date fields come from all-zero constructor arguments, so only hour, minute and
        // second carry meaning in the result.
        Calendar result = new GregorianCalendar(0, 0, 0, 0, 0, 0);
        // Masking with 0x1F keeps only the low five bits of byte 0 and drops its top three; minute
        // and second are read as unsigned bytes, and data needs at least three entries.
        result.set(Calendar.HOUR_OF_DAY, data[0] & 0x1F);
        result.set(Calendar.MINUTE, data[1] & 0xFF);
        result.set(Calendar.SECOND, data[2] & 0xFF);
        return result;
    }

    @Override
    public Calendar getValue(byte[] data, double min, double max)
    {
        return getValue(data);
    }

    @Override
    public String getValueAsString(Calendar value)
    {
        // Uses the short time style of the default locale, so the text depends on the JVM locale
        // and need not match getPrintfFormat.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(value.getTime());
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
        // Three zero-padded two-digit fields, e.g. 7, 5 and 9 give 07:05:09.
        return "%02d:%02d:%02d";
    }

    @Override
    public String formatValue(Calendar value, String pattern)
    {
        // pattern uses SimpleDateFormat syntax with the default locale.
        return new SimpleDateFormat(pattern).format(value.getTime());
    }

    @Override
    public Calendar parseValue(String value) throws Exception
    {
        // With no pattern, SimpleDateFormat expects the default locale's combined date and time
        // form; parse throws ParseException when no text matches.
        Date parsedDate = new SimpleDateFormat().parse(value);
        Calendar result = new GregorianCalendar();
        result.setTime(parsedDate);
        return result;
    }

    @Override
    public Calendar parseValue(String value, String pattern) throws Exception
    {
        // Fields missing from the pattern take SimpleDateFormat's defaults, so a time-only pattern
        // yields that time on the epoch day.
        Date parsedDate = new SimpleDateFormat(pattern).parse(value);
        Calendar result = new GregorianCalendar();
        result.setTime(parsedDate);
        return result;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
        // Fixed values for the DataType Bmx accessors; width 7 is shared with the date type, while
        // index 7 belongs to this type alone.
        return 7;
    }

    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxIndex()
     */
    @Override
    public byte getBmxIndex()
    {
        return 7;
    }

}
