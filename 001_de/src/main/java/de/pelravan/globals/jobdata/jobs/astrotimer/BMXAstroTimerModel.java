/*
 * Converts the astro timer job's fixed 1801-byte parameter block to and from an editable model
 * with global settings, eight sun-based points in time and up to 48 outputs. setBMXJobData walks
 * the block with one running index, filling the existing PointInTime slots and collecting outputs,
 * and getJobData writes the same fields back in the same order, so the two methods must be changed
 * together. The enable and PIT-select group objects are kept beside the block as address objects 0
 * and 1. Option bits share one flags byte and are switched through the boolean accessors.
 */
package de.pelravan.globals.jobdata.jobs.astrotimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.util.ArrayList;

/**
 * A class to process data from the jdb Astro Timer job.
 * 
 * 
 */
public class BMXAstroTimerModel extends BMXJobModel {

	/**
	 * Number of output slots in the block, and also the cap that addOutput enforces.
	 */
	public static final int JOBS_ATIMER_OUTPUTS = 48;
	public static final int JOBS_ATIMER_MAX_PIT = 8;
	public static final byte JOBS_ATIMER_PIT_SELECT_INACTIVE = (byte) 0xff;
	public static final int JOBS_ATIMER_OBMAX = JOBS_ATIMER_OUTPUTS + 2;
	public static final int JOBS_ATIMER_DESCR_LEN = 15;
	public static final int JOBS_ATIMER_MAX_DATA_LEN = 16;
	public static final int JOBS_ATIMER_TZ_LEN = 64;

	// Flag: Use ETS values or specific location in internal jobdata
	public static final int JOBS_ATIMER_FLAGS_USE_EP_POS = 1;
	// Flag: Use ETS values or specific timezone in internal jobdata
	public static final int JOBS_ATIMER_FLAGS_USE_EP_TZONE = 2;
	// Flag: Select simple configuration
	public static final int JOBS_ATIMER_FLAGS_CONFIG_SIMPLE = 4;

	public static final int JOBS_ATIMER_FLAGS_ALL = 3;

	/** Parameterfelder */
	public static final byte JOBS_ATIMER_PIT_SRC_UNKNOWN = 0;
	public static final byte JOBS_ATIMER_PIT_SRC_SUNRISE = 1;
	public static final byte JOBS_ATIMER_PIT_SRC_SUNSET = 2;
	public static final byte JOBS_ATIMER_PIT_SRC_SUNCLIMAX = 3;
	public static final byte JOBS_ATIMER_PIT_SRC_FIXED = 4;

	public static final int JOBS_ATIMER_PIT_FLAGS_CLIP_EARLIEST = 1;
	public static final int JOBS_ATIMER_PIT_FLAGS_CLIP_LATEST = 2;

	public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA1 = 1;
	public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA2 = 2;
	public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA3 = 4;
	/** Set if this PIT represents a special day of week (or date). */
	public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_DAYOFWEEK = 8;
	public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_DONE = (byte) 0x80;

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objPitSelect;
	private byte flags;
	private float longitude;
	private float latitude;
	private String timezone;
	/**
	 * Always holds exactly eight slots: both constructors create them, and setBMXJobData
	 * overwrites them in place.
	 */
	private PointInTime[] pit = new PointInTime[JOBS_ATIMER_MAX_PIT];
	/**
	 * Holds only outputs that have an address. Its size stays at most 48 whether it is filled by
	 * setBMXJobData or by addOutput.
	 */
	private ArrayList<OutputPointInTime> opit = new ArrayList<OutputPointInTime>();

	/**
	 * The slots must exist before setBMXJobData runs, because it only calls setters on them.
	 */
	public BMXAstroTimerModel(BMXJobData job) {
		for (int i = 0; i < pit.length; i++)
			pit[i] = new PointInTime();
		setBMXJobData(job);
	}

