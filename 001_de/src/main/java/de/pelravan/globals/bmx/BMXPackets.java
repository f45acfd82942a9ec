package de.pelravan.globals.bmx;

import java.nio.charset.StandardCharsets;

import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.utils.ByteConv;

public final class BMXPackets {

	public static final byte[] STATUS_1BIT_EXTERN_SWITCH = {6, 1};
	public static final byte[] STATUS_4BIT_EXTERN_SWITCH = {6, 4};
	public static final byte[] STATUS_1BYTE_EXTERN = {6, 5};
	public static final byte[] STATUS_2BYTE_EXTERN = {6, 6};

	private BMXPackets() {
	}

	/** [len LE16][cmd LE16] followed by the given payload parts */
	private static byte[] packet(int cmd, byte[]... parts) {
		int len = 4;
		for (byte[] part : parts) {
			len += part.length;
		}
		byte[] p = new byte[len];
		ByteConv.short2byte(p, 0, len);
		ByteConv.short2byte(p, 2, cmd);
		int off = 4;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, p, off, part.length);
			off += part.length;
		}
		return p;
	}

	/** text bytes followed by one NUL */
	private static byte[] text(byte[] s) {
		byte[] t = new byte[s.length + 1];
		System.arraycopy(s, 0, t, 0, s.length);
		return t;
	}

	private static byte[] text(String s) {
		return text(s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static byte[] constructBMXIdentification(int type, String clientName) {
		if (type < 0 || type > 3) return null;
		return packet(0, ByteConv.long2byte(type), text(clientName));
	}

	public static byte[] constructAuthPacket(int loginType, String loginId) {
		return packet(1, ByteConv.long2byte(loginType), text(loginId));
	}

	public static byte[] constructDisconnectPacket() {
		return packet(2);
	}

	public static byte[] constructTelegram(int groupAddress, byte[] status, byte[] data) {
		if (groupAddress < 1 || groupAddress > 65535) return null;
		if (status == null || status.length != 2) return null;
		if (data == null) data = new byte[0];
		if (data.length > 14) return null;
		return packet(4, ByteConv.short2byte(groupAddress), status, data);
	}

	public static byte[] constructGetTeleTabelle() {
		return packet(6);
	}

	public static byte[] constructOnlinePacket(String clientName) {
		return packet(8, ByteConv.long2byte(0), text(clientName));
	}

	public static byte[] constructOfflinePacket() {
		return packet(9);
	}

	public static byte[] constructPingPacket() {
		return packet(10);
	}

	public static byte[] constructPongPacket() {
		return packet(11);
	}

	public static byte[] constructTraceListe() {
		return packet(43);
	}

	public static byte[] constructAutoPossibility() {
		return packet(100);
	}

	public static byte[] constructAutoListe() {
		return packet(101);
	}

	public static byte[] constructGetAutoItem(BMXBasicJobData job) {
		if (job == null) return null;
		return packet(102, job.getLibID().getLibID(), text(job.getNameBytes()));
	}

	public static byte[] constructStoreAutoItem(BMXJobData job) {
		if (job == null) return null;
		return packet(103, job.getDataPackage());
	}

	public static byte[] constructAddAutoItem(BMXJobData job) {
		if (job == null) return null;
		return packet(104, job.getDataPackage());
	}

	public static byte[] constructDeleteAutoItem(BMXBasicJobData job) {
		if (job == null) return null;
		return packet(105, job.getLibID().getLibID(), text(job.getNameBytes()));
	}

	public static byte[] constructBMXCrypto(byte[] iv, int mode, int uid) {
		if (iv == null || iv.length != 8) return null;
		return packet(123, ByteConv.long2byte(mode), ByteConv.long2byte(uid), iv);
	}

	public static byte[] constructEnOcean(int type, byte[] payload) {
		return packet(129, ByteConv.long2byte(type), payload == null ? new byte[0] : payload);
	}
}
