package de.evbelor.net.bmx;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.net.bmx.jobs.BMXJobReceiverAdapter;
import de.evbelor.standin.DeviceStandIn;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.knx.address.EIBAddressObject2;

public class BMXConnectionHandlerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private DeviceStandIn standIn;
	private BMXConnection writer;
	private BMXConnectionHandler handler;

	@Before
	public void start() throws Exception {
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
	}

	@After
	public void stop() {
		if (handler != null) handler.closeConnection();
		if (writer != null) writer.closeSocket();
		standIn.stop();
	}

	/** writes a 1-byte value from a second connection and waits for its echo, so the stand-in holds it */
	static BMXConnection write(BMXConnection writer, int address, int value) throws InterruptedException {
		BlockingQueue<BMXTelegram> echo = new LinkedBlockingQueue<BMXTelegram>();
		BMXListenerAdapter l = new BMXListenerAdapter() {
			public void getTelegram(BMXTelegram t) {
				echo.add(t);
			}
		};
		writer.addBMXListener(l);
		writer.sendPacket(BMXPackets.constructTelegram(address, BMXPackets.STATUS_1BYTE_EXTERN, new byte[] { (byte) value }));
		assertNotNull(echo.poll(5, TimeUnit.SECONDS));
		writer.removeBMXListener(l);
		return writer;
	}

	@Test
	public void sharesOneConnectionAndFeedsAddressObjects() throws Exception {
		writer = new BMXConnection("127.0.0.1", standIn.getBmxPort(), "writer", 0, null);
		assertTrue(writer.openSocket());
		writer.setOnline(true);
		write(writer, 0x0A03, 42);

		BMXConnection con = new BMXConnection("127.0.0.1", standIn.getBmxPort(), "handler", 0, null);
		handler = new BMXConnectionHandler(con, 0);
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		handler.getBMXJobContainer().addReceiver(new BMXJobReceiverAdapter() {
			public void autoPossibilityFinished() {
				events.add("jobs");
			}
		});
		con.addBMXListener(new BMXListenerAdapter() {
			public void addressTableCompleted() {
				events.add("table");
			}
		});

		// two owners: the highest requested state wins
		handler.setConnectionStatus("a", BMXConnectionHandler.STATUS_ONLINE, false);
		handler.setConnectionStatus("b", BMXConnectionHandler.STATUS_CONNECTED, false);
		assertTrue(con.isConnected());
		assertTrue(con.isOnline());
		assertEquals("jobs", events.poll(5, TimeUnit.SECONDS));
		assertEquals("table", events.poll(5, TimeUnit.SECONDS));
		BMXJobList jobList = handler.getBMXJobContainer().getJobList();
		assertTrue(jobList.getJob(BMXJobList.LIBID_LOGIC).isEnabled());
		assertFalse(jobList.getJob(BMXJobList.LIBID_CALLREDIRECTION).isEnabled());

		// the table value at once, the read answer, then a live write
		BlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		EIBAddressObject2 obj = new EIBAddressObject2(new int[] { 0x0A03 });
		obj.addEIBAddressListener2(o -> values.add(o.getLastTelegram().getValue()[0] & 0xFF));
		handler.addAddressObjectAsListener(obj);
		assertEquals(Integer.valueOf(42), values.poll(5, TimeUnit.SECONDS));
		handler.initialize(obj);
		assertEquals(Integer.valueOf(42), values.poll(5, TimeUnit.SECONDS));
		assertEquals(2, obj.getLastTelegram().getStatusFunction());
		write(writer, 0x0A03, 43);
		assertEquals(Integer.valueOf(43), values.poll(5, TimeUnit.SECONDS));
		handler.removeAddressObjectAsListener(obj);
		write(writer, 0x0A03, 44);
		assertNull(values.poll(300, TimeUnit.MILLISECONDS));

		// "a" leaves: "b" keeps it connected but offline; "b" leaves: closed; a new request reopens it
		handler.setConnectionStatus("a", BMXConnectionHandler.STATUS_OFFLINE, false);
		assertFalse(con.isOnline());
		assertTrue(con.isConnected());
		handler.setConnectionStatus("b", BMXConnectionHandler.STATUS_OFFLINE, false);
		for (int i = 0; i < 50 && con.isConnected(); i++)
			Thread.sleep(100); // the reader thread ends after the socket closes
		assertFalse(con.isConnected());
		handler.setConnectionStatus("a", BMXConnectionHandler.STATUS_CONNECTED, false);
		assertTrue(con.isConnected());
		assertEquals("jobs", events.poll(5, TimeUnit.SECONDS));
	}
}
