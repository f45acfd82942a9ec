/*
 * Checks that text is an integer from 0 to 255 inclusive, so 256 or -1 give false.
 */
package de.evbelor.utils.eis.converters;

public class Eis14 {
    public static final String desc = "EIS 14u (1 byte 0-255)";
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 255;
    
    public static boolean valid(String value) {
        // Non-integer text throws NumberFormatException instead of returning false.
        int value1 = Integer.parseInt(value);
        return (value1 >= MIN_VALUE && value1 <= MAX_VALUE);
    }
    
}
