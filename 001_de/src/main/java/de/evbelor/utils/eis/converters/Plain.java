/*
 * Returns true only for the empty string; null throws from length().
 */
package de.evbelor.utils.eis.converters;

public class Plain {
    public static boolean valid(String value){
    	boolean ok = false;
		if(value.length()==0) {	ok = true; }
		return ok;
    }
}
