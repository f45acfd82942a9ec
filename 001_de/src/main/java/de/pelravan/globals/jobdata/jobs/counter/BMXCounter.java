/*
 * Maps a counter job between its raw parameter bytes plus group-object list and typed fields.
 * setBMXJobData decodes the bytes at fixed offsets and takes the objects by index, and getJobData
 * writes both back in the same order, so the two methods must change together. The block is one
 * flag byte, eight seven-byte input records (eis, type, four-byte preset, flags), value eis,
 * output eis and a four-byte preset: 1 + 56 + 2 + 4 = 63 bytes. The objects are enable, function,
 * value, preset, eight inputs and output, thirteen in all.
 */
package de.pelravan.globals.jobdata.jobs.counter;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXCounter extends BMXJobModel {

	public static final int JOBS_COUNTER_INPUTS = 8;
	/**
	 * Equals the thirteen group objects that setBMXJobData reads and getJobData writes.
	 */
	public static final int JOBS_COUNTER_OBMAX = 13;

	/* counter output flags */
	public static final int JOBS_COUNTER_FLAGS_OUTPUT_SATURATION = 1;
	public static final int JOBS_COUNTER_FLAGS_ALL = (JOBS_COUNTER_FLAGS_OUTPUT_SATURATION);

	/* counter input types */
	public static final int JOBS_COUNTER_INPUT_TYPE_DISABLED = 0;
	public static final int JOBS_COUNTER_INPUT_TYPE_INCREMENT = 1; /* counter + 1 */
	public static final int JOBS_COUNTER_INPUT_TYPE_DECREMENT = 2; /* counter - 1 */
	public static final int JOBS_COUNTER_INPUT_TYPE_ADD_VALUE = 3; /* counter + value */
	public static final int JOBS_COUNTER_INPUT_TYPE_SUB_VALUE = 4; /* counter - value */
	public static final int JOBS_COUNTER_INPUT_TYPE_CLEAR = 5; /* counter: =0 */
	public static final int JOBS_COUNTER_INPUT_TYPE_PRESET = 6; /* counter: =preset */
	public static final int JOBS_COUNTER_INPUT_TYPE_PRESET_VALUE = 7; /* counter: = value */
	/**
	 * Highest valid input type; types run from 0 (disabled) to this value.
	 */
	public static final int JOBS_COUNTER_INPUT_TYPE_MAX = JOBS_COUNTER_INPUT_TYPE_PRESET_VALUE;

	/* counter input flags */
	public static final int JOBS_COUNTER_INPUT_FLAGS_TERMINAL_INPUT = 1;

	/**
	 * Held as an int, but decoded from a signed byte, so a stored value of 0x80 or more reads back
	 * negative; write(int) keeps only the low byte, so the round trip is unchanged.
	 */
	private int flags;
	/**
	 * Filled by the constructor, so decoding can write into the records without creating them.
	 */
	private CounterInput[] inputs = new CounterInput[BMXCounter.JOBS_COUNTER_INPUTS];
	private byte value_eis;
	private byte output_eis;
	private int preset;

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objFunction;
	private EIBAddressObject2 objValue;
	private EIBAddressObject2 objPreset;
	private EIBAddressObject2[] objInput = new EIBAddressObject2[JOBS_COUNTER_INPUTS];
	private EIBAddressObject2 objOutput;

	public BMXCounter(BMXJobData jobData) {
		this();
		setBMXJobData(jobData);
	}

	/**
	 * Creates all eight input records up front; setBMXJobData and getJobData both assume none of
	 * them is null.
	 */
	public BMXCounter() {
		for (int i = 0; i < inputs.length; i++)
			inputs[i] = new CounterInput();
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

		// i walks the block; each input record advances it by 7 (1 + 1 + 4 + 1), so input n starts
		// at 1 + 7n, e.g. input 2 at offset 15.
		int i = 0;
		flags = param[i++];
		for (int n = 0; n < inputs.length; n++) {
			inputs[n].setEis(param[i++]);
			inputs[n].setType(param[i++]);
			inputs[n].setPreset(ByteConv.byte2long(param, i));
			i += 4;
			inputs[n].setFlags(param[i++]);
		}
		// After the eight records i is 57, so value eis is at 57, output eis at 58 and the preset
		// at 59 to 62.
		value_eis = param[i++];
		output_eis = param[i++];
		preset = ByteConv.byte2long(param, i);
		i += 4;

		// Group objects are taken by position, in the same order getJobData adds them.
		int addr = 0;
		objEnable = jobData.getEIBAddressObject2(addr++);
		objFunction = jobData.getEIBAddressObject2(addr++);
		objValue = jobData.getEIBAddressObject2(addr++);
		objPreset = jobData.getEIBAddressObject2(addr++);
		for (int k = 0; k < JOBS_COUNTER_INPUTS; k++)
			objInput[k] = jobData.getEIBAddressObject2(addr++);
		objOutput = jobData.getEIBAddressObject2(addr++);
	}

	/**
	 * 
	 * @return job data built from the internal fields
	 */
	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream param = new ByteArrayOutputStream();
		try {
			param.write(flags);
			for (int i = 0; i < inputs.length; i++) {
				param.write(inputs[i].getEis());
				param.write(inputs[i].getType());
				// The decoder advances four bytes per preset, so long2byte must yield exactly four
				// bytes or every later field shifts.
				param.write(ByteConv.long2byte(inputs[i].getPreset()));
				param.write(inputs[i].getFlags());
			}
			param.write(value_eis);
			param.write(output_eis);
			param.write(ByteConv.long2byte(preset));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With four-byte presets this prints 63.
		System.out.println("Parameter size: " + param.size());
		BMXJobData jobData = getJobData(BMXJobList.LIBID_COUNTER, param.toByteArray());
		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objFunction);
		jobData.addEIBAddressObject2(objValue);
		jobData.addEIBAddressObject2(objPreset);
		// Iterates JOBS_COUNTER_INPUTS times, so an array given to setObjInput must hold at least
		// eight entries.
		for (int i = 0; i < JOBS_COUNTER_INPUTS; i++)
			jobData.addEIBAddressObject2(objInput[i]);
		jobData.addEIBAddressObject2(objOutput);

		return jobData;
	}

	/**
	 * Input lines are added only for non-null input objects; the enable, function, value, output
	 * and preset objects are dereferenced directly.
	 */
	@Override
	public String toString() {
		String lineSeperator = System.getProperty("line.separator");
		String string = "";
		string += super.toString() + lineSeperator;
		string += "Flags: \t" + flags + "\n";
		string += "enable: \t" + objEnable.getAddressObjectAsString() + "\n";
		string += "function: \t" + objFunction.getAddressObjectAsString() + "\n";
		string += "value: \t" + objValue.getAddressObjectAsString() + "\n";
		string += "value eis: \t" + DataType.getBMXDataType(value_eis).toString();
		string += "output: \t" + objOutput.getAddressObjectAsString() + "\n";
		string += "output eis: \t" + DataType.getBMXDataType(output_eis).toString();

		string += "preset: \t" + objPreset.getAddressObjectAsString() + "\n";
		for (int i = 0; i < JOBS_COUNTER_INPUTS; i++) {
			if (objInput[i] != null) {
				string += "input " + i + ": \t" + objInput[i].getAddressObjectAsString() + "\n";
				string += "eis " + i + ": \t" + DataType.getBMXDataType(inputs[i].getEis()).toString();
				string += "type " + i + ": \t" + inputs[i].getType();
				string += "flags " + i + ": \t" + inputs[i].getFlags();
			}
		}
		return string;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Returns the live array, so changes to its records are what getJobData encodes next.
	 */
	public CounterInput[] getCounterInputs() {
		return inputs;
	}

	public byte getOutputEis() {
		return output_eis;
	}

	public void setOutputEis(byte output_eis) {
		this.output_eis = output_eis;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2[] getObjInput() {
		return objInput;
	}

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
