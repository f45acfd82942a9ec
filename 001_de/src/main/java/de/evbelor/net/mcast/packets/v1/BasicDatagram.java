/*
 * Base for version-one datagrams, holding a parsed header that callers read through getHeader.
 */
package de.evbelor.net.mcast.packets.v1;

public abstract class BasicDatagram {
	protected DatagramHeader header = null;
	public BasicDatagram(DatagramHeader header) {
		this.header = header;
	}
	public DatagramHeader getHeader() {
		return header;
	}
}
