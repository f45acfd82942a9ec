/*
 * Returns true if the text parses as an int; otherwise NumberFormatException propagates instead of
 * false being returned.
 */
package de.evbelor.utils.eis.converters;

public class Eis11 {
	public static final String desc = "EIS 11 (32 bit integer)";
    public static boolean valid(String value){
    	boolean ok = false;
		Integer.parseInt(value);
		ok = true;
		return ok;
    }
}
