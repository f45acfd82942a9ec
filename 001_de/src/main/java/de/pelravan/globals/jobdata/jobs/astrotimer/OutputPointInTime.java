/*
 * Plain holder for one astro-timer output's point-in-time settings: bytes for weekdays, Saturday,
 * Sunday and three extra entries, plus a flag byte, an output address, a type byte and a data
 * buffer. The paired boolean accessors set and test the flag bits, and every other field has a
 * direct getter and setter with no checks.
 */
package de.pelravan.globals.jobdata.jobs.astrotimer;

import de.pelravan.globals.knx.address.EIBAddress2;

public class OutputPointInTime {
	/**
	 * Starts as the day-of-week flag alone; each boolean setter below changes only its own bit and
	 * keeps the rest.
	 */
	private byte flags = BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_DAYOFWEEK;
	/**
	 * In a byte, -1 has all bits set (0xFF); every point-in-time byte here uses this default.
	 */
	private byte pit_weekdays = -1;
	private byte pit_saturday = -1;
	private byte pit_sunday = -1;
	/**
	 * Each extra entry pairs a value byte with its point-in-time byte, and the values default to
	 * 2, 3 and 4.
	 */
	private byte extra_val1 = 2;
	private byte pit_extra1 = -1;
	private byte extra_val2 = 3;
	private byte pit_extra2 = -1;
	private byte extra_val3 = 4;
	private byte pit_extra3 = -1;
	private EIBAddress2 output;
	private byte eis;
	/**
	 * Sized by the model's maximum data length.
	 */
	private byte[] data = new byte[BMXAstroTimerModel.JOBS_ATIMER_MAX_DATA_LEN];

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public byte getPit_weekdays() {
		return pit_weekdays;
	}

	public void setPit_weekdays(byte pit_weekdays) {
		this.pit_weekdays = pit_weekdays;
	}

	public byte getPit_saturday() {
		return pit_saturday;
	}

	public void setPit_saturday(byte pit_saturday) {
		this.pit_saturday = pit_saturday;
	}

	public byte getPit_sunday() {
		return pit_sunday;
	}

	public void setPit_sunday(byte pit_sunday) {
		this.pit_sunday = pit_sunday;
	}

	public boolean isDayOfWeek() {
		return (flags & BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_DAYOFWEEK) != 0;
	}

	/**
	 * The compound assignments narrow back to byte implicitly. Setting ORs the bit in, and
	 * clearing ANDs with its complement, so setting and then clearing restores the earlier flags
	 * when the bit started clear.
	 */
	public void setDayOfWeek(boolean active) {
		if (active)
			flags |= BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_DAYOFWEEK;
		else
			flags &= ~BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_DAYOFWEEK;
	}

	/**
	 * Same pattern for the first extra bit: after setExtra1Active(true) on the default flags, both
	 * isDayOfWeek and isExtra1Active return true as long as the two constants differ.
	 */
	public void setExtra1Active(boolean active) {
		if (active)
			flags |= BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA1;
		else
			flags &= ~BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA1;
	}

	public boolean isExtra1Active() {
		return (flags & BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA1) != 0;
	}

	public byte getExtra_val1() {
		return extra_val1;
	}

	public void setExtra_val1(byte extra_val1) {
		this.extra_val1 = extra_val1;
	}

	public byte getPit_extra1() {
		return pit_extra1;
	}

	public void setPit_extra1(byte pit_extra1) {
		this.pit_extra1 = pit_extra1;
	}

	public void setExtra2Active(boolean active) {
		if (active)
			flags |= BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA2;
		else
			flags &= ~BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA2;
	}

	public boolean isExtra2Active() {
		return (flags & BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA2) != 0;
	}

	public byte getExtra_val2() {
		return extra_val2;
	}

	public void setExtra_val2(byte extra_val2) {
		this.extra_val2 = extra_val2;
	}

	public byte getPit_extra2() {
		return pit_extra2;
	}

	public void setPit_extra2(byte pit_extra2) {
		this.pit_extra2 = pit_extra2;
	}

	public void setExtra3Active(boolean active) {
		if (active)
			flags |= BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA3;
		else
			flags &= ~BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA3;
	}

	public boolean isExtra3Active() {
		return (flags & BMXAstroTimerModel.JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA3) != 0;
	}

	public byte getExtra_val3() {
		return extra_val3;
	}

	public void setExtra_val3(byte extra_val3) {
		this.extra_val3 = extra_val3;
	}

	public byte getPit_extra3() {
		return pit_extra3;
	}

	public void setPit_extra3(byte pit_extra3) {
		this.pit_extra3 = pit_extra3;
	}

	public EIBAddress2 getOutput() {
		return output;
	}

	public void setOutput(EIBAddress2 output) {
		this.output = output;
	}

	public byte getEis() {
		return eis;
	}

	public void setEis(byte eis) {
		this.eis = eis;
	}

	/**
	 * Returns the stored array itself, so writes by the caller change this object's data.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Stores the given reference as it is, with no length check against the maximum data length.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
