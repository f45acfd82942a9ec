package de.evbelor.eibdesk.client;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects to the BMX only when needed and closes the connection again after TIMEOUT without a new
 * send or open.
 */
public class BMXAutoConnectionHandler {
	
	private BMXConnection con;
	
	/**
	 * Milliseconds, as passed to Thread.sleep: 30000 means the connection closes 30 s after the
	 * last openConnection call.
	 */
	private static final int TIMEOUT = 30000;
	
	/**
	 * Created unstarted, so the isAlive checks in closeConnection and startTimeout work before the
	 * first open.
	 */
	private ConnectionTimeout ct = new ConnectionTimeout();
	
	private CopyOnWriteArrayList<EIBAddressObject2> addressObjects = new CopyOnWriteArrayList<EIBAddressObject2>();
	
	/**
	 * This class passes given telegrams from the BMX to all Elements
	 * that are added as listeners. It is possible to send telegrams
	 * or auto (re)connect to (b)misc and also to add listeners.
	 * 
	 * @param evbelor
	 * @param tcpPort
	 * @param identifier
	 * 
	 */
	public BMXAutoConnectionHandler(String evbelor, int tcpPort, String identifier) {
		con = new BMXConnection(evbelor, tcpPort, identifier, 0, null);
		con.addBMXListener(new BMXListenerAdapter() {
			
			/** passes incoming telegrams to all registered address objects */
			@Override
			public void getTelegram(BMXTelegram incomingBMXTelegram) {
				// the list is copied on change, so it may be modified while telegrams are dispatched
				for (EIBAddressObject2 eisObject : addressObjects) {
					eisObject.newTelegram(incomingBMXTelegram);
				}
			}
		});
	}
	
	
	/**
	 * @param packet the packet to send
	 */
	public void sendPacket(byte[] packet) {
		// Every send passes through openConnection, so each packet also pushes the idle close back
		// by TIMEOUT.
		openConnection(true); // open the connection if needed
		// try to send the packet
		con.sendPacket(packet);
	}
	
	/**
	 * opens the connection an reinitializes the objects if needed
	 * @param initializeObjects true to initialize the registered objects after set up the connection
	 */
	public synchronized void openConnection(boolean initializeObjects) {
		if (!con.isConnected()) {
			System.out.println("connecting");
			boolean connected = con.openSocket(true);
			con.setOnline(true);
			
			// Objects are only reinitialized when the socket actually opened.
			if (connected && initializeObjects) {
				for (EIBAddressObject2 eisObject : addressObjects) {
					initialize(eisObject);
				}
			}
		}
		
		// Restarted even when already connected, so each call begins a fresh 30 s idle period.
		startTimeout();
	}
	
	/**
	 * adds an EIBAddressObject as listener for new telegrams received by the BMX
	 * @param eisObject object to add as listener
	 */
	public void addAddressObjectAsListener(EIBAddressObject2 eisObject) {
		addressObjects.add(eisObject);
	}
	
	/**
	 * Removes an EIBAddresObject as listener for received telegrams
	 * @param eisObject object to remove as listener
	 */
	public void removeAddressObjectAsListener(EIBAddressObject2 eisObject) {
		addressObjects.remove(eisObject);
	}
	
	
	/**
	 * sends initialization packets to all listeners open a BMX connection if needed
	 * @return true if connection was opened
	 */
	public boolean initializeAll() {
		//only do this if the connection was offline
		if (!con.isConnected()) {
			openConnection(true);
			return true;
		}
		return false;
	}
	
	/**
	 * initialize only one object
	 * @param eisObject object to initialize
	 */
	public void initialize(EIBAddressObject2 eisObject) {
		// The object lock is reentrant, so openConnection can call initialize, which calls
		// openConnection again, without deadlocking.
		openConnection(true);
		
		byte[] packet = eisObject.getInitializationPackage();
		// A null packet means the object has no usable address, so nothing is sent.
		if (packet != null) {
			sendPacket(packet);
		} else {
			System.out.println("Failed to initialize EIBAddressObject2 (Adress is missing or wrong formatted)!");
		}
	}
	
	/**
	 * this class controls the timeout
	 */
	class ConnectionTimeout extends Thread {
		public void run() {
			try {
				Thread.sleep(TIMEOUT);
				// only the newest timeout closes, not one that a new send has replaced meanwhile
				synchronized (BMXAutoConnectionHandler.this) {
					if (ct == this) closeConnection();
				}
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag, so it is set again; the thread then ends
				// without closing the connection.
				interrupt();
			}
		}
	}
	
	/**
	 * closes the connection to the MBX
	 */
	public synchronized void closeConnection() {
		if (con.isOnline()) con.setOnline(false);
		
		if (con.isConnected()) con.closeSocket();
		
		// When the timeout thread itself calls this, it only sets its own interrupt flag just
		// before it ends.
		if (ct.isAlive()) ct.interrupt();
	}
	
	/**
	 * starts the timeout behabiour and resets it, if it is running
	 */
	private synchronized void startTimeout() {
		// interrupt the old timeout
		if (ct.isAlive())
			ct.interrupt();
		
		// start a new timeout
		ct = new ConnectionTimeout();
		ct.start();
	}
	
}
