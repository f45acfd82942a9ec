/*
 * Maps an integrator job between the packed parameter bytes and address object list of a
 * BMXJobData and typed fields. setBMXJobData reads the parameters in a fixed order: the job flags,
 * four 20-byte input records, a 2-byte interval, the output EIS byte and a 14-byte EIS15 format
 * string. It then takes objects by index: enable, trigger, four inputs, output. getJobData writes
 * the same layout and adds objects in the same order, so any layout change must be made in both
 * methods. The constructor creates the input holders that setBMXJobData fills in place.
 */
package de.pelravan.globals.jobdata.jobs.integrator;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXIntegrator extends BMXJobModel {

    public static final int JOBS_INTEGRATOR_INPUTS = 4;

    /**
     * Seven objects: enable, trigger, the four inputs and the output, matching the count read and
     * written below.
     */
    public static final int JOBS_INTEGRATOR_OBMAX = JOBS_INTEGRATOR_INPUTS + 3;

    /**
     * Byte width of the output format string inside the parameter block.
     */
    public static final int JOBS_INTEGRATOR_EIS15_FORMAT_LEN = 14;

    // Input flags in einem Byte
    public static final byte JOBS_INTEGRATOR_INPUT_FLAGS_INIT_FROM_STABLE = (byte) 0x01;

    // Bit 1
    public static final byte JOBS_INTEGRATOR_FLAGS_INPUT_VOLATILE = (byte) 0x01;

    // Bit 2
    public static final byte JOBS_INTEGRATOR_FLAGS_STOP_ON_TIMEOUT = (byte) 0x02;

    // Bit 3
    public static final byte JOBS_INTEGRATOR_FLAGS_CLEAR_ON_TIMEOUT = (byte) 0x04;

    // Bit 1-3
    public static final byte JOBS_INTEGRATOR_FLAGS_ALL = (byte) (JOBS_INTEGRATOR_FLAGS_INPUT_VOLATILE
	    | JOBS_INTEGRATOR_FLAGS_STOP_ON_TIMEOUT | JOBS_INTEGRATOR_FLAGS_CLEAR_ON_TIMEOUT);

    private byte flags;

    /**
     * Filled from offsets 1 to 80 of the parameter block. Each input takes 20 bytes: flags, EIS,
     * factor, offset, timeout, min and max.
     */
    private IntegratorInput input[] = new IntegratorInput[JOBS_INTEGRATOR_INPUTS];

    private int interval;

    private byte output_eis;

    private String outputEis15Format;

    private EIBAddressObject2 objEnable;

    private EIBAddressObject2 objTrigger;

    private EIBAddressObject2 objInput[] = new EIBAddressObject2[JOBS_INTEGRATOR_INPUTS];

    private EIBAddressObject2 objOutput;

    public BMXIntegrator(BMXJobData jobdata) {
	// Runs the no-arg constructor first, so the input holders exist before setBMXJobData writes
	// into them.
	this();
	setBMXJobData(jobdata);
    }

    public BMXIntegrator() {
	int i;

	for (i = 0; i < JOBS_INTEGRATOR_INPUTS; i++) {
	    input[i] = new IntegratorInput();
	}
    }

    @Override
    public void setBMXJobData(BMXJobData jobdata) {
	int i, j;
	super.setBMXJobData(jobdata);

	byte[] param = jobdata.getParam();

	// Parameter auspacken
	i = 0;
	// i is the running read offset. It advances by each field's width, and that order must match
	// getJobData.
	flags = param[i++];

	for (j = 0; j < JOBS_INTEGRATOR_INPUTS; j++) {
	    input[j].setFlags(param[i++]);
	    input[j].setEis(param[i++]);
	    input[j].setFactor(ByteConv.byte2float(param, i));
	    i += 4;
	    input[j].setOffset(ByteConv.byte2float(param, i));
	    i += 4;
	    input[j].setTimeout(ByteConv.byte2short(param, i));
	    i += 2;
	    // The mask keeps only the low 32 bits as a non-negative long. For example, -1 becomes
	    // 4294967295.
	    input[j].setMin(ByteConv.byte2long(param, i) & 0xFFFFFFFFL);
	    i += 4;
	    input[j].setMax(ByteConv.byte2long(param, i) & 0xFFFFFFFFL);
	    i += 4;
	}

	// After the flags byte and 4 × 20 input bytes, i is 81. The interval uses 81–82, the EIS byte
	// is at 83 and the format string at 84–97, giving 98 bytes in all.
	interval = ByteConv.byte2short(param, i);
	i += 2;
	output_eis = param[i++];
	outputEis15Format = ByteConv.byte2string(param, i, JOBS_INTEGRATOR_EIS15_FORMAT_LEN);
	i += JOBS_INTEGRATOR_EIS15_FORMAT_LEN;

	// Objekte auspacken
	int w = 0;
	// Object indexes 0 to 6 must follow the same order that getJobData adds them in.
	objEnable = jobdata.getEIBAddressObject2(w++);
	objTrigger = jobdata.getEIBAddressObject2(w++);
	for (j = 0; j < JOBS_INTEGRATOR_INPUTS; j++) {
	    objInput[j] = jobdata.getEIBAddressObject2(w++);
	}
	objOutput = jobdata.getEIBAddressObject2(w++);
    }

    @Override
    public BMXJobData getJobData() {
	int j;
	ByteArrayOutputStream param = new ByteArrayOutputStream();
	try {
	    // Parameter einpacken
	    param.write(flags);
	    for (j = 0; j < JOBS_INTEGRATOR_INPUTS; j++) {
		param.write(input[j].getFlags());
		param.write(input[j].getEis());
		param.write(ByteConv.float2byte(input[j].getFactor()));
		param.write(ByteConv.float2byte(input[j].getOffset()));
		param.write(ByteConv.short2byte(input[j].getTimeout()));
		// The int cast keeps the low 32 bits, which gives the 4-byte field that setBMXJobData
		// reads back.
		param.write(ByteConv.long2byte((int) (input[j].getMin() & 0xFFFFFFFF)));
		param.write(ByteConv.long2byte((int) (input[j].getMax() & 0xFFFFFFFF)));
	    }
	    param.write(ByteConv.short2byte(interval));
	    param.write(output_eis);
	    // Written at the same fixed width that setBMXJobData reads, so the offsets of later data
	    // do not shift.
	    param.write(ByteConv.string2byteFixedLen(outputEis15Format, BMXIntegrator.JOBS_INTEGRATOR_EIS15_FORMAT_LEN));
	} catch (IOException e) {
	    e.printStackTrace();
	}

	System.out.println("Parameter size: " + param.size());

	// Builds the job data with the integrator library id and the packed parameters. The objects
	// are then appended in index order.
	BMXJobData jobdata = this.getJobData(BMXJobList.LIBID_INTEGRATOR, param.toByteArray());

	// Objekte einpacken
	jobdata.addEIBAddressObject2(objEnable);
	jobdata.addEIBAddressObject2(objTrigger);
	for (j = 0; j < JOBS_INTEGRATOR_INPUTS; j++) {
	    jobdata.addEIBAddressObject2(objInput[j]);
	}
	jobdata.addEIBAddressObject2(objOutput);
	return jobdata;
    }

    @Override
    public String toString() {
	String ret;
	String sep = System.getProperty("line.separator");
	ret = super.toString() + sep;
	ret += "Flags: \t" + flags + "\n";
	ret += "interval: \t" + interval + "\n";
	ret += "enable: \t" + (objEnable == null ? "" : objEnable.getAddressObjectAsString()) + "\n";
	ret += "trigger: \t" + (objTrigger == null ? "" : objTrigger.getAddressObjectAsString()) + "\n";
	for (int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++)
	{
		// Inputs without an address object are skipped, so their EIS is not shown.
		if (objInput[i] != null)
		{
			ret += "input " + i + ": \t" + objInput[i].getAddressObjectAsString() + "\n";
			ret += "eis " + i + ": \t" + DataType.getBMXDataType(input[i].getEis()).toString() + "\n";
		}
	}
	ret += "output: \t" + (objOutput == null ? "" : objOutput.getAddressObjectAsString()) + "\n";
	ret += "output eis: \t" + DataType.getBMXDataType(output_eis).toString() + "\n";
	ret += "output eis15 format: \t" + outputEis15Format + "\n";
	return ret;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public int getInterval() {
	return interval;
    }

    public void setInterval(int interval) {
	this.interval = interval;
    }

    /**
     * Returns the internal array, so callers change the inputs in place.
     */
    public IntegratorInput[] getInputs() {
	return input;
    }

    public byte getOutputEis() {
	return output_eis;
    }

    public void setOutputEis(byte output_eis) {
	this.output_eis = output_eis;
    }

    public String getOutputEis15Format() {
	return outputEis15Format;
    }

    public void setOutputEis15Format(String outputEis15Format) {
	this.outputEis15Format = outputEis15Format;
    }

    public EIBAddressObject2 getObjEnable() {
	return objEnable;
    }

    public void setObjEnable(EIBAddressObject2 objEnable) {
	this.objEnable = objEnable;
    }

    public EIBAddressObject2 getObjTrigger() {
	return objTrigger;
    }

    public void setObjTrigger(EIBAddressObject2 objTrigger) {
	this.objTrigger = objTrigger;
    }

    public EIBAddressObject2[] getObjInput() {
	return objInput;
    }

    /**
     * getJobData and toString read JOBS_INTEGRATOR_INPUTS entries from this array, so it needs at
     * least that many elements.
     */
    public void setObjInput(EIBAddressObject2[] objInput) {
	this.objInput = objInput;
    }

    public EIBAddressObject2 getObjOutput() {
	return objOutput;
    }

    public void setObjOutput(EIBAddressObject2 objOutput) {
	this.objOutput = objOutput;
    }

}
