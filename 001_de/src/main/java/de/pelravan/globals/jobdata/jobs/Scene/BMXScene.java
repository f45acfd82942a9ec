/*
 * Holds a scene job's settings and converts them to and from the raw job record. setBMXJobData
 * decodes the parameter bytes and address list into fields and per-output slots, the setters edit
 * them, and getJobData encodes them back into a fresh 287-byte array with the addresses in the
 * same order. Both directions share one byte layout, so a change to one must be mirrored in the
 * other.
 */
package de.pelravan.globals.jobdata.jobs.Scene;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;

public class BMXScene extends BMXJobModel {

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objStart;
	private EIBAddressObject2 objSave;
	/**
	 * One slot per output; 28 slots fits the 287 bytes built in getJobData, which are 7 header
	 * bytes plus 28 slots of 10 bytes.
	 */
	private ValueObject[] valueObject = new ValueObject[28];

	private int flags;
	private int startValue;
	private boolean stoppable;
	private int saveValue;
	private int delay;
	private int outputs;

	public BMXScene(BMXJobData job) {
		// Runs the slot-filling constructor first so all 28 slots hold an object before decoding
		// replaces the first ones.
		this();
		setBMXJobData(job);
	}

	public BMXScene() {
		for (int i = 0; i < valueObject.length; i++)
			valueObject[i] = new ValueObject();
	}

	public void setBMXJobData(BMXJobData job) {
		super.setBMXJobData(job);
		byte[] param = job.getParam();
		// Byte 6 is the output count; the mask reads it as 0 to 255 rather than as a signed byte.
		outputs = param[6] & 0xff;
		for (int i = 0; i < outputs; i++) {
			valueObject[i] = new ValueObject();
			// Addresses 0 to 2 are enable, start and save, so output i uses address i + 3.
			valueObject[i].ga = job.getEIBAddressObject2(i + 3);
			// Each output has a 10-byte slot from byte 7, with the type index at 7 + i*10 and 8
			// value bytes from 9 + i*10; output 2 reads its type at byte 27 and its value from
			// bytes 29 to 36.
			valueObject[i].dt = DataType.getBMXDataType(param[7 + i * 10]);
			byte[] value = new byte[8];
			System.arraycopy(param, 9 + i * 10, value, 0, 8);
			valueObject[i].value = valueObject[i].dt.getDoubleValue(value, 1.0,
					0.0);
		}
		flags = param[0];
		// Bit 0 is the start value, bit 1 is stoppable, and bit 2 is the save value, shifted down
		// to 0 or 1.
		startValue = flags & 1;
		stoppable = (flags & 2) != 0;
		saveValue = (flags & 4) >> 2;
		// Little-endian over bytes 1 and 2: bytes 0x2C and 0x01 give 0x012C, which is 300.
		delay = (param[2] & 0xff) << 8 | param[1] & 0xff;
		objEnable = job.getEIBAddressObject2(0);
		objStart = job.getEIBAddressObject2(1);
		objSave = job.getEIBAddressObject2(2);
	}

	public BMXJobData getJobData() {
		// Bytes 3 to 5 and the second byte of each output slot stay zero.
		byte[] param = new byte[287];
		param[0] |= startValue & 1;
		param[0] |= stoppable ? 2 : 0;
		param[0] |= (saveValue & 1) << 2;
		param[1] = ((byte) (delay & 0xff));
		param[2] = ((byte) ((delay & 0xff00) >> 8));
		param[6] = ((byte) outputs);
		// Every slot below the output count needs a data type set, since its methods are called
		// here.
		for (int i = 0; i < outputs; i++) {
			param[7 + i * 10] = valueObject[i].dt.getBmxIndex();
			Object value = valueObject[i].dt.getDataValue(valueObject[i].value);
			byte[] data = valueObject[i].dt.getData(value);
			System.arraycopy(data, 0, param, 9 + i * 10, data.length);
		}

		BMXJobData jd = getJobData(BMXJobList.LIBID_SCENE, param);
		// This order must match the indexes read in setBMXJobData.
		jd.addEIBAddressObject2(objEnable);
		jd.addEIBAddressObject2(objStart);
		jd.addEIBAddressObject2(objSave);
		for (int i = 0; i < outputs; i++)
			jd.addEIBAddressObject2(valueObject[i].ga);

		return jd;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjStart() {
		return objStart;
	}

	public void setObjStart(EIBAddressObject2 objStart) {
		this.objStart = objStart;
	}

	public EIBAddressObject2 getObjSave() {
		return objSave;
	}

	public void setObjSave(EIBAddressObject2 objSave) {
		this.objSave = objSave;
	}

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getSaveValue() {
		return saveValue;
	}

	public void setSaveValue(int saveValue) {
		this.saveValue = saveValue;
	}

	public boolean isStoppable() {
		return stoppable;
	}

	public void setStoppable(boolean stoppable) {
		this.stoppable = stoppable;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getOutputCount() {
		return outputs;
	}

	public void setOutputCount(int outputs) {
		this.outputs = outputs;
	}

	public EIBAddressObject2 getOutputGA(int index) {
		return valueObject[index].ga;
	}

	public void setOutputGA(int index, EIBAddressObject2 ga) {
		valueObject[index].ga = ga;
	}

	public DataType<?> getOutputDataType(int index) {
		return valueObject[index].dt;
	}

	public void setOutputDataType(int index, DataType<?> dataType) {
		valueObject[index].dt = dataType;
	}

	public double getOutputValue(int index) {
		return valueObject[index].value;
	}

	public void setOutputValue(int index, double value) {
		valueObject[index].value = value;
	}

	class ValueObject {
		EIBAddressObject2 ga;
		DataType dt;
		double value;
	}
}
