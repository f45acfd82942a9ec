/*
 * Feeds a version 2 beacon, built byte by byte, twice into the DatagramListener that EvbeLorList
 * keeps in its private field dl, reached by reflection. The test then checks that the list shows a
 * single entry with the right name, address and HTTP port. The selection is made on the Swing
 * event thread through invokeAndWait. Reachability is settled some time after the beacon arrives,
 * so the test polls for up to six seconds until it leaves REACHABLE_UNKNOWN.
 */
package de.evbelor.net.mcast;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.lang.reflect.Field;

import org.junit.Test;

import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;
import de.evbelor.net.mcast.utils.MCastTools;

public class EvbeLorListTest {

	/** a device beacon as the stand-in sends it, HTTP port above 32767 */
	private static byte[] beacon() {
		byte[] b = new byte[192];
		MCastTools.setBytes(new byte[] { 3, 2 }, b, 0, 2);
		MCastTools.setShort((short) 2, b, 2);
		MCastTools.setShort((short) 0x0100, b, 12);
		MCastTools.setBytes(new byte[] { 127, 0, 0, 1 }, b, 14, 4);
		MCastTools.setInt(1, b, 22);
		MCastTools.setString("evbeLor stand-in", b, 30, 32);
		// 40080 does not fit a signed short and is stored as a negative value, which is why the
		// assertion masks it with 0xffff.
		MCastTools.setShort((short) 40080, b, 22 + 126);
		return b;
	}

	/** no multicast socket: the bytes go to the listener the list registers with its MulticastThread */
	@Test
	public void listsABeaconOnceAndGivesHostAndHttpPort() throws Exception {
		EvbeLorList list = new EvbeLorList(null);
		Field f = EvbeLorList.class.getDeclaredField("dl");
		f.setAccessible(true);
		DatagramListener dl = (DatagramListener) f.get(list);
		dl.receivedBeacon(new EpDatagram(beacon(), 0, 192));
		// A second beacon from the same device must not add a second row.
		dl.receivedBeacon(new EpDatagram(beacon(), 0, 192));
		EventQueue.invokeAndWait(() -> list.setSelectedIndex(0));

		assertEquals(1, list.getModel().getSize());
		EpDatagram dg = (EpDatagram) list.getSelectedValue();
		assertEquals("evbeLor stand-in (BT0000000001)", dg.toString());
		// as the upload dialog fills its fields
		assertEquals("127.0.0.1", dg.getHeader().getInetAddress("hIP").getHostAddress());
		assertEquals(40080, dg.getBody().getPropertyShort("bPortHttp") & 0xffff);
		assertFalse(dg.isInRescueMode());
		for (int i = 0; i < 60 && dg.isReachable() == MCastGlobals.REACHABLE_UNKNOWN; i++) Thread.sleep(100);
		assertEquals(MCastGlobals.REACHABLE_TRUE, dg.isReachable());
	}
}
