/*
 * Holds a job's library id and name, plus the flag that picks the charset for turning the name
 * into bytes. Equality needs the same name and a LibID with matching main and id. hashCode and
 * compareTo use the name alone, so equal objects share a hash.
 */
package de.pelravan.globals.jobdata;

import java.io.UnsupportedEncodingException;

public class BMXBasicJobData implements Comparable<BMXBasicJobData>{

	protected LibID libID;
	private String name;
	protected boolean nameIsUTF8 = false;

	
	public BMXBasicJobData(){
	}
	
	public BMXBasicJobData(LibID libID, String name, boolean nameIsUTF8) {
		
		this.libID = libID;
		this.name = name;

		this.nameIsUTF8 = nameIsUTF8;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof BMXBasicJobData)
			return equals((BMXBasicJobData)obj);
		else
			return false;
	}
	
	public boolean equals(BMXBasicJobData jd) {
		// Compares the LibID by main and id only, ignoring version; a null name on the argument
		// throws.
		return equalsLibID(jd.getLibID()) && jd.getName().equals(getName());

	}
	
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
	
	public boolean equalsLibID(LibID libid) {
		return libID.equalsLibID(libid);
	}
	
	public String toString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public byte[] getNameBytes() {
		try {
			// Uses UTF-8 when the flag is set and ISO-8859-15 otherwise; the fallback below uses
			// the platform default charset.
			return name.getBytes(nameIsUTF8?"UTF-8":"ISO-8859-15");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return name.getBytes();
		}
	}

	public boolean getNameIsUTF8() {
		return nameIsUTF8;
	}

	public LibID getLibID() {
		return libID;
	}

    public boolean equalsLibID(BMXBasicJobData jobData) {
    	if (libID.equalsLibID(jobData.getLibID())) {
    		if (name.equals(jobData.name)) {
    			return true;
    		}
    	}
		return false;
    }

	public int compareTo(BMXBasicJobData o) {
	    // Orders by name through toString, so a null name on either side throws.
	    return toString().compareTo(o.toString());
	}
}
