/*
 * Checks that text parses as a double between MIN_VALUE and MAX_VALUE inclusive.
 */
package de.evbelor.utils.eis.converters;

public class Eis5 {
	public static final String desc = "EIS 5 (2 byte float)";
	public static final double MIN_VALUE = -671088.64d;
	public static final double MAX_VALUE = 670760.96d;
    public static boolean valid(String value){
    	boolean ok = false;
    	double value1 = Double.parseDouble(value);
		// A parsed NaN fails both comparisons, so "NaN" gives false, and infinities fall outside
		// the range too.
		if((value1 >= MIN_VALUE) && (value1 <= MAX_VALUE) ) {	ok = true; }
		return ok;
    }
}
