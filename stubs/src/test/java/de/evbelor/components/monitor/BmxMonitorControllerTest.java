package de.evbelor.components.monitor;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;
import de.evbelor.standin.DeviceStandIn;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;

public class BmxMonitorControllerTest {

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

	@Test
	public void refreshesStatusTableAndHistoryTwice() throws Exception {
		// three writes to two addresses, from another connection
		writer = new BMXConnection("127.0.0.1", standIn.getBmxPort(), "writer", 0, null);
		BlockingQueue<BMXTelegram> echo = new LinkedBlockingQueue<BMXTelegram>();
		writer.addBMXListener(new BMXListenerAdapter() {
			public void getTelegram(BMXTelegram t) {
				echo.add(t);
			}
		});
		assertTrue(writer.openSocket());
		writer.setOnline(true);
		writer.sendPacket(BMXPackets.constructTelegram(0x0A03, BMXPackets.STATUS_1BYTE_EXTERN, new byte[] { 7 }));
		writer.sendPacket(BMXPackets.constructTelegram(0x0A03, BMXPackets.STATUS_1BYTE_EXTERN, new byte[] { 8 }));
		writer.sendPacket(BMXPackets.constructTelegram(0x0801, BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[] { 1 }));
		for (int i = 0; i < 3; i++) assertNotNull(echo.poll(5, TimeUnit.SECONDS));

		handler = new BMXConnectionHandler(new BMXConnection("127.0.0.1", standIn.getBmxPort(), "monitor", 0, null), 0);
		BlockingQueue<Integer> finished = new LinkedBlockingQueue<Integer>();
		BmxMonitorController controller = new BmxMonitorController(handler) {
			protected void actionStarted(int action) {
			}

			protected void actionFinished(int action) {
				finished.add(action);
			}

			protected void actionCanceled(int action) {
				finished.add(-action);
			}
		};
		for (int round = 0; round < 2; round++) {
			controller.refreshStatusTable();
			assertEquals(Integer.valueOf(BmxMonitorController.ACTION_REFRESH_STATUS_TABLE), finished.poll(5, TimeUnit.SECONDS));
			Thread.sleep(100); // the controller goes back to waiting just after actionFinished
			MonitorModel<BMXTelegram> model = controller.getModel();
			assertEquals(2, model.size());
			assertEquals(0x0801, model.getItem(0).getAddress());
			assertEquals(1, model.getItem(0).getValue()[0]);
			assertEquals(0x0A03, model.getItem(1).getAddress());
			assertEquals(8, model.getItem(1).getValue()[0]);
			assertTrue(model.getItem(1).getDate() > 0);
			assertFalse(handler.getBMXConnection().isOnline());

			controller.refreshHistory();
			assertEquals(Integer.valueOf(BmxMonitorController.ACTION_REFRESH_HISTORY), finished.poll(5, TimeUnit.SECONDS));
			Thread.sleep(100);
			assertEquals(3, model.size());
			assertEquals(7, model.getItem(0).getValue()[0]);
			assertEquals(6, model.getItem(2).getStatusFunction());
			assertEquals(5, model.getItem(0).getSize());
		}
	}
}
