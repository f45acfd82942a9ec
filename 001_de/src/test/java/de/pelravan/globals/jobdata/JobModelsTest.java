/*
 * Checks that BMXJobData and each job model write a byte package that reads back into the same
 * package. roundTrip takes a model's package, wraps it in a new BMXJobData, has the model's
 * BMXJobData constructor rebuild the model, and asserts that the repackaged bytes are identical.
 * Each test fills a model with values at the edges: umlauts, negative presets, unsigned values
 * above Integer.MAX_VALUE, and the full 48 astro timer outputs. It then checks a few fields on the
 * copy that was read back.
 */
package de.pelravan.globals.jobdata;

import static org.junit.Assert.*;

import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.Scene.BMXScene;
import de.pelravan.globals.jobdata.jobs.astrotimer.BMXAstroTimerModel;
import de.pelravan.globals.jobdata.jobs.astrotimer.OutputPointInTime;
import de.pelravan.globals.jobdata.jobs.counter.BMXCounter;
import de.pelravan.globals.jobdata.jobs.dalimonitor.BMXDaliMonitor;
import de.pelravan.globals.jobdata.jobs.httpreq.BMXHttpReqModel;
import de.pelravan.globals.jobdata.jobs.integrator.BMXIntegrator;
import de.pelravan.globals.jobdata.jobs.integrator.IntegratorInput;
import de.pelravan.globals.jobdata.jobs.math.BMXMathematics;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;

public class JobModelsTest {

	/**
	 * Short helper. The string may list several addresses.
	 */
	private static EIBAddressObject2 ga(String text) {
		return new EIBAddressObject2(text);
	}

	/** Package of the model, read back as the device's job would be; returns the model read back. */
	private static <T extends BMXJobModel> T roundTrip(T model, Function<BMXJobData, T> reader) {
		// This is the package the model would send to the device.
		byte[] sent = model.getJobData().getDataPackage();
		T back = reader.apply(new BMXJobData(sent));
		// The assertion message is the model class name, so a failing model is easy to spot.
		assertArrayEquals(model.getClass().getSimpleName(), sent, back.getJobData().getDataPackage());
		return back;
	}

	@Test
	public void jobDataPackageRoundTrip() {
		BMXJobData job = new BMXJobData(BMXJobList.LIBID_LOGIC, "K\u00fcche", true, new byte[] {1, 2, 3});
		job.addEIBAddressObject2(ga("1/2/3, 1/2/4"));
		job.addAddressObjectDummy();
		byte[] data = job.getDataPackage();
		// A package is 26 header bytes, then the parameter bytes, then 28 bytes per address
		// object. Here that is 26 + 3 + 2 * 28 = 85. The dummy object still takes its 28 bytes.
		assertEquals(26 + 3 + 2 * 28, data.length);
		BMXJobData back = new BMXJobData(data);
		assertEquals("K\u00fcche", back.getName());
		assertTrue(back.getNameIsUTF8());
		assertTrue(back.getLibID().equalsLibID(BMXJobList.LIBID_LOGIC));
		assertArrayEquals(new byte[] {1, 2, 3}, back.getParam());
		assertEquals("1/2/3, 1/2/4", back.getEIBAddressObject2(0).getAddressObjectAsString());
		// The dummy address object reads back with no addresses.
		assertEquals(0, back.getEIBAddressObject2(1).getAddressCount());
		assertArrayEquals(data, back.getDataPackage());
	}

	@Test
	public void longNameKeepsToItsSixteenBytes() {
		// The name field is 16 bytes, so with no parameters and no objects the package is the bare
		// 26-byte header.
		byte[] data = new BMXJobData(BMXJobList.LIBID_LOGIC, "Wohnzimmer Decke links", false, new byte[0]).getDataPackage();
		assertEquals(26, data.length);
		// "Wohnzimmer Decke links" is cut to its first 16 characters.
		assertEquals("Wohnzimmer Decke", new BMXJobData(data).getName());
	}

	@Test(expected = IllegalArgumentException.class)
	public void truncatedPackageIsRejected() {
		byte[] data = new BMXJobData(BMXJobList.LIBID_LOGIC, "x", false, new byte[8]).getDataPackage();
		// Dropping four bytes of an 8-byte parameter block leaves a length the reader refuses.
		new BMXJobData(Arrays.copyOf(data, data.length - 4));
	}

