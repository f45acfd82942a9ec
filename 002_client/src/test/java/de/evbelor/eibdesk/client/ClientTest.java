package de.evbelor.eibdesk.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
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
import org.xml.sax.Attributes;

import de.evbelor.eibdesk.client.elements.ClientDimmer;
import de.evbelor.eibdesk.client.elements.ClientElement;
import de.evbelor.eibdesk.client.elements.ClientSwitch;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.eibdesk.utils.xml.LoaderInterface;
import de.evbelor.eibdesk.utils.xml.XMLFileLoader;
import de.evbelor.net.HostInformation;
import de.evbelor.standin.DeviceStandIn;
import de.evbelor.utils.file.FileCommunication;
import de.evbelor.utils.localization.Messages;
import de.pelravan.globals.bmx.BMXPackets;

/** The client's jobs through its own classes against the device stand-in (no display needed). */
public class ClientTest {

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
		Path visu = Files.createDirectories(dir.getRoot().toPath().resolve("home/bt1/htdocs/visu"));
		Files.write(visu.resolve("eibDesk.xml.zip"), FileCommunication.getZippedData(PROJECT.getBytes(StandardCharsets.ISO_8859_1)));
		// a second participant on the bus: sees every write the stand-in echoes and writes values itself
		bus = new Socket("127.0.0.1", standIn.getBmxPort());
		bus.setSoTimeout(5000);
		busIn = new DataInputStream(bus.getInputStream());
		bus.getOutputStream().write(BMXPackets.constructOnlinePacket("bus"));
	}

	@AfterClass
	public static void stopStandIn() throws IOException {
		bus.close();
		standIn.stop();
	}

	@After
	public void closeConnection() {
		if (bch != null) bch.closeConnection();
	}

	private BMXAutoConnectionHandler handler() throws IOException {
		// as ClientFrame.loadProject: the BMX port comes from the host information
		HostInformation hostInfo = new HostInformation("127.0.0.1", standIn.getHttpPort());
		bch = new BMXAutoConnectionHandler("127.0.0.1", hostInfo.getBmxTcpPort(), "eibDesk");
		return bch;
	}

	/** the next telegram (cmd 4) the bus sees, as raw packet bytes */
	private static byte[] nextTelegram() throws IOException {
		while (true) {
			int len = busIn.readUnsignedByte() | (busIn.readUnsignedByte() << 8);
			byte[] p = new byte[len];
			p[0] = (byte) len;
			p[1] = (byte) (len >> 8);
			busIn.readFully(p, 2, len - 2);
			if (p[2] == 4 && p[3] == 0) return p;
		}
	}

	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, found);
		}
		return found;
	}

	private static HashMap<String, String> props(String... keyValues) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	@Test
	public void loadsTheProjectFromTheDeviceAndPicksTheOfficeByLogin() throws Exception {
		final List<Office> offices = new ArrayList<Office>();
		// the loader as ClientFrame.loadProject builds it
		LoaderInterface li = new LoaderInterface() {
			private Office currentOffice;

			public void XMLAddFolder(Attributes attributes) {}

			public void XMLAddElement(Attributes attributes) {
				currentOffice.addElement(attributes);
			}

			public void XMLAddOffice(Attributes attributes) {
				currentOffice = new Office(attributes);
				offices.add(currentOffice);
			}

			public void XMLEndFolder() {}

			public void XMLFinishedLoading() {}
		};
		URLConnection connection = new URL("http://127.0.0.1:" + standIn.getHttpPort() + "/users/bt1/visu/eibDesk.xml.zip").openConnection();
		connection.setUseCaches(false);
		try (InputStream is = connection.getInputStream()) {
			assertTrue(XMLFileLoader.loadXMLFile(FileCommunication.readZipData(is), li));
		}

		// ClientFrame.getOffice: the first office whose username and password both match
		Office picked = null;
		for (Office o : offices)
			if (picked == null && o.getUsername().equals("kitchen") && o.getPassword().equals("hall")) picked = o;
		assertEquals("Hall", picked.getName());
		picked = null;
		for (Office o : offices)
			if (picked == null && o.getUsername().equals("kitchen") && o.getPassword().equals("secret")) picked = o;
		assertEquals("K\u00fcche", picked.getName());

		ClientElement[] elements = picked.getElements(handler());
		assertEquals(8, elements.length);
		for (int i = 0; i < elements.length; i++)
			assertEquals(i, elements[i].getElementType());
	}

	@Test
	public void switchSendsOnAndOffTelegrams() throws Exception {
		ClientSwitch light = new ClientSwitch(handler(), props("description", "Light", "addressobject0", "1/0/1"));
		List<JButton> buttons = find(light, JButton.class, new ArrayList<JButton>());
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
		nextTelegram();
		ClientDimmer dimmer = new ClientDimmer(handler(), props("description", "Dimmer", "addressobject0", "1/1/1"));
		JSlider slider = find(dimmer, JSlider.class, new ArrayList<JSlider>()).get(0);
		for (int i = 0; i < 50 && slider.getValue() != 50; i++)
			Thread.sleep(100);
		assertEquals(50, slider.getValue());

		bus.getOutputStream().write(BMXPackets.constructTelegram(2305, BMXPackets.STATUS_1BYTE_EXTERN, new byte[] { (byte) 0xBF }));
		nextTelegram();
		for (int i = 0; i < 50 && slider.getValue() != 75; i++)
			Thread.sleep(100);
		assertEquals(75, slider.getValue());
	}
}
