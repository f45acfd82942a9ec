/*
 * Checks that text parses as an int in the signed 16-bit range, so 40000 gives false and "abc"
 * throws NumberFormatException.
 */
package de.evbelor.utils.eis.converters;

public class Eis10 {
	public static final String desc = "EIS 10 (16 bit integer)";
    public static boolean valid(String value) throws NumberFormatException {
    	boolean ok = true;
    	int value1 = Integer.parseInt(value);
    	if(value1 > 32767 || value1 < -32768)
    		ok = false;
		return ok;
    }

}
