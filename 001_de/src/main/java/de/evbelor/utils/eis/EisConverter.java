/*
 * Maps EIS codes to converter classes that are loaded by name through reflection. The constructor
 * resolves the class names into the classes map. getDescription reads a class's static desc field,
 * and isValid calls its static valid(String) method by reflection. Both return a fallback instead
 * of throwing when the code or the member is missing.
 */
package de.evbelor.utils.eis;

import java.lang.reflect.Method;
import java.util.HashMap;

public class EisConverter {
	public static final int EIS0 = 0;
	public static final int EIS1 = 1;
	public static final int EIS2 = 2;
	public static final int EIS3 = 3;
	public static final int EIS4 = 4;
	public static final int EIS5 = 5;
	public static final int EIS6 = 6;
	public static final int EIS8 = 8;
	public static final int EIS9 = 9;
	public static final int EIS10 = 10;
	public static final int EIS11 = 11;
	public static final int EIS12 = 12;
	public static final int EIS13 = 13;
	public static final int EIS14 = 14;
	public static final int EIS15 = 15;
	/**
	 * The codes double as indexes into converters, so EIS14s and EISURL take positions 16 and 17,
	 * after EIS15.
	 */
	public static final int EIS14s = 16;
	public static final int EISURL = 17;

	/**
	 * Position i holds the class name for code i. Codes 7, 12, 13 and 15 have no class name here
	 * and are never loaded.
	 */
	private static final String[] converters = new String[] {
		"de.evbelor.utils.eis.converters.Plain",
		"de.evbelor.utils.eis.converters.Eis1",
		"de.evbelor.utils.eis.converters.Eis2",
		"de.evbelor.utils.eis.converters.Eis3",
		"de.evbelor.utils.eis.converters.Eis4",
		"de.evbelor.utils.eis.converters.Eis5",
		"de.evbelor.utils.eis.converters.Eis6",
		"",
		"de.evbelor.utils.eis.converters.Eis8",
		"de.evbelor.utils.eis.converters.Eis9",
		"de.evbelor.utils.eis.converters.Eis10",
		"de.evbelor.utils.eis.converters.Eis11",
		"",
		"",
		"de.evbelor.utils.eis.converters.Eis14",
		"",
		"de.evbelor.utils.eis.converters.Eis14s",
		"de.evbelor.utils.eis.converters.EisURL"};

	private HashMap<Integer,Class> classes = new HashMap<Integer, Class>();
	private HashMap<Integer,Method> valid = new HashMap<Integer, Method>();

    public EisConverter() {
        // All loads share one try block, so a failed load skips every later code, and those codes
        // stay absent from the map.
        try {
			classes.put(EIS0, Class.forName(converters[EIS0]));
			classes.put(EIS1, Class.forName(converters[EIS1]));
			classes.put(EIS2, Class.forName(converters[EIS2]));
			classes.put(EIS3, Class.forName(converters[EIS3]));
			classes.put(EIS4, Class.forName(converters[EIS4]));
			classes.put(EIS5, Class.forName(converters[EIS5]));
			classes.put(EIS6, Class.forName(converters[EIS6]));
			classes.put(EIS8, Class.forName(converters[EIS8]));
			classes.put(EIS9, Class.forName(converters[EIS9]));
			classes.put(EIS10, Class.forName(converters[EIS10]));
			classes.put(EIS11, Class.forName(converters[EIS11]));
			classes.put(EIS14, Class.forName(converters[EIS14]));
			classes.put(EIS14s, Class.forName(converters[EIS14s]));
			classes.put(EISURL, Class.forName(converters[EISURL]));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

    public String getDescription(int eis) {
    	// Returned when the code was never loaded, because get then yields null and the resulting
    	// exception is caught, or when the class has no static desc.
    	String ret = "-NO DESCRIPTION FOR EIS "+eis+"-";
    	try {
			ret = classes.get(eis).getField("desc").get(null).toString();
		} catch (Exception e) {
		}
		return ret;
    }

    public boolean isValid(int eis, String value) {
    	boolean ok = false;
    	try {
			// The argument to invoke is null because valid is static. Any failure yields false and
			// a message. This includes an unknown code, a missing method, or a parse error thrown
			// inside valid and wrapped by invoke. For example, isValid(EIS1, "abc") returns false.
			ok = (Boolean) classes.get(eis).getMethod("valid", String.class).invoke(null, value);
		} catch (Exception e) {
			System.err.println("Error parsing "+ value + " as "+getDescription(eis));
		}
		return ok;
    }
}
