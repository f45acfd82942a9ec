/*
 * Presents a logic job as its settings: an enable object, an output object, a list of input
 * objects, and an operation, send mode and filter. setBMXJobData unpacks these from a job's first
 * parameter byte and its address list, with index 0 as enable, index 1 as output and the rest as
 * inputs. getJobData packs them back into a new job in the same order. The constants name the
 * values the operation, send and filter fields take.
 */
package de.pelravan.globals.jobdata;

import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.util.ArrayList;
import java.util.List;

public class BMXLogicModel extends BMXJobModel {

	/**
	 * Values 0 to 3 are the plain operations; adding 4 gives the negated form, and every value
	 * fits the 3-bit operation field.
	 */
	public static final int OPERATION_AND = 0;
	public static final int OPERATION_OR = 1;
	public static final int OPERATION_XOR = 2;
	public static final int OPERATION_OBJECT = 3;

	public static final int OPERATION_NAND = 4;
	public static final int OPERATION_NOR = 5;
	public static final int OPERATION_NXOR = 6;
	public static final int OPERATION_NOBJECT = 7;

	public static final int SEND_ON_CHANGE = 0;
	public static final int SEND_ALWAYS = 1;

	public static final int FILTER_NONE = 0;
	public static final int FILTER_ON = 1;
	public static final int FILTER_OFF = 2;

	private EIBAddressObject2 objEnable;

	private EIBAddressObject2 objOutput;

	private ArrayList<EIBAddressObject2> objInputs = new ArrayList<EIBAddressObject2>();

	private int operation;

	private int send;

	private int filter;

	public BMXLogicModel(BMXJobData jobData) {
		super();
		setBMXJobData(jobData);
	}

	public BMXLogicModel() {
		super();
	}

	public void setObjectEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjectEnable() {
		return objEnable;
	}

	public void setObjectOutput(EIBAddressObject2 objOutput) {
		this.objOutput = objOutput;
	}

	public EIBAddressObject2 getObjectOutput() {
		return objOutput;
	}

	/**
	 * Copies the given entries into the model's own list, so later changes to the argument list do
	 * not affect the model.
	 */
	public void setInputs(List<EIBAddressObject2> addressObjects) {
		objInputs.clear();
		objInputs.addAll(addressObjects);
	}

	/**
	 * Returns the live list, so changes made through it alter the inputs that getJobData writes.
	 */
	public ArrayList<EIBAddressObject2> getInputs() {
		return objInputs;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public int getSend() {
		return send;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public int getFilter() {
		return filter;
	}

	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);
		// Needs a parameter array of at least one byte and at least two address objects, or these
		// reads throw.
		objEnable = jobData.getEIBAddressObject2(0);
		objOutput = jobData.getEIBAddressObject2(1);
		// Parameter byte layout: bits 0-2 hold the operation, bit 4 the send mode and bits 6-7 the
		// filter; 0x51 gives operation 1 (OR), send 1 and filter 1.
		operation = jobData.getParam()[0] & 0x07;
		send = (jobData.getParam()[0] & 0x10) >> 4;
		filter = (jobData.getParam()[0] & 0xC0) >> 6;
		// A value of 3 wraps to 0, so only 0 to 2 remain.
		filter %= 3; // falls Bit 7 (0x80) nicht gelöscht ist
		objInputs.clear();
		// With two or fewer address objects the loop does not run and the input list stays empty.
		for (int i = 0; i < jobData.getAddressObjectCount() - 2; ++i)
			objInputs.add(jobData.getEIBAddressObject2(i + 2));
	}

	public BMXJobData getJobData() {
		byte operation = 0x00;
        operation |= (byte)this.operation;
        operation |= (byte)(send & 0x01) << 4;
        operation |= (byte)(filter & 0x03) << 6;
        
        // The job is given the logic library id and the single packed parameter byte.
        BMXJobData jobData = getJobData(BMXJobList.LIBID_LOGIC, new byte[] { operation });

		// Enable and output go first so that setBMXJobData reads them back at indexes 0 and 1; a
		// null entry is still added and becomes a zeroed slot when serialized.
		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objOutput);

		for (EIBAddressObject2 eao: objInputs)
			jobData.addEIBAddressObject2(eao);

		return jobData;
	}

	public String toString() {
		String ls = System.getProperty("line.separator");
		String s = super.toString() + ls;
		s += "Object Enable: " + (objEnable == null ? "" : objEnable.getAddressObjectAsString()) + ls;
		s += "Object Output: " + (objOutput == null ? "" : objOutput.getAddressObjectAsString()) + ls;
		s += "Operation: " + operation + ls;
		s += "Send: " + send + ls;
		s += "Filter: " + filter + ls;
		s += "Inputs: " + objInputs.size() + ls;
		for (EIBAddressObject2 b: objInputs)
			s += "Input: " + b.getAddressObjectAsString() + ls;

		return s;
	}
}
