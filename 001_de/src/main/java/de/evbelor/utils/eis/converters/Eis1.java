/*
 * Accepts only strings that parse to 0 or 1; a non-numeric string throws NumberFormatException.
 */
package de.evbelor.utils.eis.converters;

public class Eis1 {
	public static final String desc = "EIS 1 (1 bit)";
    public static boolean valid(String value){
    	boolean ok = false;
    	int value1 = Integer.parseInt(value);
		if(value1 == 0 || value1 == 1) {	ok = true; }
		return ok;
    }
}
