/*
 * Builds a discovery body for sending, which holds no properties of its own.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastTools;

import java.util.Random;

public class BodyDiscover extends EpDatagramBody {

	public BodyDiscover(short magic) {
	}

	@Override
	public String getDescription() {
		return null;
	}

	public static BodyDiscover getInstance() {
		return new BodyDiscover((short)0xffff);
	}

	@Override
	public byte[] getBytes() {
		// 2-byte marker, 4-byte random value, 4 trailing bytes left zero. A new random value is
		// drawn on every call, so repeated calls differ.
		byte[] result = new byte[2+4+4];
		MCastTools.setShort((short)0xffff, result, 0);
		Random r = new Random();
		MCastTools.setInt(r.nextInt(), result, 2);
		return result;
	}

	@Override
	public int getLength() {
		return 192;
	}

}
