/*
 * Declares the operations of a connection: opening its socket, handing over received packet bytes,
 * and reporting address-table progress and socket failures.
 */
package de.evbelor.net.bmx.interfaces;

public interface IBMXConnection {

	public boolean openSocket();

	public void sendAddressTableStatus(int index, int length);

	public void addressTableCompleted();

	public void parsePacket(byte[] buffer, int length);

	public void socketConnectionInterrupted();

	public void socketDisconnectionFailed(Exception e);

}
