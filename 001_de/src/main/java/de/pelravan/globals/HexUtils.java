package de.pelravan.globals;

import java.text.DecimalFormat;

public class HexUtils
{
	/* HEX OUTPUT */
	final static String HEXES = "0123456789abcdef";

	/**
	 * Get a byte-array as a HEX String
	 * @param rawBytes
	 *            The byte-Array containing the bytes
	 * @param start
	 *            The start position
	 * @param len
	 *            The number of bytes to return
	 * @return a list of hex-values
	 */
	public static String getString(final byte[] rawBytes, final int start, final int len)
	{
		StringBuffer output = new StringBuffer();
		DecimalFormat df = new DecimalFormat("00");
		for (int i = 0; i < len; i++)
		{
			String b = Integer.toHexString((rawBytes[start + i] & 0xFF));
			if (b.length() == 1)
				output.append("0" + b);
			else
				output.append(b);
		}
		return output.toString();
	}

	/**
	 * Get a byte-array as a HEX String
	 * @param rawBytes The byte-array to get the string from
	 * @return A string-representation of the byte-array
	 */
	public static String getString(final byte[] rawBytes)
	{
		return getString(rawBytes, 0, rawBytes.length);
	}
	

	public static int getInt(String str)
	{
		if (str.startsWith("0x"))
			str = str.substring(2);
		
		int ret = 0;
		for (int i=0; i<str.length(); i++)
		{
			int chr = charToByte(str.charAt(i));
			ret += chr << (str.length()-1-i)*4;
		}
		
		return ret;
	}
	
	public static byte charToByte(final char chr)
	{
		if (chr-'0' >=0 && chr-'0' <= 9)
			return (byte) (chr-'0');
		switch (chr)
		{
			case 'A':
			case 'a':
				return 0xa;
		
			case 'B':
			case 'b':
				return 0xb;
		
			case 'C':
			case 'c':
				return 0xc;

			case 'D':
			case 'd':
				return 0xd;

			case 'E':
			case 'e':
				return 0xe;

			case 'F':
			case 'f':
				return 0xf;
		}
		return 0x0;
	}

	public static char[] byteToChar(byte b)
	{
		char[] ret = new char[2];
		byte byt1 = (byte) (((b)&0xF0)>>4);
		byte byt2 = (byte) ((b)&0xF);

		if (byt1 < 10)
			ret[0] = (char) ((byt1) + '0');
		else
			ret[0] = (char) ((byte) (byt1-10) + (byte) 'a');

		if (byt2 < 10)
			ret[1] = (char) ((byt2) + '0');
		else
			ret[1] = (char) ((byte) (byt2-10) + (byte) 'a');
					
		return ret;
	}
	
	/**
	 * Insert a HEX String into a byte-array
	 * @param val the HEX string, optionally prefixed with "0x"
	 * @param size the size of the resulting byte-array
	 * @return a byte-array containing the HEX string
	 */
	public static byte[] getBytes(String val, int size)
	{
		return getBytes(val, new byte[size]);
	}

	public static byte[] getBytes(String val, byte[] ret)
	{
		val = val.trim();
		if (val.startsWith("0x"))
			val= val.substring(2);
		
		for (int pos=0; pos<Math.floor(val.length() / 2); pos++)
		{
			if (pos < ret.length)
			{
				ret[pos] = (byte) (charToByte((val.charAt(pos*2)))<<4);
				ret[pos] |= charToByte(val.charAt(pos*2+1));
			}
		}
		
		return ret;
	}

	/**
	 * Insert a long-value into a byte-array (least significant byte first)
	 * @param val the value to insert
	 * @param size the size of the resulting byte-array
	 * @return a byte-array containing the value
	 */
	public static byte[] getBytes(Long val, int size)
	{
		return getBytes(val, new byte[size]);
	}

	public static byte[] getBytes(Long val, byte[] ret)
	{
		for (int pos=0; pos<8 && pos<ret.length; pos++)
		{
			ret[pos] = (byte) ((val&(0xffl<<(pos*8)))>>(pos*8));
		}
		return ret;
	}

	static public String bytesToHex(byte[] bytes)
    {
        StringBuffer ret = new StringBuffer();

        for(byte b : bytes)
        {
            String app = Integer.toString(b & 0xFF, 16);
            if(app.length() == 1) ret.append("0");
            ret.append( app );
        }
        return ret.toString();
    }

	static public byte[] hexToBytes(String str)
    {
        if(str.length() % 2 != 0) return null;

        byte[] ret = new byte[str.length() / 2];

        for(int i = 0; i < ret.length; i++)
        {
            byte b1 = charToByte(str.charAt(2 * i));
            byte b2 = charToByte(str.charAt(2 * i + 1));
            
            ret[i] = (byte) ((b1 << 4) | b2);
        }

        return ret;
    }

    public static String getHex( byte [] raw )
    {
        if ( raw == null )
        {
            return null;
        }
        final StringBuilder hex = new StringBuilder( 2 * raw.length );
        for ( final byte b : raw )
        {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }    
}