	/**
	 * Builds a fresh model without job data. Each slot gets a description from the pattern, so
	 * "Timer" gives "Timer#0" to "Timer#7", and sunrise as its source; all other fields keep their
	 * defaults.
	 */
	public BMXAstroTimerModel(boolean version2, String namePattern) {
		for (int i = 0; i < pit.length; i++) {
			pit[i] = new PointInTime();
			pit[i].setDescription(namePattern + "#" + i);
			pit[i].setSrc(JOBS_ATIMER_PIT_SRC_SUNRISE);
		}
	}

	/**
	 * Reads 73 header bytes (flag 1, longitude 4, latitude 4, timezone 64), then eight 42-byte
	 * points in time, then 48 outputs of 29 bytes each, 1801 bytes in all. Expects a non-null job
	 * whose param holds this whole layout.
	 */
	public void setBMXJobData(BMXJobData job) {
		super.setBMXJobData(job);
		byte[] param = job.getParam();

		int idx = 0;
		flags = param[idx++];
		longitude = ByteConv.byte2float(param, idx);
		idx += 4;
		latitude = ByteConv.byte2float(param, idx);
		idx += 4;
		timezone = ByteConv.byte2string(param, idx, JOBS_ATIMER_TZ_LEN);
		idx += JOBS_ATIMER_TZ_LEN;

		// Each slot takes 42 bytes, so slot 0 starts at offset 73 and slot 7 at 73 + 7*42 = 367.
		for (int i = 0; i < JOBS_ATIMER_MAX_PIT; i++) {
			pit[i].setSrc(param[idx++]);
			pit[i].setFlags(param[idx++]);

			// The description field is 16 bytes, one more than JOBS_ATIMER_DESCR_LEN.
			pit[i].setDescription(ByteConv.byte2string(param, idx,
					JOBS_ATIMER_DESCR_LEN + 1));
			idx += JOBS_ATIMER_DESCR_LEN + 1;

			pit[i].setFixed_hour(param[idx++]);
			pit[i].setFixed_min(param[idx++]);
			pit[i].setHeight((short) ByteConv.byte2short(param, idx));
			idx += 2;
			pit[i].setStatic_offset((short) ByteConv.byte2short(param, idx));
			idx += 2;
			pit[i].setRandom_offset(ByteConv.byte2short(param, idx));
			idx += 2;
			pit[i].setEarliest_hour(param[idx++]);
			pit[i].setEarliest_min(param[idx++]);
			pit[i].setLatest_hour(param[idx++]);
			pit[i].setLatest_min(param[idx++]);

			pit[i].setOutputRaw(EIBAddress2.getAddress(ByteConv.byte2short(
					param, idx)));
			idx += 2;
			pit[i].setOutput(EIBAddress2.getAddress(ByteConv.byte2short(param,
					idx)));
			idx += 2;
			pit[i].setElevation(ByteConv.byte2float(param, idx));
			idx += 4;
			pit[i].setAzimuth(ByteConv.byte2float(param, idx));
			idx += 4;

		}

		// Outputs start at 73 + 8*42 = 409 and take 29 bytes each, ending at 409 + 48*29 = 1801.
		for (int i = 0; i < JOBS_ATIMER_OUTPUTS; i++) {
			OutputPointInTime outputpit = new OutputPointInTime();
			outputpit.setFlags(param[idx++]);
			outputpit.setPit_weekdays(param[idx++]);
			outputpit.setPit_saturday(param[idx++]);
			outputpit.setPit_sunday(param[idx++]);
			outputpit.setExtra_val1(param[idx++]);
			outputpit.setPit_extra1(param[idx++]);
			outputpit.setExtra_val2(param[idx++]);
			outputpit.setPit_extra2(param[idx++]);
			outputpit.setExtra_val3(param[idx++]);
			outputpit.setPit_extra3(param[idx++]);
			outputpit.setOutput(EIBAddress2.getAddress(ByteConv.byte2short(
					param, idx)));
			idx += 2;
			outputpit.setEis(param[idx++]);
			// set static value data
			byte[] d = new byte[JOBS_ATIMER_MAX_DATA_LEN];
			System.arraycopy(param, idx, d, 0, JOBS_ATIMER_MAX_DATA_LEN);
			outputpit.setData(d);
			idx += JOBS_ATIMER_MAX_DATA_LEN;
			// A slot whose address comes back null is dropped. Later outputs therefore move
			// forward, and getJobData writes them back compacted.
			if (outputpit.getOutput() != null)
				opit.add(outputpit);
		}

		// The order here, index 0 then index 1, must match the order in which getJobData adds the
		// two objects.
		objEnable = job.getEIBAddressObject2(0);
		objPitSelect = job.getEIBAddressObject2(1);
	}

