/*
 * Stand-in for the evbeLor device (not device code): its v2 multicast beacon.
 * Only started with --multicast, and only ever to be run inside a private network namespace.
 */
package de.evbelor.standin;

import de.evbelor.net.mcast.utils.MCastTools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class StandInMulticast {

	private static final InetSocketAddress GROUP = new InetSocketAddress("239.192.168.27", 1735);

	private final MulticastSocket socket;
	private final byte[] beacon = new byte[192];
	private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();

	StandInMulticast(DeviceStandIn d) throws IOException {
		MCastTools.setBytes(new byte[] {3, 2}, beacon, 0, 2);
		MCastTools.setShort((short) 2, beacon, 2);
		MCastTools.setShort((short) 0x0100, beacon, 12);
		MCastTools.setBytes(InetAddress.getByName(d.beaconIp).getAddress(), beacon, 14, 4);
		MCastTools.setBytes(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0}, beacon, 18, 4);
		MCastTools.setInt(d.serial, beacon, 22);
		MCastTools.setString("evbeLor stand-in", beacon, 22 + 8, 32);
		MCastTools.setString("1.0.0", beacon, 22 + 40, 16);
		MCastTools.setShort((short) d.sshPort, beacon, 22 + 124);
		MCastTools.setShort((short) d.httpPort, beacon, 22 + 126);
		MCastTools.setShort((short) d.bmxPort, beacon, 22 + 128);
		MCastTools.setShort((short) d.bmxPort, beacon, 22 + 130);

		NetworkInterface nif = NetworkInterface.getByName(d.multicastInterface);
		socket = new MulticastSocket(GROUP.getPort());
		socket.setNetworkInterface(nif);
		socket.joinGroup(GROUP, nif);
		sender.scheduleAtFixedRate(this::send, 5, 5, TimeUnit.SECONDS);
		Thread listener = new Thread(this::listen, "stand-in multicast");
		listener.setDaemon(true);
		listener.start();
	}

	private void listen() {
		Random random = new Random();
		byte[] buf = new byte[192];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				if (p.getLength() >= 4 && buf[1] == 2 && MCastTools.getShort(buf, 2) == 1)
					sender.schedule(this::send, random.nextInt(501), TimeUnit.MILLISECONDS);
			} catch (IOException e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void send() {
		try {
			socket.send(new DatagramPacket(beacon, beacon.length, GROUP));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void stop() {
		sender.shutdownNow();
		socket.close();
	}
}
