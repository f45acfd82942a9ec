package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXPackets;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXConnectionThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

/**
 * <p>
 * Socket thread that reads BMX packets and keeps the connection alive with
 * PING / PONG packets.
 * </p>
 * 
 */
public class BMXConnectionThread extends Thread implements
		IBMXConnectionThread {
	/**
	 * Debugging status
	 */
	public static final boolean DEBUG = false;
	/**
	 * If there is no PONG received this many times in a row, the socket will
	 * close and trigger the auto reconnect.
	 */
	public static final int RECONNECT_NO_PONG_COUNT = 5;
	/**
	 * Receive buffer, holds incoming bytes until a whole packet is available
	 */
	private byte[] buffer = new byte[8192];
	/**
	 * Number of bytes currently stored in the buffer
	 */
	private int bufferUsed = 0;
	/**
	 * Receives the packets and connection events of this thread
	 */
	private IBMXConnection owner;
	/**
	 * Our socket containing all TCP connection information
	 */
	private Socket socket;
	/**
	 * The outgoing bits (bytes) are in here...
	 */
	private BufferedOutputStream out;
	/**
	 * ...And the incoming bits(bytes) are handled here...
	 * 
	 */
	private BufferedInputStream in;
	/**
	 * Set once the connection is closed or interrupted; stops the reading
	 * loop.
	 * 
	 */
	private boolean interrupted = false;
	/**
	 * Tells if the pong / answer for the last ping, sent 15 seconds earlier,
	 * was received.
	 */
	private boolean pongReceived = false;
	/**
	 * The thread currently sending a PING and waiting for the PONG
	 * 
	 */
	private PingPongThread pingPongThread;
	/**
	 * Counts the missing PONGs in a row. Only after
	 * {@link #RECONNECT_NO_PONG_COUNT} missing PONGs a reconnect is triggered,
	 * so single delayed pong packets do not cause a reconnect.
	 */
	private int noPongCounter = 0;

	/**
	 * Our main socket connection. The owner gets the parsed packets and the
	 * connection events.
	 * 
	 */
	public BMXConnectionThread(IBMXConnection owner) {
		this.setName(this.getClass().getName());
		this.owner = owner;
	}

	/**
	 * Try connecting the socket to the given IP and PORT, then start reading
	 * and pinging.
	 * 
	 */
	public boolean openSocket(String ip, int port) {
		try {
			socket = new Socket(ip, port);
			// A read idle longer than SOCKET_TIMEOUT throws SocketTimeoutException, an
			// IOException, so run() handles it like a lost connection and reconnects.
			socket.setSoTimeout(BMXConnection.SOCKET_TIMEOUT);
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());

			// The reader is started before the first PING so the answering PONG is parsed while
			// the ping thread waits for it.
			this.start();
			this.sendPing();
			return true;
		} catch (Exception e) {
			System.out.println("(" + ip + ":" + port + ") "
					+ e.getLocalizedMessage());
		}

		return false;
	}

	/**
	 * <p>
	 * Try to close down the connection
	 * </p>
	 */
	public boolean closeSocket() {
		try {
			if ((socket != null) && socket.isConnected()) {
				interrupted = true;
				pingPongThread.interrupt();
				in.close();
				out.close();
				socket.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * This will request all related threads to stop, try to close the socket
	 * and then informs the owner through "socketConnectionInterrupted"...
	 * 
	 */
	private void reconnect() {
		// interrupted is set before closeSocket(), so when the reader and the ping thread both
		// fail, the owner is told only once.
		if (interrupted)
			return;
		interrupted = true;
		closeSocket();
		owner.socketConnectionInterrupted();
	}

	/**
	 * Send a packet over the opened TCP/IP stream
	 * 
	 * @param msg
	 */
	public void sendPacket(byte[] msg) {
		if (out == null)
			return;

		try {
			out.write(msg);
			out.flush();
		} catch (IOException e) {
			System.out.println("unable to send packet " + e.getMessage());
			reconnect();
		}
	}

	/**
	 * Receive inbound packets and parse them, so they can be processed in the
	 * calling classes
	 * 
	 */
	public void run() {
		while (!interrupted) {
			try {
				// New bytes are appended after those already stored, so a packet split across
				// reads is completed by a later read.
				int count = in.read(buffer, bufferUsed, 8192 - bufferUsed);
				if (count < 0)
					throw new IOException("connection closed by remote side");
				bufferUsed += count;
			} catch (SocketException e) {
				if (!interrupted)
					reconnect();
				this.interrupt();
			} catch (IOException e) {
				if (!interrupted)
					reconnect();
				this.interrupt();
			} catch (IndexOutOfBoundsException e) {
				if (!interrupted)
					reconnect();
				this.interrupt();
			}
			boolean doneParsing = true;
			// The 2 byte length counts the whole packet including its 4 header bytes, little
			// endian: 0x10 0x00 means 16 bytes.
			while ((bufferUsed >= 4) && doneParsing) {
				// this is written for 2 bytes length
				int packetSize = ((buffer[0] & 0xFF)) | ((buffer[1] & 0xFF) << 8);

				// Packet framing is lost at this point, so the buffered bytes are discarded and
				// the connection is rebuilt.
				if (packetSize < 4 || packetSize > buffer.length) {
					// a packet of this size cannot be valid or cannot fit
					// into the buffer
					bufferUsed = 0;
					doneParsing = false;
					reconnect();
				} else if (packetSize <= bufferUsed) {
					byte[] paket = new byte[packetSize];
					System.arraycopy(buffer, 0, paket, 0, packetSize);
					// parsePacket gets its own copy because the buffer is shifted right after.
					parsePacket(paket, packetSize);
					bufferUsed -= packetSize;
					// The remaining bytes move to index 0, where the next length header is read.
					System.arraycopy(buffer, packetSize, buffer, 0, bufferUsed);
				} else {
					// wait for the rest of the packet
					doneParsing = false;
				}
			}
		}
		this.interrupt();
	}

	/**
	 * Parse incoming packets
	 * <p>
	 * 
	 * 
	 * @param buffer
	 * @param length
	 */
	private void parsePacket(byte[] buffer, int length) {
		// The command sits in bytes 2 and 3, little endian like the length: 0x0A 0x00 is 10, a
		// PING.
		int command = (buffer[2] & 0xff) | ((buffer[3] & 0xff) << 8);

		switch (command) {
		/**
		 * The connected device sent us a PING, so we answer with
		 * {@link BMXPackets#constructPongPacket()}
		 */
		case 10:
			sendPacket(BMXPackets.constructPongPacket());
			break;

		/**
		 * We received a PONG for our PING; checked by {@link PingPongThread}
		 */
		case 11:
			pongReceived = true;
			break;

		/**
		 * If we get a package thats no listed in the sub-functions before, we
		 * have to check it through the interfaces...
		 */
		default:
			try {
				// Exceptions from the owner are caught so one bad packet does not end the read
				// loop.
				owner.parsePacket(buffer, length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * <p>
	 * Called by {@link PingPongThread} when no PONG arrived. Logs it and
	 * triggers the reconnect after a certain amount of failed PONG-receiving
	 * attempts.
	 * </p>
	 */
	public void noPongReceived() {
		noPongCounter++;
		System.out.println(new Date() + " no pong received (" + noPongCounter
				+ ")");

		// The counter is reset, so another full run of misses is needed before the next reconnect.
		if (noPongCounter >= RECONNECT_NO_PONG_COUNT) {
			noPongCounter = 0;
			reconnect();
		}
	}

	/**
	 * <p>
	 * This thread will automatically trigger the sending of the PING message
	 * and wait for a PONG back. You can solely rely on han internal timeout to
	 * send the messages, so you will not have to care about somehting between
	 * those calls.
	 * </p>
	 */
	public void sendPing() {
		// Cleared before the new ping thread starts, so a PONG from the previous round cannot
		// count for this one.
		pongReceived = false;
		pingPongThread = new PingPongThread();
		pingPongThread.start();
	}

	/**
	 * Sends a PING and checks for a proper received PONG within 15 seconds.
	 * If no PONG arrives, {@link #noPongReceived()} is called...
	 * 
	 * 
	 */
	class PingPongThread extends Thread {
		public void run() {
			sendPacket(BMXPackets.constructPingPacket());
			try {
				Thread.sleep(BMXConnection.PING_DELAY);
				// A single received PONG resets the counter, so only misses in a row reach
				// RECONNECT_NO_PONG_COUNT.
				if (!pongReceived) {
					noPongReceived();
				} else if (noPongCounter > 0) {
					System.out.println("Received pong again...");
					noPongCounter = 0;
				}
				// once the connection is closed (e.g. by the reconnect above), stop pinging
				if (!interrupted)
					sendPing();
			} catch (InterruptedException e) {
				this.interrupt();
			}
		}

	}

}
