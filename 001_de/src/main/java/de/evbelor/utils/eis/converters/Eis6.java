/*
 * Checks that text is an integer from 0 to 100 inclusive, so 100 passes and 101 fails.
 */
package de.evbelor.utils.eis.converters;

public class Eis6 {
    public static final String desc = "EIS 6 (1 byte 0-100%)";
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 100;

    public static boolean valid(String value){
    	boolean ok = false;
    	// Non-integer text such as "50%" throws NumberFormatException.
    	int value1 = Integer.parseInt(value);
		if(value1 >= MIN_VALUE && value1 <= MAX_VALUE) {	ok = true; }
		return ok;
    }
}
