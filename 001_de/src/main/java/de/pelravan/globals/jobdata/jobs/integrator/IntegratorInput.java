/*
 * Mutable holder of per-input settings with plain getters and setters and no checks between
 * fields, so a min above max or a negative timeout is stored as given.
 */
package de.pelravan.globals.jobdata.jobs.integrator;

public class IntegratorInput {
	private byte flags;
	private byte eis;
	/**
	 * Starts at 1.0, while every other field starts at zero.
	 */
	private float factor = 1.0f;
	private float offset;
	private int timeout;
	private long min;
	private long max;

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public byte getEis() {
		return eis;
	}

	public void setEis(byte eis) {
		this.eis = eis;
	}

	public float getFactor() {
		return factor;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public float getOffset() {
		return offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

}
