/*
 * Runs a client session with a BMX server over a BMXConnectionThread. openSocket sends
 * identification packets, plus the EnOcean enable and authentication packets when configured, and
 * setOnline switches the session online or offline. Incoming packets go to parsePacket, which
 * reads a little-endian command code from bytes 2–3 and passes the decoded payload to every
 * registered IBMXListener. Every outgoing packet goes through sendPacket, which also echoes it to
 * listeners. An optional BMXAddressTable, created only while online, receives telegrams and the
 * table-complete marker. socketConnectionInterrupted (called for command 2) starts a thread that
 * reopens the socket every RECONNECT_TIME ms, then goes online and requests the telegram table
 * again.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.utils.ByteConv;
import de.pelravan.globals.utils.ParserInterface;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXListener;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class BMXConnection implements IBMXConnection {
	
	public static final int PING_DELAY = 15*1000; //ms
	public static final int SOCKET_TIMEOUT = 30*1000; //ms
	/**
	 * Wait between reconnect attempts, used both by openSocket(true) and by the reconnect thread.
	 */
	public static final int RECONNECT_TIME = 10*1000; //ms
	protected String hostname;
	protected int port;
	protected String clientname;
	protected int loginType;
	protected String loginId;
	/**
	 * Reflects only what setOnline last sent, not any confirmation from the server.
	 */
	protected boolean online=false;
    /**
     * Remembered across reconnects so that openSocket sends the EnOcean enable packet again on
     * each new socket.
     */
    protected boolean enocean_online=false;
	protected BMXConnectionThread con;
	protected BMXAddressTable addressTable;
	protected ParserInterface enOceanParser;
	private String serverName;
	private String serverVersion;
	private String protocol;
	private double protocolVersion;
	/**
	 * Listeners are stored under the IBMXListener.class key; getListeners returns a fresh array,
	 * so each dispatch loop works on a snapshot.
	 */
	protected EventListenerList bmxListeners=new EventListenerList();
	

	

	public BMXConnection(String hostname, int port, String clientname,int loginType,String loginId) {
		this.hostname=hostname;
		this.port=port;
		this.clientname=clientname;
		this.loginType=loginType;
		this.loginId=loginId;

	}
	public void setEnOceanParser(ParserInterface enOceanParser) {
        this.enOceanParser=enOceanParser;
    }
	
	public boolean isOnline() {
		return online;
		
	}
	public boolean isConnected() {
		if(con==null) return false;
		return con.isAlive();
	}
	
	public boolean getEnOceanStatus() {
	    return enocean_online;
	}
	/**
	 * Does nothing when the state is unchanged, so repeated calls send nothing; otherwise it sends
	 * EnOcean subcommand 3 to enable or 4 to disable, with an empty payload. The flag is updated
	 * even with no socket, because sendPacket skips a null connection.
	 */
	public void setEnOceanOnline(boolean online) {
	    if(enocean_online==online) return; 
	    enocean_online=online;
	    if(enocean_online)
	        sendPacket(BMXPackets.constructEnOcean(3,new byte[0]));
	    else 
            sendPacket(BMXPackets.constructEnOcean(4,new byte[0]));
	    
	}
	

	
	/**
	 * Requires setOnline(true) first; replaces any existing table with a new one and asks the
	 * server for the full telegram table, whose entries arrive as command 6.
	 */
	public void enableAdressTable() throws IllegalStateException
	{
		if(isOnline()==false)throw new IllegalStateException("Socket must be set online first! (BMXConnection.setOnline(true)");
		addressTable=new BMXAddressTable(this);
		sendPacket(BMXPackets.constructGetTeleTabelle());
		
	}
	
	public boolean addressTableEnabled() {
		if( addressTable!=null) return true;
		return false;
	}
	
	/**
	 * Only valid after enableAdressTable, since addressTable is null until then.
	 */
	public boolean addressTableIsCompleted() {
		return addressTable.isCompleted();
	}
	
	public void addBMXListener(IBMXListener listener) {
		bmxListeners.add(IBMXListener.class, listener);
	}
	
	public void removeBMXListener(IBMXListener listener) {
		bmxListeners.remove(IBMXListener.class, listener);
	}
	
	/**
	 * The command is data[2] | data[3]<<8, so bytes 0x65,0x00 give 101; fewer than 4 bytes are
	 * dropped. Case 0 bounds its copy by length, while most other cases use data.length.
	 */
	public void parsePacket(byte[] data,int length) {
		if(data==null || data.length<4) return;

		int command=(data[2]&0xff) |((data[3]&0xff)<<8);
	
		switch(command) {
			
			//Status messages
			case 0:				
				// Needs length ≥ 9 and length-1 ≤ data.length, because the payload copied is bytes
				// 8 to length-2. For example, length 20 copies 11 bytes from offset 8, leaving out
				// the final byte. data[4] selects which server field the text fills.
				if(length<9 || length-1>data.length) break;
				byte[] tmp=new byte[length-9];
				System.arraycopy(data, 8,tmp, 0, length-9);
				switch(data[4]) {
				case 0: //Name
					serverName=new String(tmp);
					System.out.println("connected to '"+serverName+"'");
					break;
				case 1: //Version
					serverVersion =new String(tmp);
					break;
				case 2: //Protocol
					protocol=new String(tmp);
					break;
				case 3: //ProtocolVersion
					try {
						// Trimmed before parsing; on a bad number protocolVersion keeps its
						// previous value, which is 0.0 at first.
						protocolVersion = Double.parseDouble(new String(tmp).trim());
					} catch (NumberFormatException e) {
						System.out.println("Invalid protocol version received");
					}
					break;
				}
				
				break;
			case 2: //Trennungsbefehl
			    System.out.println("Got disconnect. Authentication not yet enabled?");
				// closeSocket sends the offline and disconnect packets before the reconnect thread
				// is started.
				closeSocket();
				socketConnectionInterrupted();
				break;
			case 4: 
				//normales Telegramm. Muss an den AddressManager gereicht werden, wenn vorhanden.
				sendTelegramToListeners(new BMXTelegram(data));
				break;

			case 6: 
				// A telegram with address 0 and date 0 marks the end of the table and triggers
				// completion on the table and the listeners; every telegram, including the marker,
				// is still forwarded below.
				BMXTelegram telegram=new BMXTelegram(data,true);
				//Addresstabelle fertig
				if(telegram.getAddress()==0 && telegram.getDate()==0) {
					if(addressTable!=null) addressTable.addressTableCompleted();
					addressTableCompleted();
				}
				else {
					if(addressTable!=null) {
						addressTable.insertTelegram(telegram);	
					}
				}
				sendTelegramToListeners(telegram);
				break;
				
            case 8: 
                break;
			case 9:
			    System.err.println("Bus offline");
			    break;
			case 10: //ping
			    System.err.println("got ping... sending pong");
			    sendPacket(BMXPackets.constructPongPacket());
			    break;
			case 11: //pong
			    System.err.println("got pong...");
                break;
			case 30: 
			    if(data.length<8) break;
			    // Reads a 4-byte instance from offset 4, then a name from offset 8 as single-byte
			    // chars until a NUL byte, the end of data, or index 255.
			    int instanz=ByteConv.byte2long(data, 4);
			    StringBuffer sb=new StringBuffer();
			    int i=8;
			    while(i<255 && i<data.length && data[i]!=0x0) {
			    	sb.append((char)data[i]);
			    	i++;
			    }
			    IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.getSystem(instanz,sb.toString());
				}
			    break;
			case 43:
				BMXTelegram st=new BMXTelegram(data,true);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.getTraceListe(st);
				}
				break;
			case 53:
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.setConfig(data,length);
				}
				break;
			case 100:
				// Layout shared with 101: a 4-byte LibID at offsets 4–7, then text from offset 8
				// to data.length-2. For example, a 20-byte packet yields 11 text bytes.
				if(data.length<9) break;
				byte[] tmpArray=new byte[4];
				System.arraycopy(data, 4, tmpArray, 0, 4);
				LibID libID=new LibID(tmpArray);
				tmpArray=new byte[data.length-9];
				System.arraycopy(data, 8, tmpArray, 0, data.length-9);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.getAutoPossibility(libID,new String(tmpArray));
				}
				break;
			case 101:
				if(data.length<9) break;
				tmpArray=new byte[4];
				System.arraycopy(data, 4, tmpArray, 0, 4);
				libID=new LibID(tmpArray);
				tmpArray=new byte[data.length-9];
				System.arraycopy(data, 8, tmpArray, 0, data.length-9);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					
					// Decodes as UTF-8 when ByteConv detects it, otherwise as ISO-8859-15, falling
					// back to the platform charset; the detected flag is passed on in the job
					// data.
					boolean isUTF8=ByteConv.isUTF8(tmpArray);
					String listString = null;
					try {
						listString = new String(tmpArray,isUTF8?"UTF-8":"ISO-8859-15");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						listString=new String(tmpArray);
					}
					listener.getAutoListe(new BMXBasicJobData(libID,listString,isUTF8));
				}
				break;
			case 102:
				// Everything from offset 4 onward is the job data; a packet of exactly 4 bytes
				// gives an empty array and is ignored.
				tmpArray=new byte[data.length-4];
				System.arraycopy(data, 4, tmpArray, 0, tmpArray.length);
				if(tmpArray.length==0) break;
				BMXJobData act=new BMXJobData(tmpArray);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.getAutoItem(act);
				}
				break;
				
			case 103:
				if(data.length<9) break;
				tmpArray=new byte[4];
				System.arraycopy(data, 4, tmpArray, 0, 4);
				// Commands 103–105 share this layout: a raw 4-byte id and text from offset 8 to
				// data.length-2, sent to the store, add and delete callbacks respectively.
				byte[] tmpArray2=new byte[data.length-9];
				System.arraycopy(data, 8, tmpArray2, 0, data.length-9);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.storeAutoItem(tmpArray,new String(tmpArray2));
				}
				break;
			case 104:
				if(data.length<9) break;
				tmpArray=new byte[4];
				System.arraycopy(data, 4, tmpArray, 0, 4);
				tmpArray2=new byte[data.length-9];
				System.arraycopy(data, 8, tmpArray2, 0, data.length-9);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.addAutoItem(tmpArray,new String(tmpArray2));
				}
				break;
			case 105:
				if(data.length<9) break;
				tmpArray=new byte[4];
				System.arraycopy(data, 4, tmpArray, 0, 4);
				tmpArray2=new byte[data.length-9];
				System.arraycopy(data, 8, tmpArray2, 0, data.length-9);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.deleteAutoItem(tmpArray,new String(tmpArray2));
				}
				break;
			case 110:
			    list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.changeAutoItem();
				}
				break;
			case 123:
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.getCrypto(data);
				}
				break;
			case 124:
				if(data.length<38) break;
				// The library id is a 16-bit little-endian value at offsets 4–5; bytes 6–37 are
				// skipped.
				short traceFilterLibID=(short)((data[4]&0xff) | ((data[5]&0xff)<<8));
				
				//the telegram starts at offset 38
				tmpArray=new byte[data.length-38];
				System.arraycopy(data, 38, tmpArray, 0, tmpArray.length);
				BMXTelegram tt=new BMXTelegram(tmpArray,true);
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.getTraceListeFiltered(traceFilterLibID,tt);
					
				}
				break;
			case 125: 
				if(data.length<5) break;
				list=bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : list) {
					listener.rapData(data[4]);
				}
				break;
			case 126:
				if(data.length<8) break;
				// The text from offset 8 must be exactly two space-separated tokens, e.g. "12
				// 06:30" gives index 12 and value "06:30". A non-numeric index drops the packet;
				// data[2] is the low command byte, here always 126.
				String input=ByteConv.byte2string(data, 8,data.length-8);
				String[] tmpA=input.split(" ");
				if(tmpA.length==2) {
					short rapindex;
					try {
						rapindex=Short.parseShort(tmpA[0]);
					} catch (NumberFormatException e) {
						break;
					}
					list=bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : list) {
						listener.getAstroFunc(rapindex,data[2], tmpA[1]);
					}
					
				}
				break;
			case 127: //Parameter Antwort vom Server
				//Antwort auf getParameter kommt hier
				System.out.println("ANSWER TO GETPARAMETER");
				break;
			case 129: //EnOcean Telegramm
			    if(enOceanParser==null) break;
			    if(data.length<9) break;
                // Only passed to the parser when the 16-bit subtype at offsets 4–5 equals 1;
                // parsing starts at offset 9.
                if(((data[4]&0xff)|((data[5]&0xff)<<8))==1) {
                    enOceanParser.parse(data, 9);
                }
                break;
			default:
				System.out.println("Unbekanntes Datenpaket angekommen: Befehl: "+command+" L\u00e4nge: "+length);
						
		}
		
		
	
		
		}

	/**
	 * Creates a new BMXConnectionThread on every call. On success it sends identification packets
	 * 0–3 in order, then the EnOcean enable packet if remembered, then authentication unless
	 * loginType is 0. It does not go online, and listeners hear socketConnectionOpened only on
	 * success.
	 */
	public boolean openSocket() {
		System.out.println("creating bmx connection to "+hostname+":"+port);
		con=new BMXConnectionThread(this);
		boolean success=con.openSocket(hostname,port);
		if(success) {
			 sendPacket(BMXPackets.constructBMXIdentification(0,clientname));
			 sendPacket(BMXPackets.constructBMXIdentification(1,clientname));
			 sendPacket(BMXPackets.constructBMXIdentification(2,clientname));
			 sendPacket(BMXPackets.constructBMXIdentification(3,clientname));
		     if(enocean_online) sendPacket(BMXPackets.constructEnOcean(3, new byte[0]));
			if(loginType!=0)sendPacket(BMXPackets.constructAuthPacket(loginType, loginId));
			
			IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : list) {
				listener.socketConnectionOpened();
			}
			
		}
		return success;
	}
	

	/**
	 * With keepClosed true it retries every RECONNECT_TIME ms until a socket opens; an interrupt
	 * during the wait returns false.
	 */
	public boolean openSocket(boolean keepClosed) {
		if(keepClosed) {
			while(!openSocket()) {
				try {
					Thread.sleep(RECONNECT_TIME);
				} catch (InterruptedException e) {
					return false;
				}
			}
			return true;
		}
		else {
			return openSocket();
		}
	}
	
	/**
	 * A duplicate request reports onlineFailed to listeners but still sends the packets again,
	 * updates the flag and returns true.
	 */
	public boolean setOnline(boolean status) {
		
		if(status==true && online==true) {
			IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : list) {
				listener.onlineFailed(new BMXException("BMXConnection is already online!"));
			}
		}
		if(status==false && online==false) {
		
			IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : list) {
				listener.onlineFailed(new BMXException("BMXConnection is already offline!"));
			}
		}
		if(status) {
			
			sendPacket(BMXPackets.constructOnlinePacket(clientname));
			online=true;
		}
		else {
		
			sendPacket(BMXPackets.constructOfflinePacket());
			// Going offline sends the offline packet followed by the disconnect packet.
			sendPacket(BMXPackets.constructDisconnectPacket());
			online=false;
		}
		
		//gib der Verbindung einen Augenblick Zeit
		try {
			// An interrupt during this pause is swallowed.
			Thread.sleep(20);
		} catch (InterruptedException e) {

		}
		return true;
	}

	/**
	 * Listeners hear socketConnectionLost once here and again on every pass of the retry loop,
	 * followed by socketReconnecting after each wait.
	 */
	public void socketConnectionInterrupted() {
		System.out.println("BMXConnection interrupted trying to reconnect");
		IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : list) {
			listener.socketConnectionLost();
		}
		Thread reconnect=new Thread(getClass().getName()) {
			public void run() {
				//funktioniert Neuanmeldung oder noch nicht
				boolean doendless=true;
				while(doendless) {
					IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : list) {
						listener.socketConnectionLost();
					}
					System.out.println(new Date()+" reconnect to "+hostname+" failed");
					try {
						Thread.sleep(RECONNECT_TIME);
					} catch (InterruptedException e) {
					}
					list=bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : list) {
						listener.socketReconnecting();
					}
					
					// The loop ends only when openSocket succeeds or this thread is interrupted;
					// an interrupt during sleep is swallowed, so only the flag check stops it.
					if(isInterrupted()) {
						doendless=false;
					}
					else {
						doendless=!openSocket();
					}
				}
				// After a successful reopen it goes online and requests the telegram table again,
				// whether or not enableAdressTable was ever called, then reports
				// socketConnectionEstablished.
				if(isInterrupted()==false && con.isAlive()) {
					setOnline(true);
					sendPacket(BMXPackets.constructGetTeleTabelle());
					IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : list) {
						listener.socketConnectionEstablished();
					}
				}
			}
		};
		reconnect.start();
	}

	/**
	 * With a connection present, it first goes offline, which sends the offline and disconnect
	 * packets and reports onlineFailed if already offline, then closes the thread's socket. It
	 * returns true in every case.
	 */
	public boolean closeSocket() {
		System.out.println("closing bmx socket");
		if(con!=null) {
			setOnline(false);
			con.closeSocket();
		}
		return true;
	}
		
	
	/**
	 * A null packet is ignored; without a connection the packet is dropped, but listeners still
	 * receive it through sentBMXData.
	 */
	public void sendPacket(byte[] data) {
		if(data==null) return;
	
		if(con!=null) con.sendPacket(data);
		IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : list) {
			listener.sentBMXData(data);
		}

	}
	
	/**
	 * Returns null when no address table has been enabled.
	 */
	public BMXTelegram getTelegramForAddress(int address) {
		return addressTable==null?null:addressTable.getTelegramForAddress(address);
	}
	
	/**
	 * Listeners are notified before the telegram is inserted into the address table, if one
	 * exists.
	 */
	private void sendTelegramToListeners(BMXTelegram telegram) {
		IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : list) {
			listener.getTelegram(telegram);
			
		}
		if(addressTable!=null) {
			addressTable.insertTelegram(telegram);
		}
	}
	/**
	 * Passes an address and status pair to every listener's addressTableStatus.
	 */
	public void sendAddressTableStatus(int address,int status) {
		IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : list) {
			listener.addressTableStatus(address, status);
		}
	}
	public void addressTableCompleted() {
		IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : list) {
			listener.addressTableCompleted();
		}	
    }
	
	/**
	 * Notifies every listener, then prints the stack trace.
	 */
	public void socketDisconnectionFailed(Exception e) {
		IBMXListener[] list=bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : list) {
			listener.socketDisconnectionFailed(e);
		}
		e.printStackTrace();
	}
	public String getServerName() {
		return serverName;
	}
	public String getServerVersion() {
		return serverVersion;
	}
	public String getProtocol() {
		return protocol;
	}
	/**
	 * Boxes the primitive field, which stays 0.0 until a protocol version is parsed successfully.
	 */
	public Double getProtocolVersion() {
		return protocolVersion;
	}

	

}
