/*
 * Checks that text is an integer from 0 to 3; other integers give false and non-integers throw.
 */
package de.evbelor.utils.eis.converters;

public class Eis8 {

	public static final String desc = "EIS 8 (priority)";

    public static boolean valid(String value){
    	boolean ok = false;
    	int value1 = Integer.parseInt(value);
		if(value1 >= 0 && value1 <= 3) {	ok = true; }
		return ok;
    }

}
