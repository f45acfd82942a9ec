/*
 * Decodes the fixed header at the start of a received datagram's buffer and keeps the sender
 * address. The constructor does all the parsing at once, and the getters then return the stored
 * values. dumpBytes turns a byte array such as the MAC into dash-separated hex.
 */
package de.evbelor.net.mcast.packets.v1;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class DatagramHeader {
	private int 	magic;
	private int 	version;
	private int		command;
	private int		flags;
	private byte[]	macAddress = new byte[6];
	private InetAddress inetAddress;
	
	public DatagramHeader(DatagramPacket datagram) {
		inetAddress = datagram.getAddress();
		// getData returns the whole buffer, so fields are read from index 0 whatever the packet's
		// offset; it needs at least 12 bytes.
		byte[] data = datagram.getData();
		magic       = (int)data[0]&0xff;
		version     = (int)data[1]&0xff;
		// Little-endian 16-bit value: data[2]=0x01 and data[3]=0x02 give 0x0201, which is 513.
		// Flags at 4 and 5 are read the same way.
		command     = (((int)data[3]&0xff) <<  8) +
						((int)data[2]&0xff);
		flags       = (((int)data[5]&0xff) <<  8) +
						((int)data[4]&0xff);
		System.arraycopy(data, 6, macAddress, 0, 6);
	}
	
	public int getVersion() {
		return version;
	}
	public int getCommand() {
		return command;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}


	public byte[] getMacAddress() {
		return macAddress;
	}

	public String getMacAddressAsString() {
		return dumpBytes(macAddress);
	}

	
	
	public static String dumpBytes(byte[] data) {
		StringBuffer result = new StringBuffer();
		for(int i=0;i<data.length;i++) {
			if(i!= 0)
				result.append("-");
			// Adding 256 forces three hex digits, so dropping the first one always leaves two:
			// 0x0A gives "10a", then "0a".
			String hex = Integer.toHexString(256+(data[i]&0xff)).substring(1);
			result.append(( hex.length()<2 ? "0" : "" ) + hex);
		}
		return result.toString();		
	}
}
