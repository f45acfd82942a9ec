/*
 * Gives every BMXJobReceiver method an empty body, so a subclass overrides only the callbacks it
 * needs. Being abstract, it must be subclassed before use.
 */
package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.jobdata.BMXJobData;

public abstract class BMXJobReceiverAdapter  implements BMXJobReceiver {

	@Override
	public void autoListeFinished() {}

	@Override
	public void autoListeChanged() {}

	@Override
	public void autoPossibilityFinished() {}

	@Override
	public void inAddAutoItem(int id, String error) {}

	@Override
	public void inDeleteAutoItem(int id, String error) {}

	@Override
	public void inGetAutoItem(BMXJobData j) {	}

	@Override
	public void inStoreAutoItem(int id, String error) {}

}
