/*
 * Holds the output settings of an HTTP request job, packing three of them into the one int format:
 * bit 0x80 is the matching mode, bit 0x40 the invert flag and the low four bits an interpretation
 * code. The other fields are plain values with getters and setters.
 */
package de.pelravan.globals.jobdata.jobs.httpreq;

public class HttpReqOutputModel {
	private static final int MASK_MATCHING_MODE_MATCH = 0x80;
	private static final int MASK_INVERT = 0x40;
	private static final int MASK_INTERPRET_DATA = 0x0F;
	private int format;
	private short binary_lenght;
	private short eis;
	private String interpret_format;
	private String eis15_format;

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	/**
	 * Reads only bit 0x80, so the interpretation code and invert bit do not affect the result.
	 */
	public boolean matchingModeMatch() {
		if ((format & MASK_MATCHING_MODE_MATCH) != 0)
			return true;
		else
			return false;
	}

	public void setMatchingModeMatch(boolean val) {
		if (val)
			format |= MASK_MATCHING_MODE_MATCH;
		else
			format &= ~MASK_MATCHING_MODE_MATCH;
	}

	public boolean invertEis1() {
		if ((format & MASK_INVERT) != 0)
			return true;
		else
			return false;
	}

	public void setInvertEis1(boolean val) {
		if (val)
			format |= MASK_INVERT;
		else
			format &= ~MASK_INVERT;
	}

	public int getInterpretData() {
		return format & MASK_INTERPRET_DATA;
	}

	public void setInterpretData(int val) {
		// The low four bits are cleared before val is OR-ed in unmasked, so val must stay within
		// 0..15: passing 0x41 would also set the invert bit.
		format &= ~MASK_INTERPRET_DATA;
		format |= val;
	}

	public short getBinary_lenght() {
		return binary_lenght;
	}

	public void setBinary_lenght(short binary_lenght) {
		this.binary_lenght = binary_lenght;
	}

	public short getEis() {
		return eis;
	}

	public void setEis(short eis) {
		this.eis = eis;
	}

	public String getInterpret_format() {
		return interpret_format;
	}

	public void setInterpret_format(String interpret_format) {
		this.interpret_format = interpret_format;
	}

	public String getEis15_format() {
		return eis15_format;
	}

	public void setEis15_format(String eis15_format) {
		this.eis15_format = eis15_format;
	}

}
