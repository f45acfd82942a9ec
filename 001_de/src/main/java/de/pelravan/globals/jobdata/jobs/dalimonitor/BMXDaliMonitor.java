/*
 * Maps a DALI monitor job between a fixed 3214-byte parameter block plus group-object list and
 * typed fields. The block is flags, version, a two-byte request interval, gateway type and a
 * title-encoding byte, then 64 title slots of 48 bytes, 128 reserved bytes and an eight-byte
 * output mask: 6 + 3072 + 128 + 8 = 3214. setBMXJobData decodes at these offsets and reads nine
 * objects by index. getJobData rebuilds the block in the same order and appends four empty objects
 * after the nine. Titles are encoded and decoded as UTF-8 whatever the title-encoding byte says;
 * that byte is only copied through.
 */
package de.pelravan.globals.jobdata.jobs.dalimonitor;

import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.nio.charset.Charset;

public class BMXDaliMonitor extends BMXJobModel {

	public static final String JOBS_DALI_DEFAULT_TITLE_ENCODING = "UTF-8";

	public static final int JOBS_DALI_OUTPUTS = 64;
	public static final int JOBS_DALI_MAX_TITLE_LEN = 48;

	/**
	 * 1024 / 8 = 128 bytes, skipped on read and left zero on write.
	 */
	public static final int JOBS_DALIMON_RESERVED_VERSION1 = (1024 / 8);
	/**
	 * Exactly the sum of the fields written, so the block has no spare bytes at its end.
	 */
	public static final int JOBS_DALI_PARAM_LENGTH = 3214;

	public static final int JOBS_DALIMON_GW_TYPE_DGS11 = 1;

	public static final int JOBS_DALI_DELAY_STATUS_FEEDBACK = 1;

	/**
	 * Starts with the delay-status-feedback bit set.
	 */
	private byte flags = JOBS_DALI_DELAY_STATUS_FEEDBACK;
	private byte version = 1;
	private int requestInterval = 3;
	private byte gwType = JOBS_DALIMON_GW_TYPE_DGS11; // DGS11
	private byte titleEncoding = 1;
	private String[] outTitle = new String[JOBS_DALI_OUTPUTS];
	/**
	 * All 64 bits set, so every output counts as available until a decoded mask or setOutActive
	 * changes that.
	 */
	private long outAvailable = -1;

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objStartCheckAll;
	private EIBAddressObject2 objStartCheckOne;
	private EIBAddressObject2 objCurrentCheckIndex;
	private EIBAddressObject2 objResponseLamp;
	private EIBAddressObject2 objResponseBallast;
	private EIBAddressObject2 objStateLamp;
	private EIBAddressObject2 objStateBallast;
	private EIBAddressObject2 objDefectOut;

	public BMXDaliMonitor(BMXJobData jobData) {
		this();
		setBMXJobData(jobData);
	}

	/**
	 * Default titles run "#1: " to "#64: ", numbered from 1 though the array index starts at 0.
	 */
	public BMXDaliMonitor() {
		for (int i = 0; i < outTitle.length; i++)
			outTitle[i] = ("#" + (i + 1) + ": ");
	}

