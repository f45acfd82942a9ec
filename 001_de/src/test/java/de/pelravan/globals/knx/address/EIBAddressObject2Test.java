/*
 * Checks EIBAddressObject2 as a list of at most five distinct group addresses. The first address
 * is the send (master) address. The test parses mixed separators, drops duplicates and invalid
 * items, reorders and removes entries, and builds the initialization packet. A second test
 * registers a listener and sends telegrams through newTelegram. Only a telegram to a member
 * address that also passes the object's status and data checks is kept and reported.
 */
package de.pelravan.globals.knx.address;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;

public class EIBAddressObject2Test {

	@Test
	public void holdsUpToFiveAddresses() {
		// Commas, semicolons, tabs and spaces all separate addresses. The repeated 1/0/2 and the
		// word x are skipped, and 1/0/6 is dropped because five are already held.
		EIBAddressObject2 o = new EIBAddressObject2("1/0/1, 1/0/2;1/0/2 x 1/0/3\t1/0/4 1/0/5 1/0/6");
		assertEquals(5, o.getAddressCount());
		assertEquals("1/0/1, 1/0/2, 1/0/3, 1/0/4, 1/0/5", o.getAddressObjectAsString());
		// The formatted string parses back to itself.
		assertEquals(o.getAddressObjectAsString(), new EIBAddressObject2(o.getAddressObjectAsString()).getAddressObjectAsString());
		assertNull(o.getAddress(5));
		// Adding to a full object leaves it at five addresses.
		o.addAddress(EIBAddress2.getAddress("2/0/1"));
		assertEquals(5, o.getAddressCount());
		// makeMaster(2) moves the third address to the front and keeps the order of the others.
		// The front address is the one used for sending.
		o.makeMaster(2);
		assertEquals("1/0/3, 1/0/1, 1/0/2, 1/0/4, 1/0/5", o.getAddressObjectAsString());
		assertEquals(EIBAddress2.getValidAddress("1/0/3"), o.getSendAddress());
		o.removeAddress(0);
		// An index past the end is ignored, so only removeAddress(0) shrinks the list to four.
		o.removeAddress(9);
		assertEquals(4, o.getAddressCount());

		// Zero, 70000 (above 65535) and the repeated 2563 are dropped. The result is padded with
		// zeros to five slots.
		EIBAddressObject2 ints = new EIBAddressObject2(new int[] { 0, 2563, 70000, 2563, 1 });
		assertArrayEquals(new int[] { 2563, 1, 0, 0, 0 }, ints.getAddressObjectAsInteger());

		EIBAddressObject2 empty = new EIBAddressObject2((String) null);
		assertFalse(empty.isActive());
		assertEquals(0, empty.getSendAddress());
		assertEquals("", empty.getAddressObjectAsString());
		// An object with no address has no initialization packet.
		assertNull(empty.getInitializationPackage());
		// The packet is addressed to the master 2563, written as 3, 10 in the same framing as
		// BMXPackets.constructTelegram.
		assertArrayEquals(new byte[] { 9, 0, 4, 0, 3, 10, 0, 0, 0 }, ints.getInitializationPackage());
	}

	@Test
	public void notifiesListenersOfMatchingTelegrams() {
		EIBAddressObject2 o = new EIBAddressObject2("1/2/3 1/2/4");
		List<EIBAddressObject2> calls = new ArrayList<EIBAddressObject2>();
		o.addEIBAddressListener2(calls::add);
		// A null telegram is ignored without error.
		o.newTelegram(null);
		// The address belongs to the object, but a zero status with no data is not counted.
		o.newTelegram(new BMXTelegram(BMXPackets.constructTelegram(2564, new byte[] { 0, 0 }, null)));
		// 2565 (1/2/5) is not one of the object's addresses.
		o.newTelegram(new BMXTelegram(BMXPackets.constructTelegram(2565, BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[] { 1 })));
		assertTrue(calls.isEmpty());
		assertNull(o.getLastTelegram());
		// Status 2, 1 with one data byte to member 2564 is the case that counts. The listener gets
		// the object itself, and the telegram is kept as the last one.
		BMXTelegram t = new BMXTelegram(BMXPackets.constructTelegram(2564, new byte[] { 2, 1 }, new byte[] { 1 }));
		o.newTelegram(t);
		assertEquals(1, calls.size());
		assertSame(o, calls.get(0));
		assertSame(t, o.getLastTelegram());
	}
}
