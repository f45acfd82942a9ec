/*
 * Holds the settings of one timer point as plain mutable fields, read and written only through
 * getters and setters, with no byte encoding of its own. Two bits of the flags byte, whose masks
 * come from BMXAstroTimerModel, switch the earliest and latest time limits on or off without
 * touching the stored hour and minute values. Those limits default to 00:00 and 23:59, so a point
 * whose limits were never set spans the whole day. The description is capped in length on entry
 * and doubles as the text returned by toString.
 */
package de.pelravan.globals.jobdata.jobs.astrotimer;

import de.pelravan.globals.knx.address.EIBAddress2;

public class PointInTime {

	/**
	 * Returns the description as is, so it is null until setDescription has been called.
	 */
	@Override
	public String toString() {
		return description;
	}

	private byte src;
	private byte flags;
	private String description;
	private byte fixed_hour;
	private byte fixed_min;
	private short height;
	private short static_offset;
	private int random_offset;
	/**
	 * The defaults bound the full day, 0:00 to 23:59; they are kept whether or not the matching
	 * flag bit is set.
	 */
	private byte earliest_hour = 0;
	private byte earliest_min = 0;
	private byte latest_hour = 23;
	private byte latest_min = 59;

	private EIBAddress2 outputRaw;
	private EIBAddress2 output;
	private float elevation;
	private float azimuth;

	public byte getSrc() {
		return src;
	}

	public void setSrc(byte src) {
		this.src = src;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * True when the clip-earliest mask bit is set in flags; the stored earliest hour and minute
	 * are unaffected by this bit.
	 */
	public boolean isEarliestActive() {
		return (flags & BMXAstroTimerModel.JOBS_ATIMER_PIT_FLAGS_CLIP_EARLIEST) > 0 ? true : false;
	}

	/**
	 * Sets or clears only the clip-earliest bit, leaving every other flag bit as it was; the
	 * compound assignment narrows the result back to a byte.
	 */
	public void setEarliestActive(boolean active) {
		if (active)
			flags |= BMXAstroTimerModel.JOBS_ATIMER_PIT_FLAGS_CLIP_EARLIEST;
		else
			flags &= ~BMXAstroTimerModel.JOBS_ATIMER_PIT_FLAGS_CLIP_EARLIEST;
	}

	/**
	 * Same test as isEarliestActive, applied to the clip-latest bit.
	 */
	public boolean isLatestActive() {
		return (flags & BMXAstroTimerModel.JOBS_ATIMER_PIT_FLAGS_CLIP_LATEST) > 0 ? true : false;
	}

	/**
	 * Sets or clears only the clip-latest bit; the other flag bits keep their values.
	 */
	public void setLatestActive(boolean active) {
		if (active)
			flags |= BMXAstroTimerModel.JOBS_ATIMER_PIT_FLAGS_CLIP_LATEST;
		else
			flags &= ~BMXAstroTimerModel.JOBS_ATIMER_PIT_FLAGS_CLIP_LATEST;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A string longer than JOBS_ATIMER_DESCR_LEN keeps only its first that many chars (chars, not
	 * encoded bytes); a null argument throws NullPointerException at length().
	 */
	public void setDescription(String description) {
		if (description.length() > BMXAstroTimerModel.JOBS_ATIMER_DESCR_LEN)
			description = description.substring(0, BMXAstroTimerModel.JOBS_ATIMER_DESCR_LEN);

		this.description = description;
	}

	public byte getFixed_hour() {
		return fixed_hour;
	}

	public void setFixed_hour(byte fixed_hour) {
		this.fixed_hour = fixed_hour;
	}

	public byte getFixed_min() {
		return fixed_min;
	}

	public void setFixed_min(byte fixed_min) {
		this.fixed_min = fixed_min;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public short getStatic_offset() {
		return static_offset;
	}

	public void setStatic_offset(short static_offset) {
		this.static_offset = static_offset;
	}

	public int getRandom_offset() {
		return random_offset;
	}

	public void setRandom_offset(int random_offset) {
		this.random_offset = random_offset;
	}

	public byte getEarliest_hour() {
		return earliest_hour;
	}

	public void setEarliest_hour(byte earliest_hour) {
		this.earliest_hour = earliest_hour;
	}

	public byte getEarliest_min() {
		return earliest_min;
	}

	public void setEarliest_min(byte earliest_min) {
		this.earliest_min = earliest_min;
	}

	public byte getLatest_hour() {
		return latest_hour;
	}

	public void setLatest_hour(byte latest_hour) {
		this.latest_hour = latest_hour;
	}

	public byte getLatest_min() {
		return latest_min;
	}

	public void setLatest_min(byte latest_min) {
		this.latest_min = latest_min;
	}

	public EIBAddress2 getOutputRaw() {
		return outputRaw;
	}

	public void setOutputRaw(EIBAddress2 outputRaw) {
		this.outputRaw = outputRaw;
	}

	public EIBAddress2 getOutput() {
		return output;
	}

	public void setOutput(EIBAddress2 output) {
		this.output = output;
	}

	public float getElevation() {
		return elevation;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

}
