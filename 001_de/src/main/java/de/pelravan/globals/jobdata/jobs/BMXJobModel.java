package de.pelravan.globals.jobdata.jobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.knx.address.EIBAddressObject2;

/**
 * An abstract class, which provides general methods for all kind of job
 * classes.
 * 
 */
public abstract class BMXJobModel {

	/**
	 * These codes are wire values and do not follow EIS numbering. JOBS_EIS_TO_STRING is indexed
	 * by code, so code 2 (JOBS_EIS_8) maps to "EIS 8". A new code needs its label at the matching
	 * index and JOBS_EIS_MAX raised.
	 */
	public static final byte JOBS_EIS_0 = 0;
	public static final byte JOBS_EIS_UNDEF = JOBS_EIS_0;
	public static final byte JOBS_EIS_1 = 1;
	public static final byte JOBS_EIS_8 = 2;
	public static final byte JOBS_EIS_2 = 3;
	public static final byte JOBS_EIS_6 = 4;
	public static final byte JOBS_EIS_5 = 5;
	public static final byte JOBS_EIS_10 = 6;
	public static final byte JOBS_EIS_3 = 7;
	public static final byte JOBS_EIS_4 = 8;
	public static final byte JOBS_EIS_9 = 9;
	public static final byte JOBS_EIS_11 = 10;
	public static final byte JOBS_EIS_14 = 11;
	public static final byte JOBS_EIS_15 = 12;
	public static final byte JOBS_EIS_MAX = JOBS_EIS_15;

	public static final String[] JOBS_EIS_TO_STRING = { "EIS 0", "EIS 1",
			"EIS 8", "EIS 2", "EIS 6", "EIS 5", "EIS 10", "EIS 3", "EIS 4",
			"EIS 9", "EIS 11", "EIS 14", "EIS 15" };

	private String name = "RTR";
	private boolean nameIsUTF8 = false;

	/**
	 * Sets most common values of a job (like the job's name). Subclasses
	 * override this to read their specific values.
	 * 
	 * @param job
	 *            The jobdata object, which holds the job setting values.
	 */
	public void setBMXJobData(BMXJobData job) {
		// A null job leaves the current name and UTF-8 flag unchanged.
		if (job == null)
			return;
		name = job.getName();
		nameIsUTF8 = job.getNameIsUTF8();
	}

	/**
	 * Sets the values of <code>param</code> and returns a job-data object
	 * identified via <code>libID</code>. Also the most common values of
	 * <code>BMXJobData</code> are set (like the job's name).
	 * 
	 * @param libID
	 *            Identifies the job's lib ID.
	 * @param param
	 *            The param field.
	 * @return The job data object.
	 */
	protected BMXJobData getJobData(LibID libID, byte[] param) {
		// Subclasses call this so every job carries the current name and its encoding flag
		// alongside its own param bytes.
		return new BMXJobData(libID, name, nameIsUTF8, param);
	}

	/**
	 * Returns the job data as BMX job data object, which can be stored in a BMX
	 * job list file.
	 * 
	 * @return The job data object.
	 */
	public abstract BMXJobData getJobData();

	/**
	 * Returns the job data as JSON object, which can be stored in a key-value
	 * pair.
	 * 
	 * @return The job data as JSON object, which can be stored in a key-value
	 *         pair.
	 */
	public JsonObject getJsonJobData() {
		// Subclasses without JSON support fail here at run time rather than returning empty data.
		throw new RuntimeException("getJsonJobData not yet supported by "
				+ getClass().getName());
	}

	/**
	 * Reads a JSON object, which can be stored in a key-value pair to create a
	 * job object from it.
	 * 
	 * @param json
	 *            The job data as JSON object.
	 */
	public void setJsonJobData(JsonObject json) {
		throw new RuntimeException("setJsonJobData not yet supported by "
				+ getClass().getName());
	}

	/**
	 * Produces an <code>EIBAddressObject2</code>.
	 * 
	 * @param o
	 *            A JsonObject, which should contain the EIB address.
	 * @return The EIB address object, or null if it could not be read.
	 */
	protected EIBAddressObject2 getObjFromJson(JsonObject o, String memberName) {
		// Only ClassCastException is caught and turned into null; any other exception from the
		// lookup or the constructor reaches the caller.
		EIBAddressObject2 obj = null;
		try {
			obj = new EIBAddressObject2(new Gson().fromJson(
					o.getAsJsonArray(memberName), int[].class));
		} catch (ClassCastException cce) {
		}
		return obj;
	}

	public String toString() {
		return "Name: " + name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
