/*
 * Checks every registered DataType by encoding sample values and decoding them again. It then
 * checks signed and unsigned readings of the same bytes, EIS 5 rounding, the fixed EIS 15 text
 * length, range clamping with factor and offset, and how type ids and BMX codes map to the shared
 * type instances. The sample map is consumed while looping over the registry. If it is empty at
 * the end, every sampled type is registered, and the not-null check shows that every registered
 * type has a sample.
 */
package de.pelravan.globals.knx.datatype;

import static org.junit.Assert.*;

import de.evbelor.net.bmx.eis.EISGenerator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DataTypeTest {

	/** Sample values per registered type: inside the range, at its ends. */
	private static Map<Integer, Object[]> samples() {
		Map<Integer, Object[]> m = new HashMap<>();
		m.put(DataType.DATATYPE_UNKNOWN, new Object[] {"abc"});
		m.put(DataType.DATATYPE_EIS1, new Object[] {0, 1});
		m.put(DataType.DATATYPE_EIS2_switch, new Object[] {0, 1});
		m.put(DataType.DATATYPE_EIS2_rel, new Object[] {-64, -1, 1, 4, 64});
		m.put(DataType.DATATYPE_EIS2_abs, new Object[] {0, 255});
		m.put(DataType.DATATYPE_EIS3, new Object[] {new GregorianCalendar(2026, 0, 1, 13, 45, 30)});
		m.put(DataType.DATATYPE_EIS4, new Object[] {new GregorianCalendar(2026, 11, 31)});
		// These are the ends of the EIS 5 range and a value in between.
		m.put(DataType.DATATYPE_EIS5, new Object[] {-671088.64, 21.5, 670760.96});
		m.put(DataType.DATATYPE_EIS6, new Object[] {0, 100});
		m.put(DataType.DATATYPE_EIS9, new Object[] {-1.5f, 1.0e30f});
		m.put(DataType.DATATYPE_EIS10s, new Object[] {-32768, -1, 32767});
		m.put(DataType.DATATYPE_EIS10u, new Object[] {0, 32768, 65535});
		m.put(DataType.DATATYPE_EIS11s, new Object[] {(long) Integer.MIN_VALUE, -1L, (long) Integer.MAX_VALUE});
		m.put(DataType.DATATYPE_EIS11u, new Object[] {0L, 4294967295L});
		m.put(DataType.DATATYPE_EIS14s, new Object[] {-128, 127});
		m.put(DataType.DATATYPE_EIS14u, new Object[] {0, 255});
		m.put(DataType.DATATYPE_EIS15, new Object[] {"Hallo Welt"});
		m.put(DataType.DATATYPE_DPT_6_010, new Object[] {-128, -1, 127});
		// The extreme longs check that all 64 bits are kept.
		m.put(DataType.DATATYPE_DPT_29, new Object[] {Long.MIN_VALUE, -2L, Long.MAX_VALUE});
		return m;
	}

	@Test
	public void everyRegisteredTypeEncodesAndDecodes() {
		Map<Integer, Object[]> samples = samples();
		Set<String> titles = new HashSet<>();
		for (DataType t : DataType.getDataTypes()) {
			assertTrue("title twice: " + t, titles.add(t.toString()));
			assertSame("own id", t, DataType.getDataType(t.getTypeIndex()));
			// Removing the sample while looping lets the final isEmpty check catch any sample type
			// that is not registered.
			Object[] values = samples.remove(t.getTypeIndex());
			assertNotNull("no sample for " + t, values);
			for (Object v : values) {
				byte[] data = t.getData(v);
				Object back = t.getValue(data);
				// The bytes must survive value to bytes to value to bytes. Calendars are compared
				// only this way, since equals is skipped for them below.
				assertArrayEquals(t + " " + v, data, t.getData(back));
				if (!(v instanceof Calendar))
					assertEquals(t + " " + v, v, back);
			}
		}
		assertTrue("not registered: " + samples.keySet(), samples.isEmpty());
	}

	@Test
	public void signedAndUnsignedReadTheSameBytesApart() {
		// 0x8000 reads as -32768 when signed and as 32768 when unsigned.
		byte[] two = {(byte) 0x80, 0x00};
		assertEquals(-32768, (int) DataType.getEis10s().getValue(two));
		assertEquals(32768, (int) DataType.getEis10u().getValue(two));
		// 0xFFFFFFFE reads as -2 when signed and as 4294967294 when unsigned.
		byte[] four = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe};
		assertEquals(-2L, (long) DataType.getEis11s().getValue(four));
		assertEquals(4294967294L, (long) DataType.getEis11u().getValue(four));
		// the same big-endian bytes as the EIS generator
		assertArrayEquals(EISGenerator.eis10ToByte(40000), DataType.getEis10u().getData(40000));
		assertArrayEquals(EISGenerator.eis11ToByte(-7), DataType.getEis11s().getData(-7L));
		// DPT 29 (Dali mask): output n is bit 63-n, big-endian
		assertEquals(1L << 62, (long) DataType.getDpt29().getValue(new byte[] {0x40, 0, 0, 0, 0, 0, 0, 0}));
	}

	@Test
	public void eis5RoundsToTheNearestStep() {
		// 0.29 * 100 is 28.999999999999996 in floating point
		for (double v : new double[] {0.29, -0.29, 1.13, 0.57}) {
			// A tolerance of 1e-9 accepts only the exact hundredth step. A value truncated down to
			// 0.28 would fail.
			assertEquals(String.valueOf(v), v, EISGenerator.byteToEis5(EISGenerator.eis5ToByte(v)), 1e-9);
			assertEquals(String.valueOf(v), v, DataType.getEis5().getValue(DataType.getEis5().getData(v)), 1e-9);
		}
	}

	@Test
	public void eis15IsAFourteenByteText() {
		// "Wohnzimmer 21.5" has 15 characters, and only the first 14 are encoded.
		assertArrayEquals("Wohnzimmer 21.".getBytes(), DataType.getEis15().getData("Wohnzimmer 21.5"));
	}

	@Test
	public void rangesClampToTheTypeAndToTheGivenBounds() throws Exception {
		DataType<Integer> s = DataType.getEis10s();
		// In these calls the last two arguments are factor 1 and offset 0, so the check and the
		// clamp use the plain type range.
		assertTrue(s.isInRange(-32768, 1, 0));
		assertFalse(s.isInRange(32768, 1, 0));
		assertEquals(32767, (int) s.getValueInRange(40000, 1, 0));
		assertEquals(-32768, (int) s.getValueInRange(-40000, 1, 0));
		// getValueInThisRange clamps to the bounds passed in, -100..100, instead of the type
		// range.
		assertEquals(-100, (int) s.getValueInThisRange(-200, -100, 100));
		// -1 lies inside 0..40000, but the call still returns false. The given bounds reach past
		// the signed 16-bit maximum of 32767, so the bounds alone do not decide the result.
		assertFalse(s.isInThisRange(-1, 0, 40000));
		assertEquals(65535, (int) DataType.getEis10u().getValueInRange(70000, 1, 0));
		// 2147483648 is just above the signed 32-bit maximum, so it fails for EIS 11 signed and
		// passes for EIS 11 unsigned.
		assertFalse(DataType.getEis11s().isInRange(2147483648L, 1, 0));
		assertTrue(DataType.getEis11u().isInRange(2147483648L, 1, 0));
		assertEquals(-128, (int) DataType.getDpt6_010().getValueInRange(-1000, 1, 0));
		// factor and offset: 10 * raw + 5
		assertEquals(-15, (int) s.getValue(s.getData(-15, 10, 5), 10, 5));
		// With factor 10 and offset 5, (25 - 5) / 10 = 2 is stored as the big-endian bytes 0, 2.
		assertArrayEquals(new byte[] {0, 2}, DataType.getEis10u().getData(25, 10, 5));
		assertEquals(-1234, (int) s.parseValue("-1234", "#"));
		assertEquals("-1234", s.formatValue(-1234, "#"));
	}

	@Test
	public void idsAliasesAndBmxCodes() {
		// The deprecated ids resolve to the same instances as the current ones.
		assertSame(DataType.getDpt6_010(), DataType.getDataType(DataType.DEPRECATED_DATATYPE_DPT6_010));
		assertSame(DataType.getDpt29(), DataType.getDataType(DataType.DEPRECATED_DATATYPE_DPT29));
		assertSame(DataType.getEis1(), DataType.getBMXDataType(1));
		// Signed and unsigned EIS 10 both report BMX index 6, and looking up code 6 returns the
		// unsigned type. An unknown code such as 99 falls back to the unknown type.
		assertSame(DataType.getEis10u(), DataType.getBMXDataType(6));
		assertSame(DataType.getUnknown(), DataType.getBMXDataType(99));
		assertEquals(6, DataType.getEis10s().getBmxIndex());
		assertEquals(10, DataType.getEis11s().getBmxIndex());
		assertEquals(11, DataType.getDpt6_010().getBmxIndex());
		assertEquals(0, DataType.getDpt29().getBmxIndex());
		// DPT 29 has no BMX code (index 0), yet it still reports a data width of 12.
		assertEquals(12, DataType.getDpt29().getBmxDataWidth());
	}
}
