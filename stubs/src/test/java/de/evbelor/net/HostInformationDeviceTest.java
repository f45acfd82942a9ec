package de.evbelor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.standin.DeviceStandIn;

/** Device information and ports as the programs read them, from the stand-in. */
public class HostInformationDeviceTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void readsPortsAndDeviceInfo() throws Exception {
		DeviceStandIn standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--serial", "555", "--data", dir.getRoot().getPath());
		int http = standIn.getHttpPort();
		try {
			HostInformation host = new HostInformation("127.0.0.1", http);
			assertEquals(standIn.getBmxPort(), host.getBmxTcpPort());
			assertEquals(standIn.getBmxPort(), host.getBmxUdpPort());
			assertEquals(standIn.getSshPort(), host.getSshPort());
			assertEquals(http, host.getHttpPort());
			assertEquals("BT00000555", host.getSernr());
			assertEquals(555, host.getSernrAsInt());
			assertEquals("1.0.0", host.getFwVersion());
			assertEquals("evbeLor stand-in", host.getEpName());
			assertFalse(host.getEnOceanAvailable());
			assertEquals("http://127.0.0.1:" + http + "/users/bt1/visu", host.getURL("/users/bt1/visu").toString());
		} finally {
			standIn.stop();
		}
	}

	@Test(expected = IOException.class)
	public void unreachableDeviceThrows() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		new HostInformation("127.0.0.1", closed);
	}
}
