/*
 * Holds a config-message body as named properties, either parsed from received bytes or built for
 * sending through getInstance. Only instances from getInstance serialize their fields; the parsing
 * path keeps the inherited empty getBytes.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastTools;

public class BodyConfig extends EpDatagramBody {
	
	public BodyConfig(byte[] data, int j, int i) {
		{
			// Reads the version byte at j and the message byte at j+1; for message 0x00 the text
			// runs from j+2 up to the end index i.
			setProperty("configVersion", data[j++]);
			setProperty("configMessage", data[j++]);
			switch (getPropertyByte("configMessage")) {
			case 0x00:
				setProperty("configChangedString", MCastTools.getString(data, j, i - j));
				break;

			default:
				break;
			}
			
		}

	}

	private BodyConfig () {

	}

	@Override
	public String getDescription() {
		return null;
	}

	public static BodyConfig getInstance(String string, byte configMessage) {
		BodyConfig result = new BodyConfig() {
			@Override
			public byte[] getBytes() {
				// Layout written: version, message, then the string bytes from index 2.
				byte[] string = getPropertyString("configChangedString").getBytes();
				byte[] result = new byte[1+1+1+string.length+1];
				result[0] = getPropertyByte("configVersion");
				result[1] = getPropertyByte("configMessage");
				System.arraycopy(string, 0, result, 2, string.length);
				
				return result;
			}
		};
		result.setProperty("configVersion",(byte)0x01);
		result.setProperty("configMessage", configMessage);
		result.setProperty("configChangedString", string);
		return result;
	}
	
	@Override
	public String toString() {
		return this.getClass().getName();
	}

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public int getLength() {
		// A nonzero length makes EpDatagram.getBytes size the whole datagram, header included, to
		// 192 bytes, leaving unused bytes zero.
		return 192;
	}

}
