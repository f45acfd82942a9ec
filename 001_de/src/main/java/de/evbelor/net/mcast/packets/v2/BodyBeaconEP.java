/*
 * Reads one beacon record from fixed offsets starting at j, spanning j to j+143, into named
 * properties. The getters then format some of those properties for display.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastTools;

import java.text.DecimalFormat;

public class BodyBeaconEP extends EpDatagramBody {

	public BodyBeaconEP(byte[] data, int j) {
		setProperty("bSernr"	, MCastTools.getInt(data, j));
		setProperty("bSysid"	, MCastTools.getShort(data, j+4));
		short eibAddress = MCastTools.getShort(data, j+6);
		// Splits the 16-bit address into 4 bits, 4 bits and 8 bits. For example, 0x1203 becomes
		// "1/2/3". The masks drop any sign extension of the short.
		setProperty("bAddress"	, ((eibAddress&0xf000)>>12)+"/"+((eibAddress&0x0f00)>>8)+"/"+(eibAddress&0xff));
		setProperty("bName"		, (MCastTools.getString(data, j+8,32)));
		setProperty("bVersion"	, (MCastTools.getString(data, j+40,16)));
		setProperty("bBuild"	, (MCastTools.getString(data, j+56,64)));
		setProperty("bTime"		, MCastTools.getInt(data, j+120));
		setProperty("bPortSsh"	, MCastTools.getShort(data, j+124));
		setProperty("bPortHttp"	, MCastTools.getShort(data, j+126));
		setProperty("bPortBmx"	, MCastTools.getShort(data, j+128));
		setProperty("bPortUdp"	, MCastTools.getShort(data, j+130));
		setProperty("bFlags"	, MCastTools.getShort(data, j+132));
		setProperty("bFlashUsed", MCastTools.getInt(data, j+134));
		setProperty("bFlashFree", MCastTools.getInt(data, j+138));
		setProperty("bConfigureSystem", data[j+142]);
		setProperty("bTtlOrig", data[j+143]);
	}

	public String getCompleteVersion() {
		return (getPropertyString("bVersion"));
	}

	public String getSerialNrString() {
		// "BT" is a literal prefix followed by ten zero-padded digits, so serial 42 becomes
		// "BT0000000042".
		DecimalFormat snToStringFormatter = new DecimalFormat("BT0000000000");
		return snToStringFormatter.format(getPropertyInteger("bSernr"));
	}

	@Override
	public String getDescription() {
		return getPropertyString("bName") + " (" + getSerialNrString() + ")";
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
