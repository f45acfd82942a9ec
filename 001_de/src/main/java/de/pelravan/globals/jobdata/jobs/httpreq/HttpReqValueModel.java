/*
 * Carries the value settings of an HTTP request job as plain fields with getters and setters. A
 * fresh object starts with eis 1, factor 1, offset 0, the texts "0" and "1" and the pattern "%f",
 * while flags and trigger_eis14 start at 0.
 */
package de.pelravan.globals.jobdata.jobs.httpreq;

public class HttpReqValueModel {
	private byte eis = 1;
	private byte flags;
	private byte trigger_eis14;
	private float factor = 1;
	private float offset = 0;
	/**
	 * These two texts and the format pattern are non-null by default, so callers that never set
	 * them still get usable strings.
	 */
	private String eis1Text0 = "0";
	private String eis1Text1 = "1";
	private String format = "%f";

	public byte getEis() {
		return eis;
	}

	public void setEis(byte eis) {
		this.eis = eis;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public byte getTrigger_eis14() {
		return trigger_eis14;
	}

	public void setTrigger_eis14(byte trigger_eis14) {
		this.trigger_eis14 = trigger_eis14;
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

	public String getEis1Text0() {
		return eis1Text0;
	}

	public void setEis1Text0(String eis1Text0) {
		this.eis1Text0 = eis1Text0;
	}

	public String getEis1Text1() {
		return eis1Text1;
	}

	public void setEis1Text1(String eis1Text1) {
		this.eis1Text1 = eis1Text1;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
