package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.evbelor.net.bmx.interfaces.IBMXConnection;

/**
 * holds current status of group addresses
 * 
 *
 */
public class BMXAddressTable {
	
	private IBMXConnection con;
	
	private BMXTelegram[] status;
	
	private boolean completed = false;

	public BMXAddressTable(IBMXConnection con) {
		
		status = new BMXTelegram[65536];
		this.con = con;
	}


	/**
	 * call this method to add a new group address telegram to the table
	 */
	public void insertTelegram(BMXTelegram aTelegram) {
		//ignore telegrams without address and value ("group=0 value=0.0")
		if(aTelegram.getAddress() == 0 && aTelegram.getDate() == 0){
			return;
		}
		status[aTelegram.getAddress()] = aTelegram;
	}


	public void addressTableCompleted() {
		completed = true;
	}


	public BMXTelegram getTelegramForAddress(int address) {
		//check if address is valid
		if(address < 0 || address >= status.length)
			return null;
		return status[address];
	}


	public boolean isCompleted() {
		return completed;
	}
	
}
