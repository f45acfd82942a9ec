/*
 * Uses java.net.URL construction as the test: text whose protocol the runtime recognises passes,
 * and malformed text returns false instead of throwing.
 */
package de.evbelor.utils.eis.converters;

import java.net.MalformedURLException;
import java.net.URL;

public class EisURL {
	public static final String desc = "URL";
	
	public static boolean valid(String value) {
		try {
		   new URL(value);
		   return true;
		} catch (MalformedURLException e) {
		   return false;
		}
	}
}
