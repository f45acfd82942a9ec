/*
 * Accepts any text Float.parseFloat can read except NaN, so "Infinity" passes, while unparsable
 * text throws NumberFormatException.
 */
package de.evbelor.utils.eis.converters;

public class Eis9 {
	public static final String desc = "EIS 9 (32 bit float)";

    public static boolean valid(String value){
    	boolean ok = false;
    	float fvalue = Float.parseFloat(value);
		if(Float.isNaN(fvalue)) {
			ok = false;
		} else {
			ok = true;
		}
		return ok;
    }


}
