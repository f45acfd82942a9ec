/*
 * Declares event callbacks for socket lifecycle changes and failures, address-table progress,
 * received telegrams and trace lists, auto-item list data, configuration and crypto bytes, and
 * sent payloads.
 */
package de.evbelor.net.bmx.interfaces;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

import java.util.EventListener;

/**
 * Extending the java.util.EventListener marker interface adds no methods, so these callbacks are
 * all an implementation must provide.
 */
public interface IBMXListener extends EventListener {

	/**
	 * Only the two failure callbacks, this one and onlineFailed, pass the causing exception; the
	 * other socket callbacks take no arguments.
	 */
	public void socketDisconnectionFailed(Exception e);

	public void socketConnectionInterrupted();

	public void socketConnectionLost();

	public void socketReconnecting();

	public void socketConnectionOpened();

	public void socketConnectionEstablished();

	public void onlineFailed(Exception e);

	public void getSystem(int id, String name);

	public void getAutoPossibility(LibID id, String fileName);

	public void getAutoListe(BMXBasicJobData liste);

	public void getAutoItem(BMXJobData liste);

	public void addAutoItem(byte[] autoItem, String fileName);

	public void deleteAutoItem(byte[] autoItem, String fileName);

	public void storeAutoItem(byte[] autoItem, String fileName);

	public void changeAutoItem();

	public void addressTableCompleted();

	public void addressTableStatus(int index, int length);

	public void getTelegram(BMXTelegram telegram);

	public void setConfig(byte[] cfgBytes, int offset);

	public void getCrypto(byte[] cryptoBytes);

	/**
	 * Same as getTraceListe except that it also passes a short object id alongside the telegram.
	 */
	public void getTraceListeFiltered(short objId, BMXTelegram telegram);

	public void getTraceListe(BMXTelegram telegram);

	public void rapData(int rapId);

	public void getAstroFunc(short objId, int attributInt, String res);

	public void sentBMXData(byte[] payload);

}