	@Test
	public void logic() {
		BMXLogicModel m = new BMXLogicModel();
		m.setName("Logik");
		m.setObjectEnable(ga("1/0/1"));
		m.setObjectOutput(ga("1/0/2"));
		// The first input holds two addresses, so the read-back check covers multi-address
		// objects.
		m.setInputs(Arrays.asList(ga("1/0/3, 1/0/4"), ga("1/0/5")));
		m.setOperation(BMXLogicModel.OPERATION_NXOR);
		m.setSend(BMXLogicModel.SEND_ALWAYS);
		m.setFilter(BMXLogicModel.FILTER_OFF);
		BMXLogicModel back = roundTrip(m, BMXLogicModel::new);
		assertEquals(BMXLogicModel.FILTER_OFF, back.getFilter());
		assertEquals("1/0/3, 1/0/4", back.getInputs().get(0).getAddressObjectAsString());
	}

	@Test
	public void scene() {
		BMXScene m = new BMXScene();
		m.setObjStart(ga("2/0/2"));
		m.setStoppable(true);
		m.setDelay(300);
		m.setOutputCount(2);
		m.setOutputGA(0, ga("2/1/1"));
		m.setOutputDataType(0, DataType.getEis5());
		m.setOutputValue(0, 21.5);
		m.setOutputGA(1, ga("2/1/2"));
		m.setOutputDataType(1, DataType.getEis11u());
		// 4000000000 does not fit a signed int, so the unsigned EIS 11 value must keep it.
		m.setOutputValue(1, 4000000000.0);
		BMXScene back = roundTrip(m, BMXScene::new);
		assertEquals(21.5, back.getOutputValue(0), 0);
		assertEquals(4000000000.0, back.getOutputValue(1), 0);
		// The data type comes back as the same shared instance.
		assertSame(DataType.getEis11u(), back.getOutputDataType(1));
	}

	@Test
	public void counter() {
		BMXCounter m = new BMXCounter();
		m.setFlags(BMXCounter.JOBS_COUNTER_FLAGS_ALL);
		m.getCounterInputs()[1].setType((byte) BMXCounter.JOBS_COUNTER_INPUT_TYPE_ADD_VALUE);
		// A negative preset checks that the signed value survives the package.
		m.getCounterInputs()[1].setPreset(-5);
		m.setOutputEis(BMXJobModel.JOBS_EIS_11);
		m.setObjOutput(ga("3/0/9"));
		assertEquals(-5, roundTrip(m, BMXCounter::new).getCounterInputs()[1].getPreset());
	}

	@Test
	public void astroTimerKeepsAll48Outputs() {
		BMXAstroTimerModel m = new BMXAstroTimerModel(true, "pit");
		m.setTimezone("Europe/Berlin");
		m.getPointInTime()[2].setOutput(EIBAddress2.getAddress("4/1/2"));
		m.setObjEnable(ga("4/0/1"));
		m.setObjPitSelect(ga("4/0/2"));
		// The loop fills every one of the JOBS_ATIMER_OUTPUTS slots. Each addOutput returns true,
		// and once the table is full the next call returns false.
		for (int i = 0; i < BMXAstroTimerModel.JOBS_ATIMER_OUTPUTS; i++) {
			OutputPointInTime o = new OutputPointInTime();
			o.setOutput(EIBAddress2.getAddress(4, 2, i + 1));
			o.setEis(BMXJobModel.JOBS_EIS_1);
			// The low bit of i alternates the one-byte value between 0 and 1.
			o.setData(new byte[] {(byte) (i & 1)});
			assertTrue(m.addOutput(o));
		}
		assertFalse(m.addOutput(new OutputPointInTime()));
		BMXAstroTimerModel back = roundTrip(m, BMXAstroTimerModel::new);
		assertEquals(48, back.getOutputCount());
		// The last of the 48 slots holds 4/2/48, so no output was lost or shifted.
		assertEquals("4/2/48", back.getOutput(47).getOutput().getStrAddress());
		assertEquals("4/1/2", back.getPointInTime()[2].getOutput().getStrAddress());
	}

