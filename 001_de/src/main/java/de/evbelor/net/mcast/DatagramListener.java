/*
 * Listener for received datagrams. Beacons arrive through two overloads, one for v1 Beacon and one
 * for v2 EpDatagram packets. The JSON and config callbacks also receive the sender's address and
 * port.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.net.InetAddress;
import java.util.EventListener;

public interface DatagramListener extends EventListener {

	public void receivedBeacon(Beacon packet);
	public void receivedBeacon(EpDatagram packet);
	public void receivedJSON(EpDatagram packet, InetAddress from, int fromPort);
	public void receivedConfig(EpDatagram packet, InetAddress from, int fromPort);
}
