/*
 * Parses and builds the byte package of one job: a little-endian total length, a 4-byte LibID, a
 * 16-byte name field, a length-prefixed parameter block and a length-prefixed list of 28-byte
 * address object slots. The byte constructor reads that layout into the inherited id and name plus
 * the param array and the address list. getDataPackage writes the same layout back. Address
 * objects keep their insertion order, and BMXLogicModel relies on their index positions.
 */
package de.pelravan.globals.jobdata;

import de.pelravan.globals.deprecated.eibaddress.AddressObject;
import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BMXJobData extends BMXBasicJobData {

	private byte[] param;
	private ArrayList<EIBAddressObject2> addressObjects = new ArrayList<EIBAddressObject2>();

	public BMXJobData(LibID libID, String name, boolean nameIsUTF8, byte[] param) {
		super(libID, name.trim(), nameIsUTF8);
		this.param = param;
	}

	public BMXJobData(byte[] datapackage) {
		// An empty package yields an empty job with LibID 0/0/0, an empty name and no parameters
		// instead of an error.
		if (datapackage.length == 0) {
			libID = new LibID(0, 0, 0);
			setName("");
			param = new byte[0];
		} 
		else {
			// 26 bytes is the smallest valid package: 2 for the total length, 4 for the LibID, 16
			// for the name, 2 for the parameter length and 2 for the address length.
			if (datapackage.length < 26)
				throw new IllegalArgumentException("data package too short: " + datapackage.length);
			byte[] libIDBytes = new byte[4];
			// Bytes 0 and 1 hold the total length and are not checked on parsing; the LibID starts
			// at byte 2.
			System.arraycopy(datapackage, 2, libIDBytes, 0, libIDBytes.length);
			libID = new LibID(libIDBytes);
			byte[] namesBytes = new byte[16];
			int nameLength = 0;
			StringBuffer rawNameBuffer = new StringBuffer();
			// name field: bytes 6..21, zero bytes are skipped
			for (int i = 6; i < 22; ++i) {
				if (datapackage[i] != 0x00){
					namesBytes[nameLength++] = datapackage[i];
					rawNameBuffer.append((char)(datapackage[i] & 0xFF));
				}
			}
			// The charset is chosen from the collected bytes, and any unused trailing slots stay
			// zero.
			nameIsUTF8 = ByteConv.isUTF8(namesBytes);
			try {
				setName(new String(namesBytes, 0, nameLength, nameIsUTF8?"UTF-8":"ISO-8859-15"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				setName(new String(namesBytes, 0, nameLength));
			}

			// The length is little-endian with the low byte at 22, so 0x05 then 0x00 gives 5
			// parameter bytes.
			int lengthparam = ((datapackage[23] & 0xFF) << 8) | (datapackage[22] & 0xFF);
			// The 26 fixed bytes already include both length fields, so passing this check also
			// keeps the address length at 24+lengthparam and 25+lengthparam inside the array.
			if (lengthparam > datapackage.length - 26)
				throw new IllegalArgumentException("parameter length " + lengthparam + " exceeds data package size " + datapackage.length);
			param = new byte[lengthparam];

			System.arraycopy(datapackage, 24, param, 0, lengthparam);

			int addressObjectsComplete = ((datapackage[25 + lengthparam] & 0xFF) << 8) | (datapackage[24 + lengthparam] & 0xFF);
			// The address field counts bytes and each object takes a 28-byte slot, so 56 gives two
			// objects and any remainder is dropped.
			int addressComplete = addressObjectsComplete / 28;

			for (int i = 0; i < addressComplete; i++) {
				int offset = 26 + lengthparam + i * 28;
				int[] baObject = new int[5];
				// Only the first ten bytes of each slot are read, as five 16-bit values; the other
				// 18 are skipped.
				if (offset + baObject.length * 2 > datapackage.length)
					throw new IllegalArgumentException("address object " + i + " exceeds data package size " + datapackage.length);
				for (int j = 0; j < baObject.length; ++j)
					baObject[j] = (((datapackage[offset++] & 0xFF) | ((datapackage[offset++] & 0xFF) << 8)));
				addressObjects.add(new EIBAddressObject2(baObject));
			}
		}
	}

	public byte[] getDataPackage() {
		int lengthparam = param.length;
		int lengthAddressObjects = addressObjects.size() * 28;
		int lengthAll = 26 + lengthparam + lengthAddressObjects;
		byte[] adr = new byte[lengthAll];
		// One parameter byte and two address objects give 26+1+56 = 83, so byte 0 is 83 and byte 1
		// is 0.
		adr[0] = (byte) (lengthAll % 256);
		adr[1] = (byte) Math.floor(lengthAll / 256);
		System.arraycopy(libID.getLibID(), 0, adr, 2, 4);
		// Names longer than 16 bytes are cut off; shorter ones leave zero bytes, which the parser
		// skips.
		System.arraycopy(getNameBytes(), 0, adr, 6,	Math.min(getNameBytes().length, 16));
		adr[22] = (byte) (lengthparam % 256);
		adr[23] = (byte) Math.floor(lengthparam / 256);
		System.arraycopy(param, 0, adr, 24, lengthparam);
		adr[24 + lengthparam] = (byte) (lengthAddressObjects % 256);
		adr[25 + lengthparam] = (byte) Math.floor(lengthAddressObjects / 256);
		int offset;
		for (int i = 0; i < addressObjects.size(); i++) {
			int[] baObject;
			offset = 26 + lengthparam + i * 28;
			EIBAddressObject2 o = addressObjects.get(i);
			// A null entry writes nothing, so its 28-byte slot stays zero, as does the rest of
			// every slot after the written values.
			if (o != null)
				baObject = o.getAddressObjectAsInteger();
			else
				baObject = new int[0];
			for (int j = 0; j < baObject.length; ++j) {
				adr[offset++] = (byte) (baObject[j] & 0x00FF);
				adr[offset++] = (byte) ((baObject[j] & 0xFF00) >> 8);
			}
		}
		return adr;
	}

	public int getAddressObjectCount() {
		return addressObjects.size();
	}

	public EIBAddressObject2 getEIBAddressObject2(int index) {
		return addressObjects.get(index);
	}
	
	public void addEIBAddressObject2(EIBAddressObject2 object) {
		addressObjects.add(object);
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public AddressObject getAddressObject(int index) {
		// Returns null for an index past the end or an address the legacy type rejects, rather
		// than throwing.
		try {
			if (index >= addressObjects.size())
				return null;
			else
				return new AddressObject(getEIBAddressObject2(index).getAddressObjectAsString());
		} catch (IllegalAddressException e1) {
			return null;
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void addAddressObject(AddressObject addressObject) {
		addressObjects.add(new EIBAddressObject2(addressObject
				.getAddressString()));
	}

	/**
	 * Appends an entry built from an empty value array, which holds a slot so that later objects
	 * stay at their positions.
	 */
	public void addAddressObjectDummy() {
		addressObjects.add(new EIBAddressObject2(new int[0]));
	}

	public byte[] getParam() {
		return param;
	}
}
