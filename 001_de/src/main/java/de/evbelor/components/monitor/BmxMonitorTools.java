/*
 * Shared helpers for showing telegram data in a monitor table: column header names, a table of
 * data-width labels, and functions that render raw bytes as printable text or as lowercase
 * two-digit hex.
 */
package de.evbelor.components.monitor;

public class BmxMonitorTools {
	
	
	
	public final static String COLUMN_TIME = "Time";
	public final static String COLUMN_PHYSADDR = "PhysAddr";
	public final static String COLUMN_ADDR = "Addr";
	public final static String COLUMN_VALUE = "Value";
	public final static String COLUMN_DATATYPE = "Datatype";
	public final static String COLUMN_DATA = "Data";
	public final static String COLUMN_DATAWIDTH = "DataWidth";
	public final static String COLUMN_MAINGROUP = "MainGroup";
	public final static String COLUMN_MIDDLEGROUP = "MiddleGroup";
	public final static String COLUMN_SUBGROUP = "SubGroup";
	public final static String COLUMN_FUNCTION = "Function";
	public final static String COLUMN_SRCTYPE = "SrcType";
	public final static String COLUMN_BUSREPEAT = "BusRepeat";
	public final static String COLUMN_BUSPRIORITY = "BusPriority";
	public final static String COLUMN_RTCNT = "RtCnt";
	public final static String COLUMN_SYSTEMID = "SystemId";
	
	/**
	 * Index-aligned with dataVisible, 16 entries each: entry i labels a width, and dataVisible[i]
	 * gives how many bytes to show for it, e.g. index 6 "2 byte" shows 2, while the bit widths 1
	 * to 4 still show one byte.
	 */
	public final static String[] data = {"No Data", "1 bit", "2 bit", "3 bit", "4 bit",
		"1 byte", "2 byte", "3 byte", "4 byte", "5 byte",
		"6 byte", "7 byte", "8 byte", "10 byte", "12 byte", "14 byte"};
	
	public final static int[] dataVisible = {0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14};
	
	public static String convertToHexString(byte b) {
		
		// A negative byte is sign-extended here, so -128 yields "ffffff80"; the trim below keeps
		// the last two digits, "80".
		String ret = Integer.toHexString((int)b);
		
        // Pads single digits, e.g. 5 becomes "05".
        while (ret.length() < 2) {
            ret = "0" + ret;
        }
        while (ret.length() > 2) {
            ret = ret.substring(ret.length() - 2, ret.length());
        }

        return ret;
	}
	
	public static String getAsString(byte[] value){
		
		StringBuffer buf = new StringBuffer();
		
		// Bytes 32 and above map to their character; control codes and negative bytes become '.'.
		for (byte b : value){
			char c = '.';
			if (b>31 && b<128) c = (char)b;
			buf.append(c);
		}
		
		
		return buf.toString();
	}
	
	/**
	 * visible must not exceed data.length. Each byte gets a trailing space, e.g. {0x0A, -1} with
	 * visible 2 gives "0a ff ".
	 */
	public static String getAsHex(byte[] data, int visible){
		
		StringBuffer buffer = new StringBuffer();
		
		for (int ii = 0; ii<visible;ii++){
			buffer.append(BmxMonitorTools.convertToHexString(data[ii]));
			buffer.append(" ");
		}
		
		return buffer.toString();
	}
	
}
