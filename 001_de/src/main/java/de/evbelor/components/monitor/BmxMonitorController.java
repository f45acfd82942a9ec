/*
 * Runs one BMX request at a time and collects its replies into a shared MonitorModel. Each refresh
 * method first cancels any running request, clears the model and marks the connection connected.
 * It then attaches a single listener, reports the start to the subclass and only then sends the
 * request packet. The listener adds matching telegrams to the model until it sees the end
 * condition. It then detaches itself, marks the connection offline and reports the finish.
 * currentAction and currentListener hold the state of the running request.
 */
package de.evbelor.components.monitor;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

public abstract class BmxMonitorController {

	/**
	 * Action codes kept in currentAction and passed to the callbacks; ACTION_WAITING means no
	 * request is running.
	 */
	public static final int ACTION_WAITING          = 0;
	public static final int ACTION_REFRESH_STATUS_TABLE = 1;
	public static final int ACTION_REFRESH_HISTORY = 2;
	
	private MonitorModel<BMXTelegram> model = new MonitorModel<BMXTelegram>();
	private BMXConnectionHandler conn;
	
	/**
	 * Stays set after an action ends; cancel() only reaches it while currentAction is not
	 * ACTION_WAITING.
	 */
	private BMXListenerAdapter currentListener;
	private int currentAction = ACTION_WAITING;
	
	public BmxMonitorController(BMXConnectionHandler bmxConnection){
		
		this.conn = bmxConnection;
	}
	
	/**
	 * Invoked when the action process started
	 * @param action
	 */
	protected abstract void actionStarted(int action);
	
	/**
	 * Invoked when the action process finished 
	 * @param action
	 */
	protected abstract void actionFinished(int action);
	
	/**
	 * Invoked when the action process is canceled
	 * @param action
	 */
	protected abstract void actionCanceled(int action);
	
	public MonitorModel<BMXTelegram> getModel() {
		return model;
	}
	
	/**
	 * Refresh the Status Telegram Table
	 */
	public void refreshStatusTable() {
		
		// Cancelling first detaches the previous listener and reports actionCanceled, so its late
		// replies cannot land in the model being rebuilt.
		if (currentAction != ACTION_WAITING) cancel();
		
		model.clearItems();
		
		conn.setConnectionStatus(this, BMXConnectionHandler.STATUS_CONNECTED, false);
		
//		 Only allow one TeleTable Listener to be attached
		
		currentListener = new BMXListenerAdapter() {
			
			
			@Override
			public void getTelegram(BMXTelegram t) {
				// Drops only telegrams where both address and date are 0; address 0 with a nonzero
				// date is still kept.
				if (t.getAddress() != 0 || t.getDate() != 0 ) model.addItem(t);
			}
			
			@Override
			public void addressTableCompleted() {
			
				// `this` is the anonymous listener, the same object stored in currentListener, so
				// the one attached is the one removed.
				cleanupAction(this);
				
				// The callback receives the action code before it is reset to waiting.
				actionFinished(currentAction);				
			
				currentAction = ACTION_WAITING;
				tcount = 0;
				
			}
		};
		
		// The listener is attached before the packet is sent, so replies that arrive right after
		// the send are not missed.
		conn.getBMXConnection().addBMXListener(currentListener);
		currentAction = ACTION_REFRESH_STATUS_TABLE;
		actionStarted(currentAction);
		
		conn.sendPacket(BMXPackets.constructGetTeleTabelle());
		
	}
	
	/**
	 * Reset to 0 when the status table completes.
	 */
	int tcount = 0;
		
	/**
	 * Refresh the trace history; a telegram with date 0 ends the list.
	 */
	public void refreshHistory() {
		
				
		if (currentAction != ACTION_WAITING) cancel();
		
		model.clearItems();
		
		conn.setConnectionStatus(this, BMXConnectionHandler.STATUS_CONNECTED, false);
		

//		 Only allow one Trace List Listener to be attached
		
		currentListener = new BMXListenerAdapter() {
			
			@Override
			public void getTraceListe(BMXTelegram t) {
				// Telegrams with status function 6 or 2 are kept. A telegram with any other
				// function and date 0 ends the list. All others are ignored.
				if (t.getStatusFunction() == 6 || t.getStatusFunction() == 2) model.addItem(t);
				else {
					if (t.getDate() == 0) {
						
							cleanupAction(this);
							
							actionFinished(currentAction);				
						
							currentAction = ACTION_WAITING;
					}
				}
			}
		};
		
		conn.getBMXConnection().addBMXListener(currentListener);
		currentAction = ACTION_REFRESH_HISTORY;
		actionStarted(currentAction);

		conn.sendPacket(BMXPackets.constructTraceListe());		
		
	}
	
	/**
	 * Detaches the running listener, takes the connection offline, reports actionCanceled with the
	 * old code and then returns to waiting.
	 */
	private void cancel() {
		
		if (currentListener != null) {
			
			cleanupAction(currentListener);
			
			actionCanceled(currentAction);			
			currentAction = ACTION_WAITING;
		}
	}
	
	private void cleanupAction(BMXListenerAdapter l) {
		
		conn.getBMXConnection().removeBMXListener(l);
		
		conn.setConnectionStatus(this, BMXConnectionHandler.STATUS_OFFLINE, false);
	}
	
			

	
}
