/*
 * Identifies a job library by a 16-bit main number, an 8-bit id and an 8-bit version, convertible
 * to and from a 4-byte little-endian form. Library equality compares main and id only, while
 * equalsVersion checks the version on its own and equalsAll checks all three.
 */
package de.pelravan.globals.jobdata;

public class LibID {

	private int version;
	private int main;
	private int id;


	public LibID(byte[] libIDBytes) {
		// Byte layout: 0 is the version, 1 the id, and 2-3 the main number low byte first; 01 02
		// 34 12 gives version 1, id 2 and main 0x1234.
		main = ((libIDBytes[2]) & 0xFF) | ((libIDBytes[3] & 0xFF) << 8);
		id = (libIDBytes[1]& 0xFF);
		version = (libIDBytes[0]& 0xFF);
	}

	public LibID(int main, int id, int version) {
		this.main = main;
		this.id = id;
		this.version = version;
	}

	public byte[] getLibID() {
		byte[] libIDBytes = new byte[4];

		// Only the low 8 bits of version and id and the low 16 bits of main are written.
		libIDBytes[0] = (byte) version;
		libIDBytes[1] = (byte) id;

		libIDBytes[2] = (byte) (main & 0x00FF);
		libIDBytes[3] = (byte) ((main & 0xFF00) >> 8);

		return libIDBytes;
	}

	public String toString() {
		return "libMain: " + Integer.toHexString(main) + "\n" +
				"libID: " + Integer.toHexString(id) + "\n" +
				"version: " + Integer.toHexString(version);
	}

	public int getVersion() {
		return version;
	}

	public int getMain() {
		return main;
	}

	public int getID() {
		return id;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean equalsLibID(LibID libID) {
		return main == libID.main && id == libID.id;
	}
	
	public boolean equalsVersion(LibID libID) {
		return version == libID.version;
	}
	
	public boolean equalsAll(LibID libID) {
		return equalsLibID(libID) && equalsVersion(libID);
	}
}