	@Test
	public void daliMonitor() {
		BMXDaliMonitor m = new BMXDaliMonitor();
		// The umlaut in the title checks that the text encoding survives the package.
		m.setOutTitle(3, "Flur \u00fcber");
		m.setOutActive(0, false);
		m.setRequestInterval(7);
		m.setObjDefectOut(ga("5/0/9"));
		BMXDaliMonitor back = roundTrip(m, BMXDaliMonitor::new);
		assertEquals("Flur \u00fcber", back.getOutTitle(3));
		// The read-back model reports Long.MAX_VALUE as its available-output mask.
		assertEquals(Long.MAX_VALUE, back.getOutAvailable());
	}

	@Test
	public void httpRequest() {
		BMXHttpReqModel m = new BMXHttpReqModel();
		m.setFlags(BMXHttpReqModel.JOBS_HTTPRQ_FLAGS_ALL);
		m.setBaseURL("example.org/api");
		m.getValue_format()[0].setEis((byte) 5);
		m.getValue_format()[0].setFactor(0.5f);
		m.getValue_format()[1].setEis((byte) 1);
		m.getValue_format()[1].setEis1Text0("off");
		m.getValue_format()[1].setEis1Text1("on");
		// The backslashes in the regular expression must be kept byte for byte.
		m.setPattern("value=(\\d+)");
		m.getOutputs()[0].setEis((short) 6);
		m.setTarget_count((byte) 1);
		m.getTargets()[0].setUrl("/set?v=$1");
		m.setObjEnable(ga("6/0/1"));
		BMXHttpReqModel back = roundTrip(m, BMXHttpReqModel::new);
		assertEquals("on", back.getValue_format()[1].getEis1Text1());
		assertEquals("value=(\\d+)", back.getPattern());
	}

	@Test
	public void integratorKeepsUnsignedLimits() {
		BMXIntegrator m = new BMXIntegrator();
		// A new integrator starts with input factor 1.0.
		assertEquals(1.0f, m.getInputs()[0].getFactor(), 0);
		IntegratorInput in = m.getInputs()[1];
		in.setEis(BMXJobModel.JOBS_EIS_5);
		in.setFactor(2.5f);
		in.setTimeout(600);
		// 4000000000 is above Integer.MAX_VALUE, so the max field must be kept as an unsigned
		// 32-bit value.
		in.setMax(4000000000L);
		m.setInterval(60);
		m.setOutputEis15Format("%.2f kWh");
		m.setObjTrigger(ga("7/0/2"));
		BMXIntegrator back = roundTrip(m, BMXIntegrator::new);
		assertEquals(4000000000L, back.getInputs()[1].getMax());
		assertEquals("%.2f kWh", back.getOutputEis15Format());
	}

	@Test
	public void mathematics() {
		BMXMathematics m = new BMXMathematics();
		// Four expression slots are given, the last two empty, and empty slots must round-trip
		// too.
		m.setExpressions(new String[] {"a+b", "a*2", "", ""});
		m.getInputEis()[0] = BMXJobModel.JOBS_EIS_5;
		m.getInputFlag()[0] = (byte) BMXMathematics.JOBS_MATH_INPUT_FLAG_CALC_NEVER;
		m.setOutputEis(BMXJobModel.JOBS_EIS_9);
		m.setObjErrorTxt(ga("8/0/9"));
		BMXMathematics back = roundTrip(m, BMXMathematics::new);
		assertEquals(BMXMathematics.JOBS_MATH_INPUT_FLAG_CALC_NEVER, back.getInputFlag()[0]);
	}

	@Test
	public void mathematicsWithEis8Prints() {
		BMXMathematics m = new BMXMathematics();
		m.getInputEis()[0] = BMXJobModel.JOBS_EIS_8;
		m.setOutputEis(BMXJobModel.JOBS_EIS_8);
		m.getObjInput()[0] = ga("8/0/1");
		// Both the input and the output use EIS 8. After the round trip, toString prints Unknown
		// for the output EIS.
		assertTrue(roundTrip(m, BMXMathematics::new).toString().contains("output eis: \tUnknown"));
	}
}
