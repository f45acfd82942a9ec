/*
 * Base contract and shared registry for value types. Each subclass converts a value of type T to
 * and from raw bytes, doubles and display strings. It also checks or clamps the value against its
 * own bounds after undoing a linear factor/offset scaling. The static block creates one instance
 * per registered ID in DATATYPE_MAP, maps the deprecated IDs to those same instances, and fills
 * EIS_TO_DPT with ID-to-ID pairs. Callers get instances through getDataType, getBMXDataType or the
 * typed getters, so every caller shares these objects, including each one's df field.
 */
package de.pelravan.globals.knx.datatype;

import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_29;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_6_010;
import de.pelravan.globals.knx.datatype.eis.DT_Eis1;
import de.pelravan.globals.knx.datatype.eis.DT_Eis10s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis10u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis11s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis11u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis14s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis15;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_abs;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_rel;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_switch;
import de.pelravan.globals.knx.datatype.eis.DT_Eis3;
import de.pelravan.globals.knx.datatype.eis.DT_Eis4;
import de.pelravan.globals.knx.datatype.eis.DT_Eis5;
import de.pelravan.globals.knx.datatype.eis.DT_Eis6;
import de.pelravan.globals.knx.datatype.eis.DT_Eis9;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DataType<T> implements Comparable
{

	public static final int							DATATYPE_UNKNOWN		= 0;
	public static final int							DATATYPE_URL			= 200;
	public static final int							DATATYPE_EIS1			= 10000010;
	public static final int							DATATYPE_EIS2_switch	= 10000020;
	public static final int							DATATYPE_EIS2_rel		= 10000021;
	public static final int							DATATYPE_EIS2_abs		= 10000022;
	public static final int							DATATYPE_EIS3			= 10000030;
	public static final int							DATATYPE_EIS4			= 10000040;
	public static final int							DATATYPE_EIS5			= 10000050;
	public static final int							DATATYPE_EIS6			= 10000060;
	public static final int							DATATYPE_EIS7			= 10000070;
	public static final int							DATATYPE_EIS8			= 10000080;
	public static final int							DATATYPE_EIS9			= 10000090;
	public static final int							DATATYPE_EIS10s			= 10000100;
	public static final int							DATATYPE_EIS10u			= 10000101;
	public static final int							DATATYPE_EIS11s			= 10000110;
	public static final int							DATATYPE_EIS11u			= 10000111;
	public static final int							DATATYPE_EIS12			= 10000120;
	public static final int							DATATYPE_EIS13			= 10000130;
	public static final int							DATATYPE_EIS14s			= 10000140;
	public static final int							DATATYPE_EIS14u			= 10000141;
	public static final int							DATATYPE_EIS15			= 10000150;
	/**
	 * These two deprecated IDs resolve to the same instances as their current counterparts through
	 * the compatibility entries in the static block.
	 */
	public static final int							DEPRECATED_DATATYPE_DPT6_010	= 1006010;
	public static final int							DEPRECATED_DATATYPE_DPT29		= 1029000;
	public static final int							DATATYPE_DPT_1					= 100010000;
	public static final int							DATATYPE_DPT_1_001				= 200010001;
	public static final int							DATATYPE_DPT_1_002				= 200010002;
	public static final int							DATATYPE_DPT_1_003				= 200010003;
	public static final int							DATATYPE_DPT_1_006				= 200010006;
	public static final int							DATATYPE_DPT_1_008				= 200010008;
	public static final int							DATATYPE_DPT_1_009				= 200010009;
	public static final int							DATATYPE_DPT_1_100				= 200011000;
	public static final int							DATATYPE_DPT_2_001				= 200020001;
	public static final int							DATATYPE_DPT_3_007				= 200030007;
	public static final int							DATATYPE_DPT_4_001				= 200040001;
	public static final int							DATATYPE_DPT_5_001				= 200050001;
	public static final int							DATATYPE_DPT_5_010				= 200050010;
	public static final int							DATATYPE_DPT_6_010				= 200060010;
	public static final int							DATATYPE_DPT_7_001				= 200070001;
	public static final int							DATATYPE_DPT_8_001				= 200080001;
	public static final int							DATATYPE_DPT_9					= 100090000;
	public static final int							DATATYPE_DPT_9_001				= 200090001;
	public static final int							DATATYPE_DPT_10_001				= 200100001;
	public static final int							DATATYPE_DPT_11_001				= 200110001;
	public static final int							DATATYPE_DPT_12_001				= 200120001;
	public static final int							DATATYPE_DPT_13_001				= 200130001;
	public static final int							DATATYPE_DPT_14					= 100140000;
	public static final int							DATATYPE_DPT_14_000				= 200140000;
	public static final int							DATATYPE_DPT_15_000				= 200150000;
	public static final int							DATATYPE_DPT_16_000				= 200160000;
	public static final int							DATATYPE_DPT_16_001				= 200160001;
	public static final int							DATATYPE_DPT_29					= 100290000;
	public static final int							DATATYPE_DPT_29_010				= 200290010;
	public static final int							DATATYPE_DPT_29_011				= 200290011;
	public static final int							DATATYPE_DPT_29_012				= 200290012;
	/**
	 * Set to multiplier 1 only by the no-argument constructor. The two-argument constructor leaves
	 * DecimalFormat's default, which is also 1. Because instances are shared, changes to this
	 * object affect every user of that type.
	 */
	protected DecimalFormat df = new DecimalFormat();
	/**
	 * Holds only the IDs put in the static block below. Many declared constants, such as
	 * DATATYPE_DPT_1_001, have no entry, and a lookup of them yields null. Two IDs can point to
	 * one instance.
	 */
	private static HashMap<Integer, DataType<?>>	DATATYPE_MAP			= new HashMap<Integer, DataType<?>>();
	/**
	 * Maps EIS IDs to DPT IDs, not to instances. Most target IDs have no entry in DATATYPE_MAP,
	 * and DATATYPE_EIS7, EIS8, EIS12 and EIS13 have pairs here but no registered type.
	 */
	public static final HashMap<Integer, Integer>	EIS_TO_DPT				= new HashMap<Integer, Integer>();
	static {
		// Each concrete type is constructed once here and shared by every caller of the lookup
		// methods.
		DATATYPE_MAP.put(DATATYPE_UNKNOWN, new DT_Unknown());
		DATATYPE_MAP.put(DATATYPE_EIS1, new DT_Eis1());
		DATATYPE_MAP.put(DATATYPE_EIS2_switch, new DT_Eis2_switch());
		DATATYPE_MAP.put(DATATYPE_EIS2_rel, new DT_Eis2_rel());
		DATATYPE_MAP.put(DATATYPE_EIS2_abs, new DT_Eis2_abs());
		DATATYPE_MAP.put(DATATYPE_EIS3, new DT_Eis3());
		DATATYPE_MAP.put(DATATYPE_EIS4, new DT_Eis4());
		DATATYPE_MAP.put(DATATYPE_EIS5, new DT_Eis5());
		DATATYPE_MAP.put(DATATYPE_EIS6, new DT_Eis6());
		DATATYPE_MAP.put(DATATYPE_EIS9, new DT_Eis9());
		DATATYPE_MAP.put(DATATYPE_EIS10s, new DT_Eis10s());
		DATATYPE_MAP.put(DATATYPE_EIS10u, new DT_Eis10u());
		DATATYPE_MAP.put(DATATYPE_EIS11s, new DT_Eis11s());
		DATATYPE_MAP.put(DATATYPE_EIS11u, new DT_Eis11u());
		DATATYPE_MAP.put(DATATYPE_EIS14s, new DT_Eis14s());
		DATATYPE_MAP.put(DATATYPE_EIS14u, new DT_Eis14u());
		DATATYPE_MAP.put(DATATYPE_EIS15, new DT_Eis15());
		DATATYPE_MAP.put(DATATYPE_DPT_29, new DT_Dpt_29());
		DATATYPE_MAP.put(DATATYPE_DPT_6_010, new DT_Dpt_6_010());

		// compatibility mapping
		DATATYPE_MAP.put(DEPRECATED_DATATYPE_DPT29, DATATYPE_MAP.get(DATATYPE_DPT_29));
		// Each alias is put after its target is registered, because it copies the target's
		// instance. Putting it first would store null.
		DATATYPE_MAP.put(DEPRECATED_DATATYPE_DPT6_010, DATATYPE_MAP.get(DATATYPE_DPT_6_010));

		// standard mappings from EIS datatypes to DPT datatypes
		EIS_TO_DPT.put(DATATYPE_EIS1, DATATYPE_DPT_1);
		EIS_TO_DPT.put(DATATYPE_EIS2_rel, DATATYPE_DPT_3_007);
		EIS_TO_DPT.put(DATATYPE_EIS2_switch, DATATYPE_DPT_1_001);
		EIS_TO_DPT.put(DATATYPE_EIS2_abs, DATATYPE_DPT_5_001);
		EIS_TO_DPT.put(DATATYPE_EIS3, DATATYPE_DPT_10_001);
		EIS_TO_DPT.put(DATATYPE_EIS4, DATATYPE_DPT_11_001);
		EIS_TO_DPT.put(DATATYPE_EIS5, DATATYPE_DPT_9);
		// DATATYPE_EIS2_abs and DATATYPE_EIS6 both map to DATATYPE_DPT_5_001, so inverting this
		// map does not give a unique EIS ID.
		EIS_TO_DPT.put(DATATYPE_EIS6, DATATYPE_DPT_5_001);
		EIS_TO_DPT.put(DATATYPE_EIS7, DATATYPE_DPT_1_008);
		EIS_TO_DPT.put(DATATYPE_EIS8, DATATYPE_DPT_2_001);
		EIS_TO_DPT.put(DATATYPE_EIS9, DATATYPE_DPT_14);
		EIS_TO_DPT.put(DATATYPE_EIS10s, DATATYPE_DPT_8_001);
		EIS_TO_DPT.put(DATATYPE_EIS10u, DATATYPE_DPT_7_001);
		EIS_TO_DPT.put(DATATYPE_EIS11s, DATATYPE_DPT_13_001);
		EIS_TO_DPT.put(DATATYPE_EIS11u, DATATYPE_DPT_12_001);
		EIS_TO_DPT.put(DATATYPE_EIS12, DATATYPE_DPT_15_000);
		EIS_TO_DPT.put(DATATYPE_EIS13, DATATYPE_DPT_4_001);
		EIS_TO_DPT.put(DATATYPE_EIS14s, DATATYPE_DPT_6_010);
		EIS_TO_DPT.put(DATATYPE_EIS14u, DATATYPE_DPT_5_010);
		EIS_TO_DPT.put(DATATYPE_EIS15, DATATYPE_DPT_16_000);
	}

	/**
	 * Aliased IDs share an instance, and list.contains drops the duplicates so each type appears
	 * once. The order follows HashMap iteration, not the order of registration.
	 */
	public static final DataType<?>[] getDataTypes() {
		List<DataType<?>> list = new ArrayList<DataType<?>>();
		for (DataType<?> valObj : DATATYPE_MAP.values()) if (!list.contains(valObj)) list.add(valObj);
		return list.toArray(new DataType<?>[list.size()]);
	}

	/**
	 * Returns null for any ID without a map entry, including most DPT constants and the EIS IDs
	 * that were never registered.
	 */
	public static final DataType<?> getDataType(int datatypeID) {
		return DATATYPE_MAP.get(datatypeID);
	}

	/**
	 * Maps the small BMX codes 1 to 12 onto registered EIS types. Code 2 and any value outside the
	 * listed cases fall back to the Unknown instance, so this never returns null. Example: 6 gives
	 * the DATATYPE_EIS10u instance.
	 */
	public static final DataType<?> getBMXDataType(int bmxDatatypeID) {
		switch (bmxDatatypeID) {
			case 1:
				return DATATYPE_MAP.get(DATATYPE_EIS1);
			case 2:
				// EIS 8 has no data type of its own
				return DATATYPE_MAP.get(DATATYPE_UNKNOWN);
			case 3:
				return DATATYPE_MAP.get(DATATYPE_EIS2_rel);
			case 4:
				return DATATYPE_MAP.get(DATATYPE_EIS6);
			case 5:
				return DATATYPE_MAP.get(DATATYPE_EIS5);
			case 6:
				return DATATYPE_MAP.get(DATATYPE_EIS10u);
			case 7:
				return DATATYPE_MAP.get(DATATYPE_EIS3);
			case 8:
				return DATATYPE_MAP.get(DATATYPE_EIS4);
			case 9:
				return DATATYPE_MAP.get(DATATYPE_EIS9);
			case 10:
				return DATATYPE_MAP.get(DATATYPE_EIS11u);
			case 11:
				return DATATYPE_MAP.get(DATATYPE_EIS14u);
			case 12:
				return DATATYPE_MAP.get(DATATYPE_EIS15);
			default:
				return DATATYPE_MAP.get(DATATYPE_UNKNOWN);
		}
	}

	/**
	 * Filled only by the two-argument constructor. A subclass using the no-argument constructor
	 * keeps typeIndex 0 and a null title, which toString then returns.
	 */
	private int		typeIndex;
	private String	title;

	public DataType() {
		df.setMultiplier(1);
	}

	protected DataType(int typeIndex, String title) {
		this.typeIndex = typeIndex;
		this.title = title;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public String toString() {
		return title;
	}

	/**
	 * Capability flags that all default to true. DT_Unknown turns off min, max and format but
	 * keeps factor and offset enabled.
	 */
	public boolean getFactorEnabled() {
		return true;
	}

	public boolean getOffsetEnabled() {
		return true;
	}

	public boolean getMinEnabled() {
		return true;
	}

	public boolean getMaxEnabled() {
		return true;
	}

	public boolean getFormatEnabled() {
		return true;
	}

	public String getPrintfFormat() {
		return "%f";
	}

	public abstract T getMinValue();

	public abstract T getMaxValue();

	/**
	 * Checks against the type's own bounds after scaling, while isInThisRange checks against
	 * explicit caller limits.
	 */
	public abstract boolean isInRange(T value, double factor, double offset);

	public abstract boolean isInThisRange(T value, double min, double max);

	public abstract T getValueInRange(T value, double factor, double offset);

	public abstract T getValueInThisRange(T value, double min, double max);

	public abstract byte[] getData(T value);

	/**
	 * These overloads take a packing width and a minimum to control the encoding. DT_Unknown
	 * ignores them and delegates to the plain overloads.
	 */
	public abstract byte[] getData(T value, double packingWidth, double min);

	public abstract T getValue(byte[] data);

	public abstract T getValue(byte[] data, double packingWidth, double min);

	public abstract Double getDoubleValue(T data);

	public abstract T getDataValue(Double data);

	/**
	 * Decodes the bytes with the subclass's getValue, converts the result to double, then applies
	 * value * factor + offset. Example: raw 20 with factor 0.5 and offset 10 gives 20.0. Text that
	 * does not parse in DT_Unknown stays NaN.
	 */
	public Double getDoubleValue(byte[] data, double factor, double offset) {
		return this.getDoubleValue(this.getValue(data)) * factor + offset;
	}

	/**
	 * Builds a fresh DecimalFormat for each call, so the shared df field is untouched. An invalid
	 * pattern makes the DecimalFormat constructor throw IllegalArgumentException. Resetting the
	 * multiplier to 1 means a percent pattern shows the sign without multiplying by 100.
	 */
	public String formatDoubleValue(double val, String formatPattern) {
		DecimalFormat dfLo = new DecimalFormat(formatPattern);
		dfLo.setMultiplier(1);
		return dfLo.format(val);
	}

	public abstract String getValueAsString(T value);

	public abstract String getValuePrefix();

	public abstract String getValuePostfix();

	public abstract String formatValue(T value, String formatPattern);

	public abstract T parseValue(String val) throws Exception;

	public abstract T parseValue(String val, String format) throws Exception;

	/**
	 * Undoes the scaling with (val - offset) / factor, truncates toward zero to a short, clamps to
	 * [min, max], then rescales. Example: val 300, factor 2, offset 0, max 100 gives raw 150,
	 * clamped to 100, returned as 200. Off-grid values snap toward zero: val 5 with factor 2 gives
	 * raw 2.5, then 2, then 4. A factor of 0 divides to infinity or NaN.
	 */
	protected Short getValueInRange(Short val, double factor, double offset, short min, short max) {
		Short out = (Double.valueOf((((double)val.shortValue() - offset) / factor)).shortValue());
		out = (out < min ? min : (out > max ? max : out));
		return (Double.valueOf(out * factor + offset)).shortValue();
	}

	/**
	 * The raw value is truncated before the comparison, so with factor 1 and max 100 a value of
	 * 100.9 still passes.
	 */
	protected boolean isInRange(Short val, double factor, double offset, short min, short max) {
		Short out = (Double.valueOf(((double)val.shortValue() - offset) / factor)).shortValue();
		return (out >= min && out <= max);
	}

	/**
	 * Same unscale, truncate, clamp and rescale steps as the Short version, using int arithmetic
	 * for truncation and the limits.
	 */
	protected Integer getValueInRange(Integer val, double factor, double offset, int min, int max) {
		Integer out = (Double.valueOf((val.intValue() - offset) / factor)).intValue();
		out = (out < min ? min : (out > max ? max : out));
		return (Double.valueOf(out * factor + offset)).intValue();
	}

	protected boolean isInRange(Integer val, double factor, double offset, int min, int max) {
		Integer out = (Double.valueOf((val.intValue() - offset) / factor)).intValue();
		return (out >= min && out <= max);
	}

	/**
	 * Same steps as the Short version, with long truncation and long limits.
	 */
	protected Long getValueInRange(Long val, double factor, double offset, long min, long max) {
		Long out = (Double.valueOf((val.longValue() - offset) / factor)).longValue();
		out = (out < min ? min : (out > max ? max : out));
		return (Double.valueOf(out * factor + offset)).longValue();
	}

	protected boolean isInRange(Long val, double factor, double offset, long min, long max) {
		Long out = (Double.valueOf((val.longValue() - offset) / factor)).longValue();
		return (out >= min && out <= max);
	}

	/**
	 * Same steps as the Short version, but float keeps fractions, so only the clamp and float
	 * precision change the value.
	 */
	protected Float getValueInRange(Float val, double factor, double offset, float min, float max) {
		Float out = (Double.valueOf((val.floatValue() - offset) / factor)).floatValue();
		out = (out < min ? min : (out > max ? max : out));
		return (Double.valueOf(out * factor + offset)).floatValue();
	}

	protected boolean isInRange(Float val, double factor, double offset, float min, float max) {
		Float out = (Double.valueOf((val.floatValue() - offset) / factor)).floatValue();
		return (out >= min && out <= max);
	}

	/**
	 * No truncation in this overload: a value inside the bounds comes back unchanged apart from
	 * double rounding of the divide and multiply. Example: val 250, factor 2, offset 10, max 100
	 * gives raw 120, clamped to 100, returned as 210.0.
	 */
	protected Double getValueInRange(Double val, double factor, double offset, double min, double max) {
		Double out = (val - offset) / factor;
		out = (out < min ? min : (out > max ? max : out));
		return out * factor + offset;
	}

	/**
	 * Compares the exact unscaled double, so unlike the integer overloads a raw 100.9 fails
	 * against max 100.
	 */
	protected boolean isInRange(Double val, double factor, double offset, double min, double max) {
		Double out = (val - offset) / factor;
		return (out >= min && out <= max);
	}

	/**
	 * Width of the type's BMX encoding. DT_Unknown returns its 15-character cap.
	 */
	public abstract int getBmxDataWidth();

	public byte getBmxIndex() {
		return 0;
	}

	/**
	 * These casts hold because the static block registers each ID with an instance of exactly the
	 * matching class. Changing that pairing would make the matching getter throw
	 * ClassCastException.
	 */
	public static final DT_Unknown getUnknown() {
		return (DT_Unknown) DATATYPE_MAP.get(DATATYPE_UNKNOWN);
	}

	public static final DT_Eis1 getEis1() {
		return (DT_Eis1) DATATYPE_MAP.get(DATATYPE_EIS1);
	}

	public static final DT_Eis3 getEis3() {
		return (DT_Eis3) DATATYPE_MAP.get(DATATYPE_EIS3);
	}

	public static final DT_Eis4 getEis4() {
		return (DT_Eis4) DATATYPE_MAP.get(DATATYPE_EIS4);
	}

	public static final DT_Eis5 getEis5() {
		return (DT_Eis5) DATATYPE_MAP.get(DATATYPE_EIS5);
	}

	public static final DT_Eis6 getEis6() {
		return (DT_Eis6) DATATYPE_MAP.get(DATATYPE_EIS6);
	}

	public static final DT_Eis9 getEis9() {
		return (DT_Eis9) DATATYPE_MAP.get(DATATYPE_EIS9);
	}

	public static final DT_Eis10s getEis10s() {
		return (DT_Eis10s) DATATYPE_MAP.get(DATATYPE_EIS10s);
	}

	public static final DT_Eis10u getEis10u() {
		return (DT_Eis10u) DATATYPE_MAP.get(DATATYPE_EIS10u);
	}

	public static final DT_Eis11s getEis11s() {
		return (DT_Eis11s) DATATYPE_MAP.get(DATATYPE_EIS11s);
	}

	public static final DT_Eis11u getEis11u() {
		return (DT_Eis11u) DATATYPE_MAP.get(DATATYPE_EIS11u);
	}

	public static final DT_Eis14s getEis14s() {
		return (DT_Eis14s) DATATYPE_MAP.get(DATATYPE_EIS14s);
	}

	public static final DT_Eis14u getEis14u() {
		return (DT_Eis14u) DATATYPE_MAP.get(DATATYPE_EIS14u);
	}

	public static final DT_Eis15 getEis15() {
		return (DT_Eis15) DATATYPE_MAP.get(DATATYPE_EIS15);
	}

	public static final DT_Dpt_6_010 getDpt6_010() {
		return (DT_Dpt_6_010) DATATYPE_MAP.get(DATATYPE_DPT_6_010);
	}

	/**
	 * Returns the same instance that the deprecated DPT29 ID resolves to through getDataType.
	 */
	public static final DT_Dpt_29 getDpt29() {
		return (DT_Dpt_29) DATATYPE_MAP.get(DATATYPE_DPT_29);
	}

}
