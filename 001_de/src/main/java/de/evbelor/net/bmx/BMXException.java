package de.evbelor.net.bmx;

/**
 * <p>
 * This class extends the default Exception class and can be called manually by
 * any method, that detects any miss behavior.
 * 
 * 
 */
public class BMXException extends Exception {
	public BMXException(String message) {
		super(message);
	}
}
