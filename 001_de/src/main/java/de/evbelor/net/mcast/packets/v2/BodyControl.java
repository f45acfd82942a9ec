/*
 * Control body of a version byte, a type byte and a 16-bit action. The public constructor parses
 * these from received data. getInstance builds one for sending, and only its anonymous subclass
 * serializes the fields.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastTools;

public class BodyControl extends EpDatagramBody {
	
	/**
	 * Used only by the anonymous subclass in getInstance.
	 */
	private BodyControl() {

	}
	
	public BodyControl(byte[] data, int j) {
			setProperty("controlVersion", data[j]);
			setProperty("controlType", data[j+1]);
			setProperty("controlAction", MCastTools.getShort(data, j+2));
	}

	@Override
	public String getDescription() {
		return null;
	}

	public static BodyControl getInstance(byte controlType, short controlAction) {
		BodyControl result = new BodyControl() {
			@Override
			public byte[] getBytes() {
				// Four bytes in the layout the parsing constructor reads: version, type, then the
				// action at offset 2.
				byte[] result = new byte[4];
				result[0] = getPropertyByte("controlVersion");
				result[1] = getPropertyByte("controlType");
				MCastTools.setShort(getPropertyShort("controlAction"), result, 2);				
				return result;
			}
		};
		// Outgoing control bodies always carry version 1.
		result.setProperty("controlVersion",(byte)0x01);
		result.setProperty("controlType", controlType);
		result.setProperty("controlAction", controlAction);
		return result;
	}
	
	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public int getLength() {
		return 192;
	}

}
