/*
 * Holds one or more group addresses, which the superclass parses from a string, and caps how many
 * it accepts according to a type code. The description comes from an ESFData catalogue, looked up
 * by those addresses.
 */
package de.pelravan.globals.esf;

import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressObject2;

public class ESFAddressObject extends EIBAddressObject2 {

	private int type;
	private ESFData esfData;
	
	public ESFAddressObject(ESFData esfData, int type, String address) throws IllegalAddressException {
		super(address);
		this.type = type;
		this.esfData = esfData;
	}
		
	/**
	 * Returns the title of the first held address found in the catalogue, checking in index order,
	 * or "" when none matches.
	 */
	public String getDescription() {
		ESFElement ele;
		String desc = "";
		for(int i = 0;i<getAddressCount();i++)
			if((ele=esfData.getElementByAddress(getAddress(i).getIntAddress()))!=null) {
				desc = ele.getTitle();
				break;
			}
		return desc;
	}

	@Override
	public void addAddress(EIBAddress2 address) {
		if(getAddressCount()<getMaxSize())
			super.addAddress(address);
	}
	
	public int getMaxSize() {
		// Type 0 allows five addresses and any other type allows one; once the cap is reached,
		// addAddress drops further addresses without an error.
		if(type==0) return 5; else return 1;
	}
}
