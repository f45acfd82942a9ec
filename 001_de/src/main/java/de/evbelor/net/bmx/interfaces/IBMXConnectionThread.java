package de.evbelor.net.bmx.interfaces;

/**
 * Interface for BMX-Connection threads.
 * Interface-Methode for socket connection.
 */
public interface IBMXConnectionThread {

	/**
	 * Open the socket
	 * 
	 * @param host The targeted host
	 * @param port The port to connect to
	 * @return True if connection was successful, false otherwise
	 */
	public boolean openSocket(String host, int port);

	/**
	 * Close the socket
	 * 
	 * @return True if successful, false otherwise
	 */
	public boolean closeSocket();

	/**
	 * Sends a packet to the socket OutputStream
	 * 
	 * @param packet The packet to send
	 */
	public void sendPacket(byte[] packet);						// Send a packet to the BMX

}