	public BMXJobData getJobData() {
		// 1801 is the full layout size traced in setBMXJobData. Output slots with no stored output
		// stay zero.
		byte[] param = new byte[1801];
		int idx = 0;
		param[idx++] = flags;
		ByteConv.float2byte(param, idx, longitude);
		idx += 4;
		ByteConv.float2byte(param, idx, latitude);
		idx += 4;
		ByteConv.string2byte(timezone, JOBS_ATIMER_TZ_LEN, param, idx);
		idx += JOBS_ATIMER_TZ_LEN;

		for (int i = 0; i < JOBS_ATIMER_MAX_PIT; i++) {
			param[idx++] = pit[i].getSrc();
			param[idx++] = pit[i].getFlags();
			ByteConv.string2byte(pit[i].getDescription(),
					JOBS_ATIMER_DESCR_LEN + 1, param, idx);
			idx += JOBS_ATIMER_DESCR_LEN + 1;

			param[idx++] = pit[i].getFixed_hour();
			param[idx++] = pit[i].getFixed_min();
			ByteConv.short2byte(param, idx, pit[i].getHeight());
			idx += 2;
			ByteConv.short2byte(param, idx, pit[i].getStatic_offset());
			idx += 2;
			ByteConv.short2byte(param, idx, pit[i].getRandom_offset());
			idx += 2;
			param[idx++] = pit[i].getEarliest_hour();
			param[idx++] = pit[i].getEarliest_min();
			param[idx++] = pit[i].getLatest_hour();
			param[idx++] = pit[i].getLatest_min();

			// A null address leaves both bytes zero but still advances the index, so later fields
			// keep their offsets.
			if (pit[i].getOutputRaw() != null) {
				ByteConv.short2byte(param, idx, pit[i].getOutputRaw()
						.getIntAddress());
			}

			idx += 2;
			if (pit[i].getOutput() != null) {
				ByteConv.short2byte(param, idx, pit[i].getOutput()
						.getIntAddress());
			}
			idx += 2;
			ByteConv.float2byte(param, idx, pit[i].getElevation());
			idx += 4;
			ByteConv.float2byte(param, idx, pit[i].getAzimuth());
			idx += 4;
		}

		// Only stored outputs are written, at most 48 because of addOutput, so the fixed buffer is
		// never overrun. With 3 outputs, the bytes from 409 + 3*29 = 496 onwards stay zero.
		for (int i = 0; i < opit.size(); i++) {
			param[idx++] = opit.get(i).getFlags();
			param[idx++] = opit.get(i).getPit_weekdays();
			param[idx++] = opit.get(i).getPit_saturday();
			param[idx++] = opit.get(i).getPit_sunday();
			param[idx++] = opit.get(i).getExtra_val1();
			param[idx++] = opit.get(i).getPit_extra1();
			param[idx++] = opit.get(i).getExtra_val2();
			param[idx++] = opit.get(i).getPit_extra2();
			param[idx++] = opit.get(i).getExtra_val3();
			param[idx++] = opit.get(i).getPit_extra3();

			if (opit.get(i).getOutput() != null) {
				ByteConv.short2byte(param, idx, opit.get(i).getOutput()
						.getIntAddress());
			}

			idx += 2;
			param[idx++] = opit.get(i).getEis();
			// Copies at most 16 bytes; shorter data leaves the rest of the field zero.
			System.arraycopy(opit.get(i).getData(), 0, param, idx, Math.min(opit
					.get(i).getData().length, JOBS_ATIMER_MAX_DATA_LEN));
			idx += JOBS_ATIMER_MAX_DATA_LEN;
		}

		BMXJobData jd = getJobData(BMXJobList.LIBID_ASTROTIMER, param);
		jd.addEIBAddressObject2(objEnable);
		jd.addEIBAddressObject2(objPitSelect);

		return jd;
	}

