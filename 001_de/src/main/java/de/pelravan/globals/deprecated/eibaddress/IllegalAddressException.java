/*
 * Checked exception carrying a message for an address string that fails validation.
 */
package de.pelravan.globals.deprecated.eibaddress;

public class IllegalAddressException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalAddressException(String message) {
		super(message);
	}
}
