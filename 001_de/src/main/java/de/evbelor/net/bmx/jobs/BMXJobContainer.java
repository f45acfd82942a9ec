/*
 * Keeps a client-side copy of the jobs a BMX connection reports and relays job events to the
 * registered BMXJobReceiver objects. The constructor registers the container as a listener on the
 * connection. init() then clears all state and sends the AutoPossibility request. From there the
 * container drives the exchange itself: the end marker of the possibility replies triggers the
 * AutoListe request, whose replies fill jobs until their own end marker. The two finished flags
 * record how far this exchange has got, and changeAutoItem() restarts only the list part. The out*
 * methods send item requests, and their replies come back through the listener methods to every
 * receiver.
 */
package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class BMXJobContainer extends  BMXListenerAdapter {

	// Referenz zum BMX-Client
	private BMXConnectionHandler connectionHandler;
	/**
	 * Collects the possibilities reported before their end marker; init() clears it.
	 */
	private BMXJobList jobList;
	private boolean autoPossibilityFinished = false;
	private boolean autoListeFinished = false;
	/**
	 * Filled by getAutoListe until its end marker arrives; changeAutoItem replaces it with a new
	 * empty list.
	 */
	private ArrayList<BMXBasicJobData> jobs = new ArrayList<BMXBasicJobData>();
	private ArrayList<BMXJobReceiver> receivers = new ArrayList<BMXJobReceiver>();	
	
	public BMXJobContainer(BMXConnectionHandler bmxClient) {
		this.connectionHandler = bmxClient;
		this.jobList = new BMXJobList(); 
		this.connectionHandler.getBMXConnection().addBMXListener(this);
	}
	
	/**
	 * JobContainer initialisieren.
	 * Leert Jobs und Jobliste und fordert die AutoPossibilities an.
	 */
	public void init() {
		jobs.clear();
		jobList.clear();
		// Both flags are reset before the request goes out, so callers polling them wait for the
		// new replies.
		autoPossibilityFinished = false;
		autoListeFinished = false;
		// fordere die AutoPossibilities an
		connectionHandler.sendPacket( BMXPackets.constructAutoPossibility());
	}
	
	public void addReceiver(BMXJobReceiver receiver) {
		this.receivers.add(receiver);
	}
	
	public void removeReceiver(BMXJobReceiver receiver) {
		// Null and unknown receivers are ignored.
		if (receiver != null && this.receivers.contains(receiver)) {
			this.receivers.remove(receiver);
		}
	}
	

	/**
	 * Returns a new list of the jobs whose LibID matches id and whose version lies in the
	 * inclusive range; for example, min 2 and max 4 keep versions 2, 3 and 4 and drop 5.
	 */
	public ArrayList<BMXBasicJobData> getJobsByLibID(LibID id, int minVersion, int maxVersion) {
		ArrayList<BMXBasicJobData> res = new ArrayList<BMXBasicJobData>();
		for (BMXBasicJobData j:jobs) {
			LibID jid = j.getLibID();
			if (jid.equalsLibID(id) && (jid.getVersion() >= minVersion) && (jid.getVersion() <= maxVersion)) {
				res.add(j);
			}
				
		}
		
		// Sorts by the natural ordering of BMXBasicJobData.
		Collections.sort(res);
		
		return res;
	}
	
	public BMXJobList getJobList() {
		return this.jobList;
	}
	
	
	public boolean autoPossibilityFinished() {
		return this.autoPossibilityFinished;
	}
	
	public boolean autoListeFinished() {
		return this.autoListeFinished;
	}
	
	public void outGetAutoItem(BMXBasicJobData job) {
		connectionHandler.sendPacket( BMXPackets.constructGetAutoItem(job));
	}
	
	public void outAddAutoItem(BMXJobData j) {
		connectionHandler.sendPacket(BMXPackets.constructAddAutoItem(j));
	}
	
	public void outStoreAutoItem(BMXJobData j) {
		connectionHandler.sendPacket(BMXPackets.constructStoreAutoItem(j));
	}
	
	public void outDeleteAutoItem(BMXBasicJobData job) {
		connectionHandler.sendPacket(BMXPackets.constructDeleteAutoItem(job));
	}

	/*
	 * #############################################################
	 * Listener start
	 */
	@Override
	public void getAutoPossibility(LibID libID, String name) {
		// A LibID equal to LibID(0, 0, 0) ends the possibility replies, and only then is the job
		// list requested.
		if (libID.equalsAll(new LibID(0, 0, 0))) {
			connectionHandler.sendPacket(BMXPackets.constructAutoListe());
			autoPossibilityFinished = true;
			for (int i=0; i < receivers.size(); i++) {
				receivers.get(i).autoPossibilityFinished();
			}
		} else {
			jobList.getAutoPossibility(libID, name);
		}
	}
	
	@Override
	public void getAutoListe(BMXBasicJobData info) {
		if (info.getLibID().equalsAll(new LibID(0, 0, 0))) {
			// A reply with that LibID but a non-empty name is dropped: it neither ends the list
			// nor gets added.
			if (info.getName().length() != 0) 
				return;
			
			autoListeFinished = true;
			for (int i=0; i < receivers.size(); i++) {
				receivers.get(i).autoListeFinished();
			}
		} else {
			jobs.add(info);
		}
	}
	
	
	@Override
	public void getAutoItem(BMXJobData j) {
		for (BMXJobReceiver o: receivers) {
			o.inGetAutoItem(j);
		}
		fireAutoListeChanged();
	}
	
	@Override
	public void addAutoItem(byte[] recordID, String error) {
		// Assembles four bytes as a little-endian int: bytes 0x01, 0x02, 0x00, 0x00 give 0x0201 =
		// 513. recordID must hold at least four bytes.
		int id = (recordID[0]  & 0xFF);
		id |= (recordID[1] & 0xFF)<< 8 ;
		id |= (recordID[2] & 0xFF)<< 16 ;
		id |= (recordID[3] & 0xFF)<< 24 ;
		
		for (BMXJobReceiver o: receivers) {
			o.inAddAutoItem(id, error);
		}
		fireAutoListeChanged();
		
	}
	
	@Override
	public void storeAutoItem(byte[] recordID, String error) {
		// Same little-endian decoding as in addAutoItem.
		int id = (recordID[0]  & 0xFF);
		id |= (recordID[1] & 0xFF)<< 8 ;
		id |= (recordID[2] & 0xFF)<< 16 ;
		id |= (recordID[3] & 0xFF)<< 24 ;
		
		for (BMXJobReceiver o: receivers) {
			o.inStoreAutoItem(id, error);
		}
		fireAutoListeChanged();
	}
	
	@Override
	public void deleteAutoItem(byte[] recordID, String error) {
		int id = (recordID[0]  & 0xFF);
		id |= (recordID[1] & 0xFF)<< 8 ;
		id |= (recordID[2] & 0xFF)<< 16 ;
		id |= (recordID[3] & 0xFF)<< 24 ;
		
		for (BMXJobReceiver o: receivers) {
			o.inDeleteAutoItem(id, error);
		}
		fireAutoListeChanged();
	}
	
	private void fireAutoListeChanged() {
		for (BMXJobReceiver o: receivers) {
			o.autoListeChanged();
		}
	}
	
	@Override
	public void changeAutoItem() {
		// Only a completed list is reloaded; a change during loading is ignored. The flag reset
		// makes autoListeFinished() report false until the new end marker arrives.
		if (autoListeFinished) {
			autoListeFinished = false;
			jobs = new ArrayList<BMXBasicJobData>();
			connectionHandler.sendPacket(BMXPackets.constructAutoListe());
		}
	}

	/*
	 * #############################################################
	 * Listener Ende
	 */
	

	
}
