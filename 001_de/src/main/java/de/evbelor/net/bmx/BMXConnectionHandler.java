/*
 * Keeps one BMX connection at the highest state that any owner currently requests: offline,
 * connected (socket open) or online. Each owner calls setConnectionStatus, which opens or closes
 * the socket and switches online in the needed order. Incoming telegrams go to the registered
 * address objects through an array snapshot that is rebuilt on every add or remove. Each newly
 * added object is first fed the connection's stored telegram for each of its addresses. The job
 * container is created on first use and reinitialised after each successful socket open.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.net.bmx.jobs.BMXJobContainer;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

public class BMXConnectionHandler {
	public static final int STATUS_OFFLINE=0;
	public static final int STATUS_CONNECTED=1;
	public static final int STATUS_ONLINE=2;
	
	public static final int ERRORCODE_NONE=0;
	private BMXConnection con;
	private int status;
	private BMXJobContainer jobContainer;
	
	/**
	 * Requested state per owner. Owners asking for offline are removed, so an empty map means the
	 * target is offline.
	 */
	private HashMap<Object,Integer> objectStatusMap;
	private ArrayList<EIBAddressObject2> addressObjects;
	/**
	 * Replaced as a whole, never edited in place, so the listener loop walks a fixed copy while
	 * the list changes.
	 */
	private EIBAddressObject2[] addressObjectArray;
	
	public BMXConnectionHandler(BMXConnection con,int errorCode) {
		status=STATUS_OFFLINE;
		objectStatusMap=new HashMap<Object, Integer>();
		addressObjects=new ArrayList<EIBAddressObject2>();
		addressObjectArray=new EIBAddressObject2[0];
		this.con=con;
		con.addBMXListener(new BMXListenerAdapter() {
			@Override
			public void getTelegram(BMXTelegram telegram) {
				try {
					for(EIBAddressObject2 addressObject:addressObjectArray) {
						addressObject.newTelegram(telegram);
					}	
				}
				catch (ConcurrentModificationException e) {
					System.out.println("AddressObjects changed");
				}
			}
			
		});
		 
	}
	

	public BMXJobContainer getBMXJobContainer() {
	    if(jobContainer==null) {
	        jobContainer=new BMXJobContainer(this);
	    }
	    return jobContainer;
	}
	
	public BMXConnection getBMXConnection() {
		return con;
	}
	
	/**
	 * Closes the socket directly without taking the connection offline first, and leaves the owner
	 * map unchanged.
	 */
	public void dispose() {
		System.out.println("disposing BMX connection");
		setConnectionState(false, true);
	}
	
	
	/**
	 * Example: A asks online and B asks connected, so the target is online. If A then asks
	 * offline, the target becomes connected, and from online that only calls
	 * setConnectionOnline(false). Always returns ERRORCODE_NONE. A failed open or close just
	 * leaves this.status unchanged.
	 */
	public int setConnectionStatus(Object obj, int status,boolean keepClosed) {
		if(status==STATUS_OFFLINE) {
			objectStatusMap.remove(obj);
		}
		else {
			objectStatusMap.put(obj, status);
		}
		int highestPermittedState=STATUS_OFFLINE;
		for(Integer value:objectStatusMap.values()) {
			highestPermittedState=Math.max(highestPermittedState, value);
		}
		
		// Nothing to do when the target already matches the current state.
		if(highestPermittedState==this.status) return ERRORCODE_NONE;
		
		switch(highestPermittedState) {
		case STATUS_OFFLINE:

			switch(this.status) {
				
			case STATUS_ONLINE:
				setConnectionOnline(false);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// fall through: close the socket as well
			case STATUS_CONNECTED:
				setConnectionState(false,keepClosed);
				break;
			default:
				return ERRORCODE_NONE;
			}
			
			break;
		case STATUS_CONNECTED:
			
			if(this.status==STATUS_ONLINE) setConnectionOnline(false);
			// From offline, only the socket is opened.
			if(this.status==STATUS_OFFLINE) setConnectionState(true,keepClosed);
			break;
		case STATUS_ONLINE:
			switch(this.status) {
			case STATUS_OFFLINE:
				setConnectionState(true,keepClosed);
				// fall through: go online after connecting
			case STATUS_CONNECTED:
				setConnectionOnline(true);
				break;
			default:
				return ERRORCODE_NONE;
			}
	    break;
	    }
		return ERRORCODE_NONE;
	}
	
	/**
	 * true opens the socket and false closes it. The status changes only on success.
	 */
	private boolean setConnectionState(boolean status,boolean keepClosed) {
		if(status) {
			boolean sucess=con.openSocket(keepClosed);
			if(sucess) {
			    // The job container is initialised before the status is marked connected.
			    getBMXJobContainer().init();
				this.status=STATUS_CONNECTED;
			}
			return sucess;
		}
		else {
			boolean sucess=con.closeSocket();
			if(sucess) {
				this.status=STATUS_OFFLINE;
			}
			return sucess;
		}
	}
	private boolean setConnectionOnline(boolean online) {
		boolean sucess=con.setOnline(online);
		if(sucess) {
			if(online) {
				con.enableAdressTable();
			}
			
			// Leaving online drops back to connected, since the socket stays open.
			status=online?STATUS_ONLINE:STATUS_CONNECTED;
		}
		return sucess;
	}
	public void addAddressObjectAsListener(EIBAddressObject2 addressObject) {
		// Duplicates are ignored, so an object is neither listed nor primed twice.
		if(addressObjects.contains(addressObject)==false) {
			addressObjects.add(addressObject);
			addressObjectArray=addressObjects.toArray(new EIBAddressObject2[addressObjects.size()]);
			setLatestTelegram(addressObject);
		}
	}
	public void setLatestTelegram(EIBAddressObject2 addressObject) {
		for(int i=0;i<addressObject.getAddressCount();i++) {
			addressObject.newTelegram(getBMXConnection().getTelegramForAddress(addressObject.getAddress(i).getIntAddress()));
			
		}
		
	}
	public void removeAddressObjectAsListener(EIBAddressObject2 addressObject) {
		addressObjects.remove(addressObject);
		
		addressObjectArray=addressObjects.toArray(new EIBAddressObject2[addressObjects.size()]);
	}
	
	public void sendPacket(byte[] data) {
		if(data==null) return;
		con.sendPacket(data);
	}
	public void initialize(EIBAddressObject2 addObject) {
		byte[] b=addObject.getInitializationPackage();
		if(b!=null) {
			sendPacket(b);
		}
		else {
			System.out.println("Failed to initialize EIBAddressObject2 (Adress is missing or wrong formatted)!");
		}
	}
	/**
	 * Closes without checking the results and without clearing the owner map, so a later
	 * setConnectionStatus call can reopen the connection.
	 */
	public void closeConnection() {
		if(con.isConnected()) {
			con.setOnline(false);
		    con.closeSocket();
		    status=STATUS_OFFLINE;
		}
		
	}

}
