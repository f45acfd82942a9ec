/*
 * Converts a mathematics job between its packed form, a byte parameter block plus an ordered list
 * of address objects, and typed fields. setBMXJobData reads one flag byte, four expressions in
 * fixed 256-byte slots, twelve input bytes and one output byte (1038 bytes in all), then takes 18
 * objects in a fixed order. getJobData writes the same layout and appends the objects in that same
 * order, so any change to one method must be mirrored in the other.
 */
package de.pelravan.globals.jobdata.jobs.math;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXMathematics extends BMXJobModel {

    public static final int JOBS_MATH_INPUTS = 12;

    public static final int JOBS_MATH_EXPRESSIONS = 4;

    /**
     * 18 objects: enable, select and actual expression before the twelve inputs, then output,
     * error and error text after them.
     */
    public static final int JOBS_MATH_OBMAX = JOBS_MATH_INPUTS + 3 + 3;

    public static final int JOBS_MATH_MAX_EXPR_LEN = 256;

    // Flags in einem Byte
    public static final int JOBS_MATH_FLAGS_SHOW_RUNTIME_ERROR = 0x01;

    public static final int JOBS_MATH_FLAGS_DYNAMIC_EXPRESSION = 0x02;

    public static final int JOBS_MATH_FLAGS_INPUT_VOLATILE = 0x04;

    /**
     * Combines the three defined flag bits into 0x07.
     */
    public static final int JOBS_MATH_FLAGS_ALL = JOBS_MATH_FLAGS_SHOW_RUNTIME_ERROR
	    | JOBS_MATH_FLAGS_DYNAMIC_EXPRESSION | JOBS_MATH_FLAGS_INPUT_VOLATILE;

    /**
     * Calculation modes are stored in the top two bits of each input byte, so only values 0..3
     * fit.
     */
    public static final int JOBS_MATH_INPUT_FLAG_CALC_ALWAYS = 0;

    public static final int JOBS_MATH_INPUT_FLAG_CALC_NEVER = 1;

    public static final int JOBS_MATH_INPUT_FLAG_CALC_ONCHANGE = 2;

    private int flags;

    private String expr[] = new String[JOBS_MATH_EXPRESSIONS];

    private byte input_eis[] = new byte[JOBS_MATH_INPUTS];

    private byte input_flag[] = new byte[JOBS_MATH_INPUTS];

    private byte output_eis;

    private EIBAddressObject2 objEnable;

    private EIBAddressObject2 objSelectExpr;

    private EIBAddressObject2 objActualExpr;

    private EIBAddressObject2 objInput[] = new EIBAddressObject2[JOBS_MATH_INPUTS];

    private EIBAddressObject2 objOutput;

    private EIBAddressObject2 objError;

    private EIBAddressObject2 objErrorTxt;

    /**
     * Fills every field from jobdata; the no-argument constructor leaves the objects null and the
     * arrays zeroed.
     */
    public BMXMathematics(BMXJobData jobdata) {
	this();
	setBMXJobData(jobdata);
    }

    public BMXMathematics() {
    }

    @Override
    public void setBMXJobData(BMXJobData jobdata) {
	super.setBMXJobData(jobdata);

	byte[] param = jobdata.getParam();

	// Parameter auspacken
	int i = 0;
	// The byte is sign-extended, so 0x85 becomes -123, but every flag mask tests only low bits, so
	// the checks still work.
	flags = param[i++];

	// When this bit is clear, the top two bits of each input byte are ignored and every input gets
	// the on-change mode.
	boolean input_volatile = (flags & JOBS_MATH_FLAGS_INPUT_VOLATILE) != 0;

	for (int j = 0; j < JOBS_MATH_EXPRESSIONS; j++) {
	    // Expression j starts at offset 1 + 256 * j, which puts the input bytes at offset 1025 and
	    // the output byte at 1037.
	    expr[j] = ByteConv.byte2string(param, i, JOBS_MATH_MAX_EXPR_LEN);
	    i += JOBS_MATH_MAX_EXPR_LEN;
	}

	for (int j = 0; j < JOBS_MATH_INPUTS; j++) {
	    input_eis[j] = (byte) (param[i] & 0x3F); // 6 bit
	    if (input_volatile) {
		// Byte 0x83 yields type 3 and mode 2; masking with 0xC0 first removes the sign extension.
		input_flag[j] = (byte) ((param[i] & 0xC0) >> 6); // 2 bit
	    } else {
		input_flag[j] = (byte) JOBS_MATH_INPUT_FLAG_CALC_ONCHANGE; // Default
	    }
	    i++;
	}
	output_eis = param[i++];

	// Objekte auspacken
	int w = 0;
	// The object order here must match the order of the add calls in getJobData.
	objEnable = jobdata.getEIBAddressObject2(w++);
	objSelectExpr = jobdata.getEIBAddressObject2(w++);
	objActualExpr = jobdata.getEIBAddressObject2(w++);
	for (int j = 0; j < JOBS_MATH_INPUTS; j++) {
	    objInput[j] = jobdata.getEIBAddressObject2(w++);
	}
	objOutput = jobdata.getEIBAddressObject2(w++);
	objError = jobdata.getEIBAddressObject2(w++);
	objErrorTxt = jobdata.getEIBAddressObject2(w++);
    }

    @Override
    public BMXJobData getJobData() {
	ByteArrayOutputStream param = new ByteArrayOutputStream();
	try {
	    // Parameter einpacken
	    param.write(flags | JOBS_MATH_FLAGS_INPUT_VOLATILE);
	    for (int j = 0; j < JOBS_MATH_EXPRESSIONS; j++) {
		// The fixed slot length keeps the input bytes at the offsets setBMXJobData expects.
		param.write(ByteConv.string2byteFixedLen(expr[j], JOBS_MATH_MAX_EXPR_LEN));
	    }
	    for (int j = 0; j < JOBS_MATH_INPUTS; j++) {
		// Type 3 with mode 2 packs to 3 | (2 << 6) = 0x83; write keeps only the low 8 bits.
		param.write((input_eis[j] & 0x3F) | (((input_flag[j]) & 0x03) << 6));
	    }
	    param.write(output_eis);

	} catch (IOException e) {
	    // write(byte[]) is inherited from OutputStream and declares IOException, so the catch only
	    // prints the stack trace.
	    e.printStackTrace();
	}

	BMXJobData jobdata = this.getJobData(BMXJobList.LIBID_MATHEMATICS, param.toByteArray());

	// Objekte einpacken
	jobdata.addEIBAddressObject2(objEnable);
	jobdata.addEIBAddressObject2(objSelectExpr);
	jobdata.addEIBAddressObject2(objActualExpr);
	for (int j = 0; j < JOBS_MATH_INPUTS; j++) {
	    jobdata.addEIBAddressObject2(objInput[j]);
	}
	jobdata.addEIBAddressObject2(objOutput);
	jobdata.addEIBAddressObject2(objError);
	jobdata.addEIBAddressObject2(objErrorTxt);
	return jobdata;
    }

    @Override
    public String toString() {
	String ret;
	String sep = System.getProperty("line.separator");
	ret = super.toString() + sep;
	ret += "Flags: \t" + flags + "\n";
	for (int i = 0; i < JOBS_MATH_EXPRESSIONS; i++) {
	    ret += "expression " + i + ": \t" + expr[i] + "\n";
	}
	// Unlike the inputs, these objects are dereferenced without a null check, so toString expects
	// them to be set.
	ret += "enable: \t" + objEnable.getAddressObjectAsString() + "\n";
	ret += "select expression: \t" + objSelectExpr.getAddressObjectAsString() + "\n";
	ret += "actual expression: \t" + objActualExpr.getAddressObjectAsString() + "\n";
	for (int i = 0; i < JOBS_MATH_INPUTS; i++) {
	    if (objInput[i] != null) {
		ret += "input " + i + ": \t" + objInput[i].getAddressObjectAsString() + "\n";
		ret += "eis " + i + ": \t" + DataType.getBMXDataType(input_eis[i]).toString() + "\n";
	    }
	}
	ret += "output: \t" + objOutput.getAddressObjectAsString() + "\n";
	ret += "output eis: \t" + DataType.getBMXDataType(output_eis).toString() + "\n";
	ret += "error: \t" + objError.getAddressObjectAsString() + "\n";
	ret += "error txt: \t" + objErrorTxt.getAddressObjectAsString() + "\n";
	return ret;

    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns the internal array, so edits by the caller change this job directly; the input type
     * and mode arrays have no setters and are edited this way.
     */
    public String[] getExpressions() {
        return expr;
    }

    /**
     * getJobData and toString read four entries, so the array passed in needs at least that many.
     */
    public void setExpressions(String[] expr) {
        this.expr = expr;
    }

    public byte[] getInputEis() {
        return input_eis;
    }

    public byte[] getInputFlag() {
	return input_flag;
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

    public EIBAddressObject2 getObjSelectExpr() {
	return objSelectExpr;
    }

    public void setObjSelectExpr(EIBAddressObject2 objSelectExpr) {
	this.objSelectExpr = objSelectExpr;
    }

    public EIBAddressObject2 getObjActualExpr() {
	return objActualExpr;
    }

    public void setObjActualExpr(EIBAddressObject2 objActualExpr) {
	this.objActualExpr = objActualExpr;
    }

    public EIBAddressObject2[] getObjInput() {
	return objInput;
    }

    /**
     * getJobData and toString index twelve entries, so the array passed in needs at least twelve.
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

    public EIBAddressObject2 getObjError() {
	return objError;
    }

    public void setObjError(EIBAddressObject2 objError) {
	this.objError = objError;
    }

    public EIBAddressObject2 getObjErrorTxt() {
	return objErrorTxt;
    }

    public void setObjErrorTxt(EIBAddressObject2 objErrorTxt) {
	this.objErrorTxt = objErrorTxt;
    }

}
