/*
 * Gives all four DatagramListener methods empty bodies, so a subclass overrides only the packets
 * it handles. Being abstract, it must be subclassed before use.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.net.InetAddress;

public abstract class DatagramListenerAdapter implements DatagramListener {

	@Override
	public void receivedBeacon(Beacon packet) {}

	@Override
	public void receivedBeacon(EpDatagram packet) {}

	@Override
	public void receivedConfig(EpDatagram packet, InetAddress from, int fromPort) {}

	@Override
	public void receivedJSON(EpDatagram packet, InetAddress from, int fromPort) {}

}
