package de.evbelor.utils.eis.converters;

public class Eis3 {
	public static final String desc = "EIS 3 (3 byte time: ddd hh:mm:ss)";
    public static boolean valid(String value){
		return value != null && value.matches("(?i)((Mon|Tue|Wed|Thu|Fri|Sat|Sun|[0-7]) )?([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]");
    }
}
