/*
 * Callback that receives the address object after it has stored a new telegram.
 */
package de.pelravan.globals.knx.address;

public interface EIBAddressListener2 {

	void addressUpdated(EIBAddressObject2 source);
}
