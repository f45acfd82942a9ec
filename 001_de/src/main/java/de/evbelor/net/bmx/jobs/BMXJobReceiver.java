/*
 * Callbacks for job events: three signal completion or change without data, one delivers a
 * BMXJobData, and three report an id with an error string.
 */
package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.jobdata.BMXJobData;

public interface BMXJobReceiver {

	public void autoPossibilityFinished();
	
	public void autoListeFinished();
	
	public void autoListeChanged();
	
	public void inGetAutoItem(BMXJobData j);
	
	public void inAddAutoItem(int id, String error);
	
	public void inStoreAutoItem(int id, String error);
	
	public void inDeleteAutoItem(int id, String error);
	
}
