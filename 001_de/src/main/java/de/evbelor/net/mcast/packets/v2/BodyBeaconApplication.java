/*
 * Beacon body with no fields that builds no bytes and reports a fixed length of 192.
 */
package de.evbelor.net.mcast.packets.v2;

public class BodyBeaconApplication extends EpDatagramBody {

	public static BodyBeaconApplication getInstance() {
		return new BodyBeaconApplication();
	}

	@Override
	public String getDescription() {
		return null;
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
