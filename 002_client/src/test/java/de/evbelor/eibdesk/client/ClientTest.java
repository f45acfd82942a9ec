/*
 * Runs client classes against a DeviceStandIn server started once for the whole class. The server
 * gets port 0 for HTTP, BMX and SSH, and the real ports are read back from its getters. A zipped
 * project is placed in its data directory. A second raw socket joins as a bus participant.
 * nextTelegram reads the write telegrams the server echoes there, and the socket's own writes set
 * values that the client then has to pick up. handler() keeps its connection in a field so that
 * @After always closes it. Frame tests write config.xml into the working directory and are skipped
 * without a display.
 */
package de.evbelor.eibdesk.client;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.eibdesk.client.elements.ClientDimmer;
import de.evbelor.eibdesk.client.elements.ClientElement;
import de.evbelor.eibdesk.client.elements.ClientSwitch;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.net.HostInformation;
import de.evbelor.standin.DeviceStandIn;
import de.evbelor.utils.file.FileCommunication;
import de.evbelor.utils.localization.Messages;
import de.pelravan.globals.bmx.BMXPackets;

/** The client's jobs through its own classes against the device stand-in (the frame test needs a display). */
public class ClientTest {

	/**
	 * The two offices share the username kitchen and differ only in password, so the password
	 * decides which office is picked. The Küche office lists one element of each type 0 through 7.
	 */
	private static final String PROJECT = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<!DOCTYPE USERLIST>\n<project>\n"
			+ "<folder name=\"Ground floor\">\n<office name=\"K\u00fcche\" username=\"kitchen\" password=\"secret\">\n"
			+ "\t<element type=\"0\" version=\"1\" description=\"Light\" addressobject0=\"1/0/1\" />\n"
			+ "\t<element type=\"1\" version=\"1\" description=\"Heating\" addressobject0=\"3/0/1\" addressobject1=\"3/0/2\" />\n"
			+ "\t<element type=\"2\" version=\"1\" description=\"Blind\" invert=\"false\" addressobject0=\"2/0/1\" addressobject1=\"2/0/9\" addressobject2=\"2/0/2\" />\n"
			+ "\t<element type=\"3\" version=\"1\" description=\"Blind step\" invert=\"true\" addressobject0=\"2/0/3\" addressobject1=\"2/0/9\" />\n"
			+ "\t<element type=\"4\" version=\"1\" description=\"Dimmer\" addressobject0=\"1/1/1\" />\n"
			+ "\t<element type=\"5\" version=\"1\" description=\"Dimmer 4 bit\" addressobject0=\"1/2/1\" addressobject1=\"1/2/2\" />\n"
			+ "\t<element type=\"6\" version=\"1\" description=\"Bell\" pressAddress=\"1/3/1\" pressAction=\"1\" releaseAddress=\"1/3/1\" releaseAction=\"0\" />\n"
			+ "\t<element type=\"7\" version=\"1\" description=\"Scene\" releaseAddress=\"1/4/1\" releaseAction=\"12\" />\n"
			+ "</office>\n</folder>\n<office name=\"Hall\" username=\"kitchen\" password=\"hall\">\n</office>\n</project>";

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static DeviceStandIn standIn;
	private static Socket bus;
	private static DataInputStream busIn;
	private BMXAutoConnectionHandler bch;

	@BeforeClass
	public static void startStandIn() throws Exception {
		Globals.messages = new Messages("de.evbelor.eibdesk.messages");
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
		// The zipped project is placed under this path inside the server's data directory, and the
		// frame test loads it from there.
		Path visu = Files.createDirectories(dir.getRoot().toPath().resolve("home/bt1/htdocs/visu"));
		Files.write(visu.resolve("eibDesk.xml.zip"), FileCommunication.getZippedData(PROJECT.getBytes(StandardCharsets.ISO_8859_1)));
		// a second participant on the bus: sees every write the stand-in echoes and writes values itself
		bus = new Socket("127.0.0.1", standIn.getBmxPort());
		// With a 5-second read timeout, nextTelegram throws instead of blocking forever when no
		// telegram comes.
		bus.setSoTimeout(5000);
		busIn = new DataInputStream(bus.getInputStream());
		// The bus socket announces itself as online before any test runs.
		bus.getOutputStream().write(BMXPackets.constructOnlinePacket("bus"));
	}

	@AfterClass
	public static void stopStandIn() throws IOException {
		bus.close();
		standIn.stop();
	}

	@After
	public void closeConnection() {
		// Tests that build no handler leave bch null.
		if (bch != null) bch.closeConnection();
	}

	private BMXAutoConnectionHandler handler() throws IOException {
		// as ClientFrame.loadProject: the BMX port comes from the host information
		HostInformation hostInfo = new HostInformation("127.0.0.1", standIn.getHttpPort());
		// The handler is stored in bch so closeConnection can close it after each test, even a
		// failed one.
		bch = new BMXAutoConnectionHandler("127.0.0.1", hostInfo.getBmxTcpPort(), "eibDesk");
		return bch;
	}

