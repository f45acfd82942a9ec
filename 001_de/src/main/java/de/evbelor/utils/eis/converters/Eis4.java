package de.evbelor.utils.eis.converters;

import java.time.DateTimeException;
import java.time.LocalDate;

public class Eis4 {
	public static final String desc = "EIS 4 (3 byte date: dd.mm.yyyy)";
    public static boolean valid(String value){
    	if (value == null || !value.matches("[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}"))
    		return false;
    	int year = Integer.parseInt(value.substring(6));
    	try {
			LocalDate.of(year, Integer.parseInt(value.substring(3, 5)), Integer.parseInt(value.substring(0, 2)));
		} catch (DateTimeException e) {
			return false;
		}
		return year >= 1990 && year <= 2089;
    }
}
