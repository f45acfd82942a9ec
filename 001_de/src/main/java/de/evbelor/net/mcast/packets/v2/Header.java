/*
 * Represents the 22-byte datagram header as named properties. It is parsed from received bytes or
 * built with defaults by getInstance, and getBytes writes the same layout back.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.DataContainer;
import de.evbelor.net.mcast.utils.MCastTools;

public class Header extends DataContainer {

	public Header(byte[] data, int pos) {
		// Layout: magic at 0, version at 1, command at 2, MAC at 6 to 11, type at 12, IP at 14 to
		// 17, netmask at 18 to 21; bytes 4 and 5 are neither read nor written.
		setProperty("hMagic", data[0+pos]);
		setProperty("hVersion", data[1+pos]);
		setProperty("hCommand", MCastTools.getShort(data, pos+2));
		setProperty("hMac", MCastTools.getBytes(data, pos+6, 6));
		setProperty("hType", MCastTools.getShort(data, pos+12));
		setProperty("hIP", MCastTools.getBytes(data, pos+14, 4));
		setProperty("hNetmask", MCastTools.getBytes(data, pos+18, 4));
	}

	public Header() {

	}

	/**
	 * EpDatagram's factories pass the system id as hType.
	 */
	public static Header getInstance(short hCommand, short hType) {

		Header result = new Header();
		result.setProperty("hMagic", (byte)0x0003);
		result.setProperty("hVersion", (byte)0x0002);
		result.setProperty("hCommand", hCommand);
		result.setProperty("hMac", new byte[] {0,0,0,0,0,0});
		result.setProperty("hType", hType);
		// The loopback IP and zero MAC and netmask are placeholders for outgoing headers.
		result.setProperty("hIP", new byte[] {127,0,0,1});
		result.setProperty("hNetmask", new byte[] {0,0,0,0});
		return result;
	}

	public byte[] getBytes() {
		byte[] result = new byte[22];
		result[0]= getPropertyByte("hMagic");
		result[1]= getPropertyByte("hVersion");
		MCastTools.setShort(getPropertyShort("hCommand"), result, 2);
		MCastTools.setBytes(getPropertyByteArray("hMac"), result, 6, 6);
		MCastTools.setShort(getPropertyShort("hType"), result, 12);
		MCastTools.setBytes(getPropertyByteArray("hIP"), result, 14, 4);
		MCastTools.setBytes(getPropertyByteArray("hNetmask"), result, 18, 4);
		return result;
		
	}
	
}
