/*
 * Accepts only the empty string; a null value throws from length().
 */
package de.evbelor.utils.eis.converters;

public class Eis0 {
	public static final String desc = "PLAIN (x byte hex)";
    public static boolean valid(String value){
    	boolean ok = false;
		if(value.length()==0) {	ok = true; }
		return ok;
    }

}
