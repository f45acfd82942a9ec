/*
 * Drives BMXConnection against a local ServerSocket that plays the device side, reading what the
 * client writes and writing replies. Each packet starts with a little-endian 16-bit total length
 * and a 16-bit command, and readUntil uses these to skip packets a step does not care about. The
 * first test follows one session in order: identification, ping answer, going online, enabling the
 * address table, receiving telegrams, sending one and closing. The second checks that the ping
 * thread ends after a reconnect caused by missing pongs.
 */
package de.evbelor.net.bmx;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;

public class BMXConnectionTest {

	/** reads packets until one with the given command arrives; fails after the socket timeout */
	private static byte[] readUntil(DataInputStream in, int cmd) throws IOException {
		while (true) {
			// The length counts the whole packet, its own two bytes included, so only len - 2
			// bytes remain to be read. The two length bytes are put back so the caller sees the
			// full packet.
			int len = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
			byte[] p = new byte[len];
			p[0] = (byte) len;
			p[1] = (byte) (len >> 8);
			in.readFully(p, 2, len - 2);
			// The command sits little-endian in bytes 2 and 3, and non-matching packets are
			// dropped. If the command never comes, the 5000 ms socket timeout makes the read
			// throw.
			if ((p[2] & 0xFF | (p[3] & 0xFF) << 8) == cmd) return p;
		}
	}

	@Test
	public void connectsIdentifiesAndExchangesTelegrams() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			BMXConnection con = new BMXConnection("127.0.0.1", server.getLocalPort(), "eibDesk", 0, null);
			con.addBMXListener(new BMXListenerAdapter() {
				public void getTelegram(BMXTelegram telegram) {
					events.add(telegram);
				}

				public void addressTableCompleted() {
					events.add("completed");
				}
			});
			assertTrue(con.openSocket());
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				// The client sends four 16-byte identification packets with command 0, carrying
				// types 0 to 3 in byte 4 and the name eibDesk ending in a zero byte.
				for (int type = 0; type < 4; type++) {
					assertArrayEquals(new byte[] { 16, 0, 0, 0, (byte) type, 0, 0, 0, 'e', 'i', 'b', 'D', 'e', 's', 'k', 0 },
							readUntil(in, 0));
				}
				// The client has to answer the ping with a packet of command 11 before the session
				// goes on.
				out.write(BMXPackets.constructPingPacket());
				out.flush();
				readUntil(in, 11);

				// Going online makes the client send a 16-byte packet with command 8, and enabling
				// the address table sends one with command 6.
				con.setOnline(true);
				assertEquals(16, readUntil(in, 8).length);
				con.enableAdressTable();
				readUntil(in, 6);

				// a live telegram split over two writes, then the end marker of the address table in one write
				byte[] live = { 9, 0, 4, 0, 3, 10, 2, 1, 1 };
				out.write(Arrays.copyOf(live, 5));
				out.flush();
				Thread.sleep(50);
				// The end marker is a 30-byte packet with command 6 and otherwise only zeros.
				byte[] end = new byte[30];
				end[0] = 30;
				end[2] = 6;
				out.write(Arrays.copyOfRange(live, 5, 9));
				out.write(end);
				out.flush();
				// The listener gets the live telegram, then "completed", then one more telegram
				// with date 0, in that order.
				BMXTelegram t = (BMXTelegram) events.poll(5, TimeUnit.SECONDS);
				assertNotNull(t);
				assertEquals(2563, t.getAddress());
				assertEquals(1, t.getValue()[0]);
				assertEquals("completed", events.poll(5, TimeUnit.SECONDS));
				assertEquals(0, ((BMXTelegram) events.poll(5, TimeUnit.SECONDS)).getDate());
				assertTrue(con.addressTableIsCompleted());
				// The connection keeps the received telegram object itself as the latest one for
				// address 2563.
				assertSame(t, con.getTelegramForAddress(2563));

				con.sendPacket(BMXPackets.constructTelegram(2563, BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[] { 0 }));
				// The sent packet matches the live one except byte 6 and the value byte, which is
				// 0 here.
				assertArrayEquals(new byte[] { 9, 0, 4, 0, 3, 10, 6, 1, 0 }, readUntil(in, 4));

				// Closing makes the client send a command 9 packet and then a command 2 packet.
				assertTrue(con.closeSocket());
				readUntil(in, 9);
				readUntil(in, 2);
			}
		}
	}

	/** live ping threads of all connections in this JVM */
	private static Set<Thread> pingThreads() {
		// Ping threads are found by scanning every thread in the JVM for the PingPongThread type
		// that is still alive.
		Set<Thread> found = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof BMXConnectionThread.PingPongThread && t.isAlive()) found.add(t);
		return found;
	}

	/** the peer never answers pings: after the fifth missing pong the ping thread reconnects and must stop pinging (takes ~15 s, the fixed ping delay) */
	@Test
	public void pingingStopsAfterReconnectForMissingPongs() throws Exception {
		// Counted down by the overridden socketConnectionInterrupted, which is how the test sees
		// the reconnect.
		CountDownLatch interrupted = new CountDownLatch(1);
		// Ping threads that already exist are recorded so that only threads started by this test
		// are checked at the end.
		Set<Thread> before = pingThreads();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			BMXConnectionThread thread = new BMXConnectionThread(new BMXConnection("127.0.0.1", server.getLocalPort(), "eibDesk", 0, null) {
				public void socketConnectionInterrupted() {
					interrupted.countDown();
				}
			});
			assertTrue(thread.openSocket("127.0.0.1", server.getLocalPort()));
			try (Socket s = server.accept()) {
				// four pongs already missed, the ping thread's own check misses the fifth
				for (int i = 1; i < BMXConnectionThread.RECONNECT_NO_PONG_COUNT; i++)
					thread.noPongReceived();
				assertTrue(interrupted.await(20, TimeUnit.SECONDS));
				// Each new ping thread gets up to one second to end before the final check.
				for (Thread t : pingThreads())
					if (!before.contains(t)) t.join(1000);
				Set<Thread> after = pingThreads();
				after.removeAll(before);
				// No ping thread started by this test may still be alive.
				assertEquals(new HashSet<Thread>(), after);
			}
		}
	}
}