	/** the next telegram (cmd 4) the bus sees, as raw packet bytes */
	private static byte[] nextTelegram() throws IOException {
		while (true) {
			// The length is little-endian and counts the whole packet, including these two bytes.
			int len = busIn.readUnsignedByte() | (busIn.readUnsignedByte() << 8);
			byte[] p = new byte[len];
			// The length bytes are put back so the array matches what BMXPackets builds.
			p[0] = (byte) len;
			p[1] = (byte) (len >> 8);
			busIn.readFully(p, 2, len - 2);
			// Any packet whose command is not 4 is read and discarded.
			if (p[2] == 4 && p[3] == 0) return p;
		}
	}

	/**
	 * Searches depth first, so components are found in the order they were added. That order is
	 * what lets the tests pick buttons by index.
	 */
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, found);
		}
		return found;
	}

	/**
	 * Takes alternating key and value strings. An odd count would make the loop read past the end
	 * of the array.
	 */
	private static HashMap<String, String> props(String... keyValues) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	/** ClientFrame reads config.xml from the working directory (surefire runs in target/) */
	private static ClientFrame frame(String username, String password) throws IOException {
		// The username and password go into the XML without escaping.
		Files.writeString(Path.of("config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"evbelor-address\">127.0.0.1</entry>\n<entry key=\"evbelor-httpport\">" + standIn.getHttpPort() + "</entry>\n"
				+ "<entry key=\"username\">" + username + "</entry>\n<entry key=\"password\">" + password + "</entry>\n</properties>\n");
		return new ClientFrame();
	}

	@Test
	public void loadsTheProjectFromTheDeviceAndPicksTheOfficeByLogin() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		ClientFrame hall = frame("kitchen", "hall");
		// The Hall office has no elements, so no ClientElement is built.
		assertEquals("eibDesk Client: Hall", hall.getTitle());
		assertTrue(find(hall.getContentPane(), ClientElement.class, new ArrayList<ClientElement>()).isEmpty());
		hall.dispose();

		ClientFrame kitchen = frame("kitchen", "secret");
		assertEquals("eibDesk Client: K\u00fcche", kitchen.getTitle());
		List<ClientElement> elements = find(kitchen.getContentPane(), ClientElement.class, new ArrayList<ClientElement>());
		assertEquals(8, elements.size());
		// Elements appear in file order, which here is type 0 through 7.
		for (int i = 0; i < elements.size(); i++)
			assertEquals(i, elements.get(i).getElementType());
		kitchen.dispose();
	}

	@Test
	public void switchSendsOnAndOffTelegrams() throws Exception {
		ClientSwitch light = new ClientSwitch(handler(), props("description", "Light", "addressobject0", "1/0/1"));
		List<JButton> buttons = find(light, JButton.class, new ArrayList<JButton>());
		// The first button sends value 1, the second value 0.
		buttons.get(0).doClick();
		// len 9, cmd 4, address 1/0/1 = 0x0801 LE, function 6, size 1 bit, value 1
		assertArrayEquals(new byte[] { 9, 0, 4, 0, 0x01, 0x08, 6, 1, 1 }, nextTelegram());
		buttons.get(1).doClick();
		assertArrayEquals(new byte[] { 9, 0, 4, 0, 0x01, 0x08, 6, 1, 0 }, nextTelegram());
	}

	@Test
	public void dimmerShowsTheStoredValueAndFollowsTheBus() throws Exception {
		// 1/1/1 = 2305: 0x80 stored before the client starts, then 0xBF written while it is online
		bus.getOutputStream().write(BMXPackets.constructTelegram(2305, BMXPackets.STATUS_1BYTE_EXTERN, new byte[] { (byte) 0x80 }));
		// Reads the server's echo of this write so that it is not mistaken for a later telegram.
		nextTelegram();
		ClientDimmer dimmer = new ClientDimmer(handler(), props("description", "Dimmer", "addressobject0", "1/1/1"));
		JSlider slider = find(dimmer, JSlider.class, new ArrayList<JSlider>()).get(0);
		// The value arrives asynchronously, so the test polls for up to 50 times 100 ms before
		// asserting.
		for (int i = 0; i < 50 && slider.getValue() != 50; i++)
			Thread.sleep(100);
		// The stored 0x80 (128) shows as slider value 50.
		assertEquals(50, slider.getValue());

		bus.getOutputStream().write(BMXPackets.constructTelegram(2305, BMXPackets.STATUS_1BYTE_EXTERN, new byte[] { (byte) 0xBF }));
		nextTelegram();
		for (int i = 0; i < 50 && slider.getValue() != 75; i++)
			Thread.sleep(100);
		// 0xBF (191), written while the client is online, shows as 75.
		assertEquals(75, slider.getValue());
	}
}
