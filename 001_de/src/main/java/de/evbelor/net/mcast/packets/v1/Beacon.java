/*
 * Decodes a fixed-layout binary beacon record, starting at offset, into typed fields and exposes
 * them through getters and a few formatted views. All parsing happens in the constructor. It reads
 * little-endian ints and shorts, zero-terminated byte strings and a four-byte address at fixed
 * positions, so it needs at least 93 bytes past offset.
 */
package de.evbelor.net.mcast.packets.v1;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class Beacon extends BasicDatagram {
	public final static int VS_MAJOR = 0;
	public final static int VS_MINOR = 1;
	public final static int VS_MICRO = 2;
	public final static int VS_PRE   = 3;

	private int sernr;
	private int type;
	private int eibSysID;
	private String eibAddress;
	private String name;
	private String	build;
	private InetAddress	inetAdress;
	private int[] version = new int[4];

    public Beacon(DatagramHeader header, byte[] data, int offset) {
		super(header);
		sernr      = getInt  (data,    offset);
		type       = getShort(data, 4+ offset);
		eibSysID   = getShort(data, 6+ offset);
		// The high nibble of byte 9, its low nibble and byte 8 form the address, e.g. byte 9 =
		// 0x12 and byte 8 = 0x05 give "1.2.5".
		eibAddress = ((data[9+ offset]&0xf0) >> 4) + "." + (data[9+ offset]&0x0f) + "." + (data[8+ offset]&0xff);
		name       = getString (data,  10+ offset, 31);
		byte[] ip  = new byte[] { data[42+offset], data[43+offset], data[44+offset], data[45+offset] };
		version[0] = getInt (data, 46+ offset);
		version[1] = getInt (data, 50+ offset);
		version[2] = getInt (data, 54+ offset);
		version[3] = getInt (data, 58+ offset);
		try {
			inetAdress = InetAddress.getByAddress(ip);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} 
		build    = getString(data,  62+ offset, 31);		
	}
	
	public int getSerialNr() {
		return sernr;
	}

	public String getSerialNrString() {
		// Pads to ten digits, so serial 42 yields "BT0000000042".
		DecimalFormat snToStringFormatter = new DecimalFormat("0000000000");
		return "BT"+snToStringFormatter.format(getSerialNr());
	}


	public int getType() {
		return type;
	}


	public int getEibSysId() {
		return eibSysID;
	}

	public String getEibAddress() {
		return eibAddress;
	}

	public String getName() {
		return name;
	}

	
	public String getBuild() {
		return build;
	}


	public InetAddress getInetAddress() {
		return inetAdress;
	}

	public int[] getVersion() {
		return version;
	}

	public int getVersion(int index) {
		return version[index];
	}
	
	public String getCompleteVersion() {
		return getVersion(VS_MAJOR)+"."+getVersion(VS_MINOR)+"."+getVersion(VS_MICRO)+"."+ ((getVersion(VS_PRE)==0) ? "" : "pre") +getVersion(VS_PRE);
	}
	
	@Override
	public String toString() {
		return name + " (" + getSerialNrString() + ")";
	}
	
	public String getString(byte[] data, int offset, int size) {
		StringBuffer result = new StringBuffer(31);
		// Ends after size bytes or at the first zero byte, whichever comes first; each byte
		// becomes the char with the same unsigned value.
		for(int i=0;i<size && data[offset+i]!=0;i++) {
			result.append((char)(data[offset+i]&0xff));
		}
		return result.toString();
	}


	public int getInt(byte[] data, int off) {
		// Little-endian: the byte at off is least significant, so 01 00 00 00 gives 1.
		return ((data[off+3] &0xff) <<24) +
				((data[off+2] &0xff)<<16) + 
				((data[off+1] &0xff)<<8) +
				((data[off] &0xff));
	}
	
	public short getShort(byte[] data, int off) {
		// The cast keeps the sign, so FF FF gives -1, which is then stored as-is in the int fields
		// type and eibSysID.
		return (short)(((data[off+1] &0xff)<<8) +
				((data[off] &0xff)));
	}

}