	/**
	 * Lists only each point in time's description and each output's address, one per line, using
	 * the platform line separator.
	 */
	public String toString() {
		String newline = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(newline);
		sb.append("Object Enable: " + (objEnable == null ? "" : objEnable.getAddressObjectAsString())
				+ newline);
		sb.append("Object PIT Select: "
				+ (objPitSelect == null ? "" : objPitSelect.getAddressObjectAsString()) + newline);
		sb.append("Latitude: " + latitude + newline);
		sb.append("Longitude: " + longitude + newline);
		sb.append("Timezone: " + timezone + newline);
		sb.append("===========================" + newline);
		for (int i = 0; i < JOBS_ATIMER_MAX_PIT; i++) {
			sb.append("PIT #" + i + newline);
			sb.append(pit[i].getDescription() + newline);
		}
		sb.append("===========================" + newline);
		for (int i = 0; i < opit.size(); i++) {
			sb.append("OPIT #" + i + "(" + opit.get(i).getOutput() + ")"
					+ newline);
		}

		return sb.toString();
	}

	/**
	 * Tests the bit with value 4 in the flags byte.
	 */
	public boolean getConfigurationSimple() {
		return ((flags & JOBS_ATIMER_FLAGS_CONFIG_SIMPLE) != 0);
	}

	public void setConfigurationSimple(boolean simpleConfig) {
		if (simpleConfig)
			flags |= JOBS_ATIMER_FLAGS_CONFIG_SIMPLE;
		else
			flags &= ~JOBS_ATIMER_FLAGS_CONFIG_SIMPLE;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjPitSelect() {
		return objPitSelect;
	}

	public void setObjPitSelect(EIBAddressObject2 objPitSelect) {
		this.objPitSelect = objPitSelect;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void setUseEpLocation(boolean use) {
		if (use)
			flags |= JOBS_ATIMER_FLAGS_USE_EP_POS;
		else
			flags &= ~JOBS_ATIMER_FLAGS_USE_EP_POS;
	}

	/**
	 * The byte is promoted to int before masking, and the mask keeps only bit value 1, so the sign
	 * bit cannot make the result negative.
	 */
	public boolean getUseEpLocation() {
		return ((flags & JOBS_ATIMER_FLAGS_USE_EP_POS) > 0);
	}

	public void setUseEpTimezone(boolean use) {
		if (use)
			flags |= JOBS_ATIMER_FLAGS_USE_EP_TZONE;
		else
			flags &= ~JOBS_ATIMER_FLAGS_USE_EP_TZONE;
	}

	public boolean getUseEpTimezone() {
		return ((flags & JOBS_ATIMER_FLAGS_USE_EP_TZONE) > 0);
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Returns the internal array, so changing its elements changes the model directly.
	 */
	public PointInTime[] getPointInTime() {
		return pit;
	}

	/**
	 * Refuses a 49th output and returns false, which keeps getJobData within its fixed buffer.
	 */
	public boolean addOutput(OutputPointInTime op) {
		if (opit.size() < JOBS_ATIMER_OUTPUTS) {
			return opit.add(op);
		}
		return false;
	}

	public void removeOutput(OutputPointInTime op) {
		opit.remove(op);
	}

	public void removeAllOutputs() {
		opit.clear();
	}

	public int getOutputCount() {
		return opit.size();
	}

	/**
	 * Only indexes past the end return null; a negative index goes straight to ArrayList.get.
	 */
	public OutputPointInTime getOutput(int index) {
		if (index >= opit.size())
			return null;
		return opit.get(index);
	}

	public OutputPointInTime[] getOutputArray() {
		return opit.toArray(new OutputPointInTime[opit.size()]);
	}
}
