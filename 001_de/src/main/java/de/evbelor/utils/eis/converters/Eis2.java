/*
 * Checks that text is an integer from 0 to 15, the values four bits can hold; non-integers throw.
 */
package de.evbelor.utils.eis.converters;

public class Eis2 {
	public static final String desc = "EIS 2 (4 bit Dimming)";
    public static boolean valid(String value){
    	boolean ok = false;
    	int value1 = Integer.parseInt(value);
		if(value1 >= 0 && value1 <= 15) {	ok = true; }
		return ok;
    }
}
