/*
 * Static helpers that read and write little-endian numbers and zero-terminated strings at given
 * offsets in byte arrays, plus hex dumping and numbered placeholder substitution. The integer
 * writers put the least significant byte at the offset, and the matching getters reassemble it in
 * that order, so a value written at an offset reads back unchanged. No method checks bounds, so an
 * offset too close to the array end throws ArrayIndexOutOfBoundsException.
 */
package de.evbelor.net.mcast.utils;

public class MCastTools {

    public static String getString(final byte [] data, final int offset, final int length) {
        StringBuffer value = new StringBuffer(MCastGlobals.BMX_MAX_SYSNAME_LENGTH);

        for (int j = 0; j < length; ++j) {
            // Stops at the first zero byte, so a zero-padded field yields only its text; otherwise
            // length bytes are read.
            if(data[offset + j] == 0) // Terminate at NULL
            {
                break;
            }
            value.append(((char) (data[offset + j] & 0xFF)));
        }
        return value.toString();
    }

    public static int getInt(final byte [] data, final int offset){
        // Least significant byte first: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513; a top byte of
        // 0x80 or more yields a negative int.
        return (((data[offset +3] & 0xFF) << 24) + ((data[offset +2] & 0xFF) << 16) + ((data[offset +1] & 0xFF)<<8) + (data[offset] & 0xFF));
    }

    public static short getShort(final byte [] data, final int offset){
        // E.g. {0x34, 0x12} gives 0x1234 = 4660; the cast keeps bit 15 as the sign.
        return (short) (((data[offset +1] & 0xFF) << 8) + ((data[offset] & 0xFF)));
    }

    public static long getLong(final byte [] data, final int offset){
        // Each byte is widened to long before shifting, because an int shifted by 56 would only
        // move by 24.
        return (((long)(data[offset+7] & 0xff) << 56) |
                ((long)(data[offset+6] & 0xff) << 48) |
                ((long)(data[offset+5] & 0xff) << 40) |
                ((long)(data[offset+4] & 0xff) << 32) |
                ((long)(data[offset+3] & 0xff) << 24) |
                ((long)(data[offset+2] & 0xff) << 16) |
                ((long)(data[offset+1] & 0xff) <<  8) |
                ((long)(data[offset  ] & 0xff)));
    }

    public static double getDouble(final byte [] data, final int offset){
        return Double.longBitsToDouble(getLong(data, offset));
    }

    public static byte [] getBytes(final byte [] data, final int offset, final int length){
        byte[] byteData = new byte[length];
        System.arraycopy(data, offset, byteData, 0, length);
        return byteData;
    }

    public static void setString(final String data, final byte [] value, final int offset, final int length){
        if(data.length() > length){
            System.err.println("String is too long, will be cut off at index " + length);
        }
        byte [] dataValue = data.getBytes();
        // getBytes uses the platform default charset, so at most length bytes are copied even if a
        // character takes several bytes.
        for(int j = 0; j < dataValue.length && j < length; j++){
            value[offset + j] = dataValue[j];
        }
        // A zero terminator is written only when space remains; a string filling the field exactly
        // relies on the reader stopping at length.
        if(dataValue.length < length){
            value[dataValue.length +offset] = 0;
        }
    }

    public static void setInt(final int data, final byte [] value, final int offset){
        value[offset] = (byte) (data & 0xFF);
        value[offset + 1] = (byte) ((data & 0xFF00) >> 8);
        value[offset + 2] = (byte) ((data & 0xFF0000) >> 16);
        value[offset + 3] = (byte) ((data & 0xFF000000) >> 24);
    }

    public static void setShort(final short data, final byte [] value, final int offset){
        value[offset] = (byte) (data & 0xFF);
        value[offset + 1] = (byte) ((data & 0xFF00) >> 8);
    }

    public static void setLong(final long data, final byte [] value, final int offset){
        value[offset] = (byte) (data & 0xFF);
        value[offset + 1] = (byte) ((data & 0xFF00) >> 8);
        value[offset + 2] = (byte) ((data & 0xFF0000) >> 16);
        value[offset + 3] = (byte) ((data & 0xFF000000) >> 24);
        value[offset + 4] = (byte) ((data >> 32) & 0xFF);
        value[offset + 5] = (byte) ((data >> 40) & 0xFF);
        value[offset + 6] = (byte) ((data >> 48) & 0xFF);
        value[offset + 7] = (byte) ((data >> 56) & 0xFF);
    }

    // not implemented, leaves the array unchanged
    public static void setDouble(final double data, final byte [] value, final int offset){
    }

    public static void setBytes(final byte [] data, final byte [] value, final int offset, final int length){
        System.arraycopy(data, 0, value, offset, length);
    }

    public static String dumpBytes(byte [] data, String separator){
        StringBuffer dump = new StringBuffer();
        for(int i = 0; i < data.length; i++){
            if(i != 0){
                dump.append(separator);
            }
            // Adding 256 always yields three hex digits, e.g. 0x0A gives 266, "10a", then "0a"
            // after dropping the first digit.
            String value = Integer.toHexString(256 + (data[i] & 0xFF)).substring(1);

            dump.append(value.length() < 2 ? "0" + value : value);
        }
        return dump.toString();
    }

    /**
     * replace parameters like {1} with string parameters
     * @param base basic string
     * @param objects objects to replace in string
     * @return string with replaced parameters
     */

    public static String setParametersIntoString(String base, String [] objects){

        // Placeholders are 1-based, so objects[0] replaces every "{1}"; a replacement that
        // contains a later placeholder such as "{2}" is substituted again on the following pass.
        for(int i=0; i < objects.length; i++){
            base = base.replace("{" + (i+1) + "}", objects[i]);
        }

        return base;
    }

}
