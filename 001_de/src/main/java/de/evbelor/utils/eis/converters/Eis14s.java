/*
 * Checks that text is an integer from -128 to 127 inclusive, so 128 gives false.
 */
package de.evbelor.utils.eis.converters;

public class Eis14s {
    public static final String desc = "EIS 14s (1 byte -128 - +127)";
    public static final int MIN_VALUE = -128;
    public static final int MAX_VALUE = 127;
    
    public static boolean valid(String value) {
        // Non-integer text makes parseInt throw NumberFormatException, which reaches the caller.
        int value1 = Integer.parseInt(value);
        return (value1 >= MIN_VALUE && value1 <= MAX_VALUE);
    }
}
