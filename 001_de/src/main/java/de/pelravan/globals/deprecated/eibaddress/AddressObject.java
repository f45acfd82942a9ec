/*
 * Checks an address list before wrapping it. Each non-empty token separated by commas, semicolons
 * or whitespace must parse, and at most five are allowed, or IllegalAddressException is thrown.
 */
package de.pelravan.globals.deprecated.eibaddress;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressObject2;

@Deprecated
public class AddressObject {

	private final EIBAddressObject2 addressObject;

	public AddressObject(String addresses) throws IllegalAddressException {
		int tokens = 0;
		if (addresses != null) {
			for (String token : addresses.trim().split("[,;\\s]+")) {
				if (token.isEmpty()) continue;
				if (EIBAddress2.getAddress(token) == null) throw new IllegalAddressException("Invalid address: " + token);
				tokens++;
			}
		}
		// Duplicates count here, so "1/2/3, 1/2/3" counts as two tokens even though only one
		// address is kept.
		if (tokens > 5) throw new IllegalAddressException("More than 5 addresses: " + addresses);
		addressObject = new EIBAddressObject2(addresses);
	}

	public String getAddressString() {
		return addressObject.getAddressObjectAsString();
	}
}
