package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.interfaces.IBMXListener;

/**
 * <p>
 * This class implements all functions &amp; methods described on the
 * {@link IBMXListener} with empty bodies, so a listener only needs to
 * override the methods it is interested in.
 * 
 */
public abstract class BMXListenerAdapter implements IBMXListener {
	public void onlineFailed(Exception e) {
	}

	public void getSystem(int systemType, String serialNumber) {
	}

	public void socketDisconnectionFailed(Exception e) {
	}

	public void socketConnectionInterrupted() {
	}

	public void socketConnectionLost() {
	}

	public void socketReconnecting() {
	}

	public void socketConnectionOpened() {
	}

	public void socketConnectionEstablished() {
	}

	// Bus data
	public void getTelegram(BMXTelegram telegram) {
	}

	// Internal data
	public void addressTableCompleted() {
	}

	public void addressTableStatus(int position, int value) {
	}

	public void getAutoPossibility(LibID libId, String artName) {
	}

	public void getAutoListe(BMXBasicJobData listItem) {
	}

	public void getAutoItem(BMXJobData listItem) {
	}

	public void addAutoItem(byte[] key, String segmentName) {
	}

	public void deleteAutoItem(byte[] key, String segmentName) {
	}

	public void storeAutoItem(byte[] key, String segmentName) {
	}

	public void changeAutoItem() {
	}

	public void setConfig(byte[] name, int value) {
	}

	public void getCrypto(byte[] value) {
	}

	public void getTraceListeFiltered(short filter, BMXTelegram telegram) {
	}

	public void getTraceListe(BMXTelegram telegram) {
	}

	// Online data
	public void rapData(int position) {
	}

	public void getAstroFunc(short function, int astro, String ma) {
	}

	public void sentBMXData(byte[] data) {
	}
}
