/*
 * Accepts any value, returning true without inspecting it, even null.
 */
package de.evbelor.utils.eis.converters;

public class Eis15 {
	public static final String desc = "EIS 15 (String)";
    public static boolean valid(String value){
    	boolean ok = true;
		return ok;
    }
}