	/**
	 * Copy job data into internal fields
	 * 
	 * @param jobData
	 *            job data to read the parameters and group objects from
	 */
	@Override
	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);
		byte[] param = jobData.getParam();

		int i = 0;
		flags = param[i++];
		version = param[i++];
		requestInterval = ByteConv.byte2short(param, i);
		i += 2;
		gwType = param[i++];
		titleEncoding = param[i++];
		byte[] titleBytes = new byte[JOBS_DALI_MAX_TITLE_LEN];
		// Each slot is copied up to its first zero byte or 48 bytes, whichever comes first, then i
		// skips the whole slot. titleBytes is reused, but only its first len bytes are decoded, so
		// a longer earlier title does not leak into a shorter one. A UTF-8 sequence cut at the
		// slot end decodes to the replacement character.
		for (int t = 0; t < outTitle.length; t++) {
			int len = 0;
			for (int k = 0; (k < JOBS_DALI_MAX_TITLE_LEN) && (param[i + k] != 0); k++) {
				titleBytes[len++] = param[i + k];
			}
			outTitle[t] = new String(titleBytes, 0, len, Charset.forName(JOBS_DALI_DEFAULT_TITLE_ENCODING));
			i += JOBS_DALI_MAX_TITLE_LEN;
		}
		i += JOBS_DALIMON_RESERVED_VERSION1;

		byte[] availBytes = new byte[8];
		// The mask sits right after the reserved area, at offset 3206.
		System.arraycopy(param, i, availBytes, 0, 8);
		outAvailable = DataType.getDpt29().getValue(availBytes);
		i += 8;

		// Only the first nine objects are read; the four placeholders that getJobData appends are
		// ignored.
		int addr = 0;
		objEnable = jobData.getEIBAddressObject2(addr++);
		objStartCheckAll = jobData.getEIBAddressObject2(addr++);
		objStartCheckOne = jobData.getEIBAddressObject2(addr++);
		objCurrentCheckIndex = jobData.getEIBAddressObject2(addr++);
		objResponseLamp = jobData.getEIBAddressObject2(addr++);
		objResponseBallast = jobData.getEIBAddressObject2(addr++);
		objStateLamp = jobData.getEIBAddressObject2(addr++);
		objStateBallast = jobData.getEIBAddressObject2(addr++);
		objDefectOut = jobData.getEIBAddressObject2(addr++);
	}

	/**
	 * 
	 * @return job data built from the internal fields
	 */
	@Override
	public BMXJobData getJobData() {
		// A new array is all zeros, which pads shorter titles with the zero terminator the decoder
		// stops at and keeps the reserved area zero.
		byte[] param = new byte[JOBS_DALI_PARAM_LENGTH];

		int i = 0;
		param[i++] = (byte) (flags & 0xff);
		param[i++] = (byte) (version & 0xff);
		ByteConv.short2byte(param, i, requestInterval);
		i += 2;
		param[i++] = (byte) (gwType & 0xff);
		param[i++] = (byte) (titleEncoding & 0xff);
		for (int ti = 0; ti < outTitle.length; ti++) {
			// A title is cut at 48 encoded bytes, which can split a multi-byte character. A title
			// that fills all 48 bytes gets no terminator, which the decoder's 48-byte cap handles.
			// A null title throws NullPointerException here. For example, "Flur" takes 4 bytes
			// followed by 44 zeros.
			byte[] nameBytes = outTitle[ti].getBytes(Charset.forName(JOBS_DALI_DEFAULT_TITLE_ENCODING));
			System.arraycopy(nameBytes, 0, param, i, Math.min(nameBytes.length, JOBS_DALI_MAX_TITLE_LEN));
			i += JOBS_DALI_MAX_TITLE_LEN;
		}
		i += JOBS_DALIMON_RESERVED_VERSION1;
		// arraycopy takes exactly eight bytes and throws if the converter returns fewer.
		byte[] outmaskBytes = DataType.getDpt29().getData(outAvailable);
		System.arraycopy(outmaskBytes, 0, param, i, 8);
		i += 8;

		BMXJobData jobData = getJobData(BMXJobList.LIBID_DALI_MONITOR, param);

		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objStartCheckAll);
		jobData.addEIBAddressObject2(objStartCheckOne);
		jobData.addEIBAddressObject2(objCurrentCheckIndex);
		jobData.addEIBAddressObject2(objResponseLamp);
		jobData.addEIBAddressObject2(objResponseBallast);
		jobData.addEIBAddressObject2(objStateLamp);
		jobData.addEIBAddressObject2(objStateBallast);
		jobData.addEIBAddressObject2(objDefectOut);

		// four empty placeholder objects
		for (int k = 0; k < 4; k++) {
			jobData.addEIBAddressObject2(new EIBAddressObject2(""));
		}

		return jobData;
	}

	/**
	 * Delegates unchanged, so no monitor-specific field is part of the JSON form.
	 */
	@Override
	public JsonObject getJsonJobData() {
		return super.getJsonJobData();
	}

	@Override
	public void setJsonJobData(JsonObject json) {
		super.setJsonJobData(json);
	}

	/**
	 * Only the superclass text is shown; no monitor fields are listed.
	 */
	@Override
	public String toString() {
		String lineSeperator = System.getProperty("line.separator");
		String string = "";
		string += super.toString() + lineSeperator;
		return string;
	}

	/**
	 * Tests the delay-status-feedback bit; setDelayStatusFeedback toggles only that bit.
	 */
	public boolean getDelayStatusFeedback() {
		return ((flags & JOBS_DALI_DELAY_STATUS_FEEDBACK) != 0) ? true : false;
	}

	public void setDelayStatusFeedback(boolean active) {
		if (active)
			flags |= JOBS_DALI_DELAY_STATUS_FEEDBACK;
		else
			flags &= ~JOBS_DALI_DELAY_STATUS_FEEDBACK;
	}

	public long getOutAvailable() {
		return outAvailable;
	}

	/**
	 * Output n maps to bit 63 - n, so output 0 is the most significant bit and output 63 the
	 * least. Java masks long shift distances to six bits, so n = 64 gives a shift of -1, taken as
	 * 63, and reads the same bit as output 0.
	 */
	public boolean getOutAvailable(int number) {
		return (((outAvailable >> (63 - number)) & 0x1) != 0) ? true : false;
	}

	/**
	 * Sets or clears the same bit getOutAvailable(number) reads, with the same numbering.
	 */
	public void setOutActive(int number, boolean active) {
		if (active)
			outAvailable |= (1l << (63 - number));
		else
			outAvailable &= ~(1l << (63 - number));
	}

	/**
	 * Returns the live array, so edits to it are encoded by the next getJobData call.
	 */
	public String[] getOutTitles() {
		return outTitle;
	}

	/**
	 * number is the 0-based index; values outside 0 to 63 throw ArrayIndexOutOfBoundsException.
	 */
	public String getOutTitle(int number) {
		return outTitle[number];
	}

	/**
	 * The title is stored as given; it is cut to 48 UTF-8 bytes only when encoded, and a null
	 * title makes getJobData throw.
	 */
	public void setOutTitle(int number, String title) {
		this.outTitle[number] = title;
	}

	public int getRequestInterval() {
		return requestInterval;
	}

	public void setRequestInterval(int requestInterval) {
		this.requestInterval = requestInterval;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjStartCheckAll() {
		return objStartCheckAll;
	}

	public void setObjStartCheckAll(EIBAddressObject2 objStartCheckAll) {
		this.objStartCheckAll = objStartCheckAll;
	}

	public EIBAddressObject2 getObjStartCheckOne() {
		return objStartCheckOne;
	}

	public void setObjStartCheckOne(EIBAddressObject2 objStartCheckOne) {
		this.objStartCheckOne = objStartCheckOne;
	}

	public EIBAddressObject2 getObjCurrentCheckIndex() {
		return objCurrentCheckIndex;
	}

	public void setObjCurrentCheckIndex(EIBAddressObject2 objCurrentCheckIndex) {
		this.objCurrentCheckIndex = objCurrentCheckIndex;
	}

	public EIBAddressObject2 getObjResponseLamp() {
		return objResponseLamp;
	}

	public void setObjResponseLamp(EIBAddressObject2 objResponseLamp) {
		this.objResponseLamp = objResponseLamp;
	}

	public EIBAddressObject2 getObjResponseBallast() {
		return objResponseBallast;
	}

	public void setObjResponseBallast(EIBAddressObject2 objResponseBallast) {
		this.objResponseBallast = objResponseBallast;
	}

	public EIBAddressObject2 getObjStateLamp() {
		return objStateLamp;
	}

	public void setObjStateLamp(EIBAddressObject2 objStateLamp) {
		this.objStateLamp = objStateLamp;
	}

	public EIBAddressObject2 getObjStateBallast() {
		return objStateBallast;
	}

	public void setObjStateBallast(EIBAddressObject2 objStateBallast) {
		this.objStateBallast = objStateBallast;
	}

	public EIBAddressObject2 getObjDefectOut() {
		return objDefectOut;
	}

	public void setObjDefectOut(EIBAddressObject2 objDefectOut) {
		this.objDefectOut = objDefectOut;
	}

}
