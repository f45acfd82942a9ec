package de.evbelor.net.bmx.jobs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import de.evbelor.standin.DeviceStandIn;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.BMXLogicModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

public class BMXJobContainerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private DeviceStandIn standIn;
	private BMXConnectionHandler handler;
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	@Before
	public void start() throws Exception {
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
		handler = new BMXConnectionHandler(new BMXConnection("127.0.0.1", standIn.getBmxPort(), "jobs", 0, null), 0);
		handler.getBMXJobContainer().addReceiver(new BMXJobReceiver() {
			public void autoPossibilityFinished() {
				events.add("possibilities");
			}

			public void autoListeFinished() {
				events.add("list");
			}

			public void autoListeChanged() {
				events.add("changed");
			}

			public void inGetAutoItem(BMXJobData j) {
				events.add(j);
			}

			public void inAddAutoItem(int id, String error) {
				events.add("add " + id + " '" + error + "'");
			}

			public void inStoreAutoItem(int id, String error) {
				events.add("store " + id + " '" + error + "'");
			}

			public void inDeleteAutoItem(int id, String error) {
				events.add("delete " + id + " '" + error + "'");
			}
		});
	}

	@After
	public void stop() {
		handler.closeConnection();
		standIn.stop();
	}

	/** the next event other than "changed" (which follows every answer) */
	private Object next() throws InterruptedException {
		Object e;
		do {
			e = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no answer from the device", e);
		} while ("changed".equals(e));
		return e;
	}

	private List<BMXBasicJobData> listJobs(BMXJobContainer container) throws InterruptedException {
		container.init();
		assertEquals("possibilities", next());
		assertEquals("list", next());
		return container.getJobsByLibID(BMXJobList.LIBID_LOGIC, 1, 1);
	}

	@Test
	public void addsGetsStoresAndDeletesAJob() throws Exception {
		BMXJobContainer container = handler.getBMXJobContainer();
		handler.setConnectionStatus(this, BMXConnectionHandler.STATUS_CONNECTED, false);
		assertEquals("possibilities", next());
		assertEquals("list", next());
		assertTrue(container.getJobList().getEnabledJobs().contains(container.getJobList().getJob(BMXJobList.LIBID_LOGIC)));
		assertTrue(container.getJobsByLibID(BMXJobList.LIBID_LOGIC, 1, 1).isEmpty());

		BMXLogicModel logic = new BMXLogicModel();
		logic.setName("Flur");
		logic.setObjectEnable(new EIBAddressObject2("1/2/3"));
		logic.setObjectOutput(new EIBAddressObject2("1/2/4, 1/2/5"));
		logic.setInputs(Arrays.asList(new EIBAddressObject2("2/0/1"), new EIBAddressObject2("2/0/2")));
		logic.setOperation(BMXLogicModel.OPERATION_OR);
		logic.setSend(BMXLogicModel.SEND_ALWAYS);
		logic.setFilter(BMXLogicModel.FILTER_ON);
		BMXJobData sent = logic.getJobData();

		container.outAddAutoItem(sent);
		assertEquals("add 1 ''", next());
		container.outGetAutoItem(sent);
		BMXJobData got = (BMXJobData) next();
		assertArrayEquals(sent.getDataPackage(), got.getDataPackage());
		assertArrayEquals(sent.getDataPackage(), new BMXLogicModel(got).getJobData().getDataPackage());

		logic.setOperation(BMXLogicModel.OPERATION_XOR);
		container.outStoreAutoItem(logic.getJobData());
		assertEquals("store 1 ''", next());

		List<BMXBasicJobData> jobs = listJobs(container);
		assertEquals(1, jobs.size());
		assertEquals("Flur", jobs.get(0).getName());
		container.outGetAutoItem(jobs.get(0));
		assertEquals(BMXLogicModel.OPERATION_XOR, new BMXLogicModel((BMXJobData) next()).getOperation());

		container.outDeleteAutoItem(jobs.get(0));
		assertEquals("delete 1 ''", next());
		assertEquals(new ArrayList<BMXBasicJobData>(), listJobs(container));
	}
}
