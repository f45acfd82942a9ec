/*
 * Sends and receives multicast datagrams on every usable network interface and hands decoded
 * packets to DatagramListener objects. The constructor opens one socket per interface. run()
 * starts one MulticastListener thread per socket, optionally starts periodic beacons, and then
 * idles until interrupted, when it stops the listeners by closing their sockets. Each listener
 * dispatches on the second byte of a datagram to the V1 or V2 decoder. The V2 decoder answers
 * discover requests, forwards beacons, config and JSON payloads, and drops repeated JSON packets.
 * Listeners are added and removed through an EventListenerList read by all listener threads.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v1.DatagramHeader;
import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.event.EventListenerList;

public class MulticastThread extends Thread {

	public static final String DEFAULT_IP= "239.192.168.27";
	public static final int DEFAULT_PORT= 1735;
	public static InetAddress DEFAULT_GROUP_ADDRESS = null;
	static {
		try {
			// Built from four raw address bytes; if that fails, the field stays null.
			DEFAULT_GROUP_ADDRESS = InetAddress.getByAddress(new byte[]{(byte)0xef,(byte)0xc0,(byte)0xa8,(byte)0x1b});
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	private InetAddress inetAddress;
	private int port;
	/**
	 * Filled in the constructor; run() pairs each socket with the listener thread at the same
	 * index.
	 */
	private ArrayList<MulticastSocket> sockets = new ArrayList<MulticastSocket>();
	private Thread[] listenerThread;
	private EventListenerList listener = new EventListenerList();
	private short ownerType = 0;
	private boolean sendBeacons = true;
	
	private Thread beaconThread = null;
	/**
	 * Sends a beacon for ownerType every 30 seconds; an interrupt during the sleep ends the loop.
	 */
	private Runnable beaconSender = new Runnable() {
		public void run() {
			while (!isInterrupted()) {
				sendBytes(EpDatagram.getBeaconDatagram(ownerType).getBytes());
				try {
					Thread.sleep(30000);
				} catch(InterruptedException iex) {
					break;
				}
			}
		}
	};
	
	public MulticastThread(InetAddress inetAddress, int port, short ownerType, boolean sendBeacons) {
		this.ownerType = ownerType;
		this.inetAddress = inetAddress;
		this.port = port;
		this.sendBeacons = sendBeacons;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface ni = en.nextElement();
				// Each suitable interface gets its own socket bound to the shared port. A socket
				// that cannot be created or assigned is skipped, so the list may be empty.
				if (!ni.isLoopback() && ni.supportsMulticast()) {
					try {
						MulticastSocket ms = new MulticastSocket(port);
						ms.setNetworkInterface(ni);
						sockets.add(ms);
						System.out.println("bound multicast socket to "+ni.getDisplayName());
					} catch (Exception iex) {
						//ignore
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void sendBytes(byte[] b) {
		try {
			// The same packet goes out through every socket; an exception ends the loop, so later
			// sockets skip this packet.
			DatagramPacket datagramPacket = new DatagramPacket(b, b.length, inetAddress, port);
			for (MulticastSocket ms : sockets) {
				ms.send(datagramPacket);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendBytes(byte[] b, String inetAddress, int port) {
		try {
			// Resolves the host name on each call and sends to that host and port instead of the
			// group.
			DatagramPacket datagramPacket = new DatagramPacket(b, b.length, InetAddress.getByName(inetAddress), port);
			for (MulticastSocket ms : sockets) {
				ms.send(datagramPacket);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		//listen
		listenerThread = new Thread[sockets.size()];
		for (int i=0; i < sockets.size(); i++) {
			try {
				listenerThread[i] = new Thread(new MulticastListener(sockets.get(i)), "MulticastSocket_"+sockets.get(i).getNetworkInterface().getDisplayName());
			listenerThread[i].start();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		
		//send Beacons
		try {
			// Waits one second after starting the listeners before beacons begin. An interrupt
			// here restores the flag, so the wait loop below ends at once.
			Thread.sleep(1000);
		} catch(InterruptedException iex) {
			interrupt();
		}
		
		if (sendBeacons) {
			startBeacons();
		}

		// Polls the interrupt flag every 100 ms; catching the interrupt sets the flag again so the
		// loop ends.
		while (!isInterrupted()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				interrupt();
			}
		}

		//listener beenden, ihr receive endet erst mit dem Schließen des Sockets
		for (int i=0; i < listenerThread.length; i++) {
			listenerThread[i].interrupt();
			sockets.get(i).close();
		}
	}
	
	public void startBeacons() {
		// A running beacon thread is stopped first, so two beacon loops do not keep running side
		// by side.
		if (beaconThread != null && beaconThread.isAlive()) {
			stopBeacons();
		}
		beaconThread = new Thread(beaconSender);
		beaconThread.start();
	}
	
	public void stopBeacons() {
		if (beaconThread != null) {
			beaconThread.interrupt();
			beaconThread = null;
		}
	}

	class MulticastListener implements Runnable {
		
		MulticastSocket socket;
		
		public MulticastListener(MulticastSocket socket) {
			this.socket = socket;
		}
		
		public void run() {
			try {
				socket.joinGroup(inetAddress);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// One 1024-byte buffer is reused for every receive; longer datagrams are truncated to
			// it.
			DatagramPacket buffer = new DatagramPacket(new byte[1024], 1024);
			for (;;) {
				// A closed socket, as after run() closes it, also ends the loop; leaveGroup is
				// skipped then.
				if (Thread.currentThread().isInterrupted() || socket.isClosed()) {
					try {
						stopBeacons();
						if (!socket.isClosed()) {
							socket.leaveGroup(inetAddress);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				try {
					socket.receive(buffer);
				} catch (IOException e) {
					System.err.println(e.getMessage());
					// Receive fails once the socket is closed; continue returns to the check
					// above, which then exits.
					continue;
				}
				// Byte 1 selects the decoder: 0x01 goes to V1, 0x02 to V2, and any other value is
				// dropped.
				switch (buffer.getData()[1]) {
					case 0x01:
						gotDatagramV1(buffer);
						break;
					case 0x02:
						gotDatagramV2(buffer);
						break;
				}
				
			}
		}
	}

	private void gotDatagramV1(DatagramPacket packet) {
		DatagramHeader header = new DatagramHeader(packet);
		int cmd = header.getCommand();
		switch (cmd) {
			case 2: //Beacon
				// Command 2 carries a beacon whose body starts at byte 12; other commands are
				// ignored.
				gotBeaconV1(new Beacon(header, packet.getData(), 12));
				break;
		}
	}

	private void gotBeaconV1(Beacon packet) {
		DatagramListener[] listener = this.listener.getListeners(DatagramListener.class);
		for (DatagramListener dl: listener) {
			dl.receivedBeacon(packet);
		}
	}

	//LinkedList für anti-Doublette beim JSON empfang
	private LinkedList<Integer> jsonUniquePacketNoHistory = new LinkedList<Integer>();
	
	/**
	 * Synchronized because every listener thread calls it and they share
	 * jsonUniquePacketNoHistory.
	 */
	private synchronized void gotDatagramV2(DatagramPacket buffer) {
		byte[] rawData = buffer.getData();
		final EpDatagram datagram;
		try {
			// Parses only the received length rather than the whole buffer; a parse failure drops
			// the datagram.
			datagram = new EpDatagram(rawData, 0, buffer.getLength()); 
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		switch (datagram.getHeader().getPropertyShort("hCommand")) {

			case 0x0001:
				// Answers a discover request with this node's own beacon after a random delay of 0
				// to 2999 ms, on a separate thread so the listener thread keeps receiving.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(new Random().nextInt(3000));
						} catch (InterruptedException e) {
							interrupt();
						}
						if (!isInterrupted()) {
							EpDatagram ed = EpDatagram.getBeaconDatagram(ownerType);
							if (ed != null) {
								sendBytes(ed.getBytes());
							}
						}
					}
				}.start();
				break;
			case 0x0002:
				// Only the listed hType values are forwarded as beacons; other types are dropped.
				switch(datagram.getHeader().getPropertyShort("hType")) {
					case 0x0002: //iPad
						gotBeaconV2(datagram);
						break;
					case 0x0004: //]I[opad3
						gotBeaconV2(datagram);
						break;
					case 0x0100: //evbeLor3
						gotBeaconV2(datagram);
						break;
					case 0x0400: //iPhone
						gotBeaconV2(datagram);
						break;
					case 0x0800: //"mehrbuspad"
						gotBeaconV2(datagram);
						break;
				}
				break;
			case 0x0004: //Payload config
				DatagramListener[] dlistener = listener.getListeners(DatagramListener.class);
				for (DatagramListener dl: dlistener) {
					try {
						// Each listener call has its own try block, so a failing listener does not
						// stop the rest.
						dl.receivedConfig(datagram, buffer.getAddress(), buffer.getPort());
					} catch(Exception e) {e.printStackTrace();}
				}
				break;
			case 0x0005: //FirmwarePacket
				break;
			case 0x0006: //Payload Calendar 
				break;
			case 0x0007: //Payload License
				break;
			case 0x0008: //JSONObject
				int uniqueNo = ((BodyJSON)datagram.getBody()).getUniquePacketNo();
				// Number -1 always passes; any other number seen among the last four is dropped.
				// Example: history 5, 6, 7, 8 plus packet 9 gives 5, 6, 7, 8, 9, which is trimmed
				// to 6, 7, 8, 9; a later 6 is then dropped and a later 5 passes.
				if (uniqueNo == -1 || !jsonUniquePacketNoHistory.contains(uniqueNo)) {
					jsonUniquePacketNoHistory.add(uniqueNo);

					//nur die letzten 4 Paketnummern merken
					while (jsonUniquePacketNoHistory.size() > 4) {
						jsonUniquePacketNoHistory.remove(0);
					}

					final DatagramListener[] jlistener = listener.getListeners(DatagramListener.class);
					for (DatagramListener dl : jlistener) {
						try {
							dl.receivedJSON(datagram, buffer.getAddress(), buffer.getPort());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				short i = datagram.getHeader().getPropertyShort("hCommand");
				// One specific command value is left out of the log.
				if (i != (short) 0xd15b) {
					System.err.println("got undefined datagram ("+i+")");
				}
				break;
		}
	}
	
	private void gotBeaconV2(EpDatagram packet) {
		DatagramListener[] listener = this.listener.getListeners(DatagramListener.class);
		for (DatagramListener dl: listener) {
			dl.receivedBeacon(packet);
		}
	}
	
	public void addListener(DatagramListener dl) {
		listener.add(DatagramListener.class, dl);
	}
	
	public void removeListener(DatagramListener dl) {
		listener.remove(DatagramListener.class, dl);
	}

}
