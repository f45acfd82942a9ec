/*
 * Keeps up to five distinct group addresses, the first of which is the send address, and forwards
 * matching telegrams to listeners. The constructors and addAddress all go through append, which
 * silently drops invalid, repeated or surplus addresses. makeMaster reorders the list to change
 * the send address. newTelegram stores the latest accepted telegram before notifying each
 * listener, which can then read it back.
 */
package de.pelravan.globals.knx.address;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;

public class EIBAddressObject2 {

	private static final int MAX_ADDRESSES = 5;

	private final List<EIBAddress2> addresses = new ArrayList<EIBAddress2>();
	/**
	 * Copy-on-write, so a listener added during notification does not disturb the loop in
	 * progress.
	 */
	private final List<EIBAddressListener2> listeners = new CopyOnWriteArrayList<EIBAddressListener2>();
	private volatile BMXTelegram lastTelegram;

	public EIBAddressObject2(String addresses) {
		if (addresses == null) return;
		// Unlike AddressObject, this does not trim, so empty tokens reach the parser, return null
		// and are skipped.
		for (String token : addresses.split("[,;\\s]+")) {
			append(EIBAddress2.getAddress(token));
		}
	}

	public EIBAddressObject2(int[] addresses) {
		if (addresses == null) return;
		for (int address : addresses) {
			append(EIBAddress2.getAddress(address));
		}
	}

	private void append(EIBAddress2 a) {
		if (a == null || addresses.size() >= MAX_ADDRESSES || contains(a.getIntAddress())) return;
		addresses.add(a);
	}

	private boolean contains(int address) {
		for (EIBAddress2 a : addresses) {
			if (a.getIntAddress() == address) return true;
		}
		return false;
	}

	public int getAddressCount() {
		return addresses.size();
	}

	public EIBAddress2 getAddress(int index) {
		if (index < 0 || index >= addresses.size()) return null;
		return addresses.get(index);
	}

	public void addAddress(EIBAddress2 a) {
		append(a);
	}

	public void removeAddress(int index) {
		if (index < 0 || index >= addresses.size()) return;
		addresses.remove(index);
	}

	public void makeMaster(int index) {
		if (index < 0 || index >= addresses.size()) return;
		// Moves the entry to the front: with 1/2/3 and 1/2/4 and index 1, the send address becomes
		// 1/2/4.
		addresses.add(0, addresses.remove(index));
	}

	public int getSendAddress() {
		return addresses.isEmpty() ? 0 : addresses.get(0).getIntAddress();
	}

	public int[] getAddressObjectAsInteger() {
		// Always has five slots, and unused ones stay 0.
		int[] result = new int[MAX_ADDRESSES];
		for (int i = 0; i < addresses.size(); i++) {
			result[i] = addresses.get(i).getIntAddress();
		}
		return result;
	}

	public String getAddressObjectAsString() {
		StringBuilder sb = new StringBuilder();
		for (EIBAddress2 a : addresses) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(a.getStrAddress());
		}
		return sb.toString();
	}

	public boolean isActive() {
		return getAddressCount() > 0;
	}

	public void addEIBAddressListener2(EIBAddressListener2 l) {
		listeners.add(l);
	}

	public void newTelegram(BMXTelegram t) {
		if (t == null) return;
		// A read request carrying no data is ignored, as are telegrams for addresses not in the
		// list.
		if (t.getStatusFunction() == 0 && t.getSize() == 0) return;
		if (!contains(t.getAddress())) return;
		lastTelegram = t;
		for (EIBAddressListener2 l : listeners) {
			l.addressUpdated(this);
		}
	}

	public BMXTelegram getLastTelegram() {
		return lastTelegram;
	}

	public byte[] getInitializationPackage() {
		if (!isActive()) return null;
		return BMXPackets.constructTelegram(getSendAddress(), new byte[] { 0, 0 }, new byte[] { 0 });
	}
}
