/*
 * Contract for version-two bodies: a display description, the serialized bytes and a declared
 * length.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.DataContainer;

public abstract class EpDatagramBody extends DataContainer {

	public abstract String getDescription();
	public abstract byte[] getBytes();
	public abstract int getLength();

}
