/*
 * Holds one job type: its LibID, a name returned by toString, an inclusive version range and an
 * enabled flag that starts false; as a String-keyed HashMap it can also carry extra values.
 */
package de.pelravan.globals.jobdata;

import java.util.HashMap;

public class BMXJobInfo extends HashMap<String, Object>{
	private LibID libId;
	private String internalName;
	private boolean enabled = false;	
	private int minVersion;
	private int maxVersion;

	public BMXJobInfo(LibID libId, String internalName, int minVersion, int maxVersion) {
		this.libId = libId;
		this.internalName = internalName;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public int getMaxVersion() {
		return maxVersion;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public LibID getLibId() {
		return libId;
	}

	public String toString() {
		return internalName;
	}

	/**
	 * Both bounds are inclusive, so a range of 0 to 0 accepts only version 0.
	 */
	public boolean isValidVersion(LibID libId2) {
		return (libId2.getVersion() >= minVersion && libId2.getVersion() <= maxVersion);
	}
}
