/*
 * Pairs a 22-byte header with a body chosen by the header's command code. It parses received bytes
 * into that pair or builds outgoing datagrams through static factories. getBytes joins both parts
 * for sending. testReachable probes the header's IP on a background thread and records the result
 * in a volatile field that isReachable reads.
 */
package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastGlobals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

public class EpDatagram {
	private Header header;
	private EpDatagramBody body;
	private volatile int reachable = MCastGlobals.REACHABLE_UNKNOWN;

	public EpDatagram(byte[] data, int j, int i) throws Exception {
		header = new Header(data, j);
		// The body begins right after the 22-byte header. JSON and config bodies also get i, the
		// end index of their payload.
		switch (header.getPropertyShort("hCommand")) {
		case 0x0002:
			body = new BodyBeaconEP(data, j+22);
			break;
		case 0x0008:
			body = new BodyJSON(data, j+22, i);
			break;
		case 0x0004:
			body = new BodyConfig(data, j+22, i);
			break;
		case 0x0005:
			body = new BodyControl(data, j+22);
			break;

		default:
			body = BodyBeaconApplication.getInstance(); // e.g. discover: no body class of its own, an empty body
			break;
		}
	}

	public EpDatagram(Header header, EpDatagramBody body) {
		super();
		this.header = header;
		this.body = body;
	}

	public Header getHeader() {
		return header;
	}

	public EpDatagramBody getBody() {
		return body;
	}

	@Override
	public String toString() {
		return body.getDescription();
	}

	public static EpDatagram getDiscoverDatagram(short sysid) {
		return new EpDatagram(Header.getInstance((short)0x0001, sysid), BodyDiscover.getInstance());
	}

	public static EpDatagram getBeaconDatagram(short sysid) {
		// Only these two system ids yield a beacon; any other returns null.
		switch (sysid) {
		case 0x0040:
			return new EpDatagram(Header.getInstance((short)0x0002, sysid), BodyBeaconApplication.getInstance());

		case 0x0200:
			return new EpDatagram(Header.getInstance((short)0x0002, sysid), BodyBeaconApplication.getInstance());

		default:
			return null;
		}
	}

	public static EpDatagram getConfigDatagram(short sysid, byte configMessage, String configChangedString) {
		return new EpDatagram(Header.getInstance((short)0x0004, sysid), BodyConfig.getInstance(configChangedString, configMessage));
	}

	public static EpDatagram getDatagram(short command, short sysid, EpDatagramBody body) {
		return new EpDatagram(Header.getInstance(command, sysid), body);
	}

	public static EpDatagram getControlDatagram(short sysid, byte controlType, short controlAction) {
		return new EpDatagram(Header.getInstance((short)0x0005, sysid), BodyControl.getInstance(controlType, controlAction));
	}

	public void testReachable(final ActionListener listener) {
		// The probe blocks for up to 5000 ms, so it runs off the caller's thread. The listener is
		// invoked on this thread, and not at all if an IOException occurs, which leaves reachable
		// unchanged.
		Thread reachablePortThread = new Thread() {
			public void run() {
				try {
					if (header.getInetAddress("hIP").isReachable(5000)) {
						reachable = MCastGlobals.REACHABLE_TRUE;
					} else {
						reachable = MCastGlobals.REACHABLE_FALSE;
					}
					listener.actionPerformed(new ActionEvent(EpDatagram.this, 0, "reachable"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		};
		reachablePortThread.start();
	}

	public int isReachable() {
		return reachable;
	}

	public boolean isInRescueMode() {
		// Reads the body's "bFlags" property and is true when the rescue bit is set.
		return (body.getPropertyShort("bFlags") & MCastGlobals.BMX_MCAST_FLAG_RESCUE_SYSTEM) > 0;
	}

	public byte[] getBytes() {
		byte[] headerBytes = header.getBytes();
		byte[] bodyBytes = body.getBytes();
		
		// A body reporting length 0 gets a buffer of exactly header plus body; otherwise the
		// body's length fixes the total, e.g. 192 for config bodies, and the rest stays zero.
		byte[] result = new byte[body.getLength()==0?headerBytes.length+bodyBytes.length:body.getLength()];
		System.arraycopy(headerBytes, 0, result, 0, headerBytes.length);
		System.arraycopy(bodyBytes, 0, result, headerBytes.length, bodyBytes.length);		
		
		return result;
	}
}
