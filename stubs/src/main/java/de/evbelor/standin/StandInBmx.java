/*
 * Stand-in for the evbeLor device (not device code): its BMX TCP server.
 * It never closes a connection by itself and never sends cmd 2.
 */
package de.evbelor.standin;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.utils.ByteConv;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class StandInBmx {

	private static final int MAX_LEN = 8192;
	private static final int RECORD_LEN = 26;
	private static final int TRACE_MAX = 1000;

	/** last write telegram (packet as received) and its storage time per group address */
	private static class Stored {
		final byte[] packet;
		final long time;

		Stored(byte[] packet, long time) {
			this.packet = packet;
			this.time = time;
		}
	}

	private final DeviceStandIn d;
	private final ServerSocket server;
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final Map<Integer, Stored> values = new TreeMap<Integer, Stored>();
	private final ArrayDeque<Stored> trace = new ArrayDeque<Stored>();
	private final JobStore jobs = new JobStore();
	private final SecureRandom random = new SecureRandom();

	StandInBmx(DeviceStandIn d) throws IOException {
		this.d = d;
		server = new ServerSocket(d.bmxPort, 50, InetAddress.getByName("127.0.0.1"));
		d.bmxPort = server.getLocalPort();
		Thread acceptor = new Thread(this::accept, "stand-in bmx");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Connection c : connections)
			c.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Connection c = new Connection(server.accept());
				connections.add(c);
				if (server.isClosed())
					c.close(); // accepted while stop() ran
				c.start();
			} catch (IOException e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	private class Connection extends Thread {
		private final Socket socket;
		private volatile boolean online = false;

		Connection(Socket socket) {
			super("stand-in bmx " + socket.getPort());
			setDaemon(true);
			this.socket = socket;
		}

		@Override
		public void run() {
			byte[] buf = new byte[2 * MAX_LEN];
			int fill = 0;
			try {
				InputStream in = socket.getInputStream();
				int n;
				while ((n = in.read(buf, fill, buf.length - fill)) > 0) {
					fill += n;
					int pos = 0;
					while (fill - pos >= 2) {
						int len = ByteConv.byte2short(buf, pos);
						if (len < 4 || len > MAX_LEN) {
							System.out.println("stand-in bmx: bad packet length " + len + ", buffer dropped");
							pos = fill;
						} else if (fill - pos >= len) {
							handle(this, Arrays.copyOfRange(buf, pos, pos + len));
							pos += len;
						} else {
							break;
						}
					}
					System.arraycopy(buf, pos, buf, 0, fill - pos);
					fill -= pos;
				}
			} catch (IOException e) {
				// the client went away
			}
			connections.remove(this);
			close();
		}

		synchronized void send(byte[] packet) {
			try {
				socket.getOutputStream().write(packet);
			} catch (IOException e) {
				// the reader notices the broken connection
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Connection c, byte[] p) {
		int cmd = ByteConv.byte2short(p, 2);
		switch (cmd) {
			case 0:
			case 1:
				break;
			case 2:
			case 9:
				c.online = false;
				break;
			case 4:
				if (p.length >= 8)
					telegram(c, p);
				break;
			case 6:
				sendRecords(c, 6, values());
				break;
			case 8:
				c.online = true;
				break;
			case 10:
				c.send(BMXPackets.constructPongPacket());
				break;
			case 11:
				break;
			case 43:
				sendRecords(c, 43, traced());
				break;
			case 100:
				for (Field f : BMXJobList.class.getFields()) {
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == LibID.class) {
						try {
							c.send(jobPacket(100, ((LibID) f.get(null)).getLibID(), f.getName().substring("LIBID_".length()).getBytes(StandardCharsets.ISO_8859_1)));
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
				c.send(jobPacket(100, new byte[4], new byte[0]));
				break;
			case 101:
				for (JobStore.Job job : jobs.list())
					c.send(jobPacket(101, job.libId, job.name));
				c.send(jobPacket(101, new byte[4], new byte[0]));
				break;
			case 102:
				if (p.length >= 8) {
					JobStore.Job job = jobs.get(Arrays.copyOfRange(p, 4, 8), JobStore.withoutZeros(p, 8, p.length));
					byte[] r = packet(102, 4 + (job != null ? job.payload.length : 0));
					if (job != null)
						System.arraycopy(job.payload, 0, r, 4, job.payload.length);
					c.send(r);
				}
				break;
			case 103:
			case 104:
				c.send(store(cmd, Arrays.copyOfRange(p, 4, p.length)));
				break;
			case 105:
				if (p.length >= 8) {
					JobStore.Job job = jobs.remove(Arrays.copyOfRange(p, 4, 8), JobStore.withoutZeros(p, 8, p.length));
					c.send(answer(105, job != null ? job.id : 0, job != null ? "" : "not found"));
				}
				break;
			case 123:
				if (p.length >= 20)
					c.send(crypto(ByteConv.byte2long(p, 4), ByteConv.byte2long(p, 8), Arrays.copyOfRange(p, 12, 20)));
				break;
			default:
				System.out.println("stand-in bmx: cmd " + cmd + " ignored");
		}
	}

	/** cmd 4: a read request (status {0,0}) is answered from the stored value; a write is stored, traced and echoed */
	private void telegram(Connection c, byte[] p) {
		int address = ByteConv.byte2short(p, 4);
		if (p[6] == 0 && p[7] == 0) {
			Stored s;
			synchronized (this) {
				s = values.get(address);
			}
			if (s != null) {
				byte[] r = s.packet.clone();
				r[6] = 2;
				c.send(r);
			}
			return;
		}
		Stored s = new Stored(p, System.currentTimeMillis());
		synchronized (this) {
			values.put(address, s);
			trace.addLast(s);
			if (trace.size() > TRACE_MAX)
				trace.removeFirst();
		}
		for (Connection other : connections)
			if (other.online)
				other.send(p);
	}

	private synchronized List<Stored> values() {
		return new ArrayList<Stored>(values.values());
	}

	private synchronized List<Stored> traced() {
		return new ArrayList<Stored>(trace);
	}

	/** one 26-byte record per stored telegram, then the all-zero end marker */
	private void sendRecords(Connection c, int cmd, List<Stored> list) {
		for (Stored s : list) {
			byte[] r = packet(cmd, RECORD_LEN);
			System.arraycopy(s.packet, 4, r, 4, 4);
			putLE32(r, 8, (int) (s.time / 1000));
			System.arraycopy(s.packet, 8, r, 12, Math.min(14, s.packet.length - 8));
			c.send(r);
		}
		c.send(packet(cmd, RECORD_LEN));
	}

	/** cmd 103/104: replaces the job of the same LibID + name (keeping its id) or adds it under a new id */
	private byte[] store(int cmd, byte[] payload) {
		if (payload.length == 0) return answer(cmd, 0, "invalid package");
		try {
			new BMXJobData(payload);
		} catch (RuntimeException e) {
			return answer(cmd, 0, "invalid package");
		}
		return answer(cmd, jobs.put(payload), "");
	}

	/** cmd 100/101 entry: @4 LibID, @8 name, NUL */
	private static byte[] jobPacket(int cmd, byte[] libId, byte[] name) {
		byte[] r = packet(cmd, 9 + name.length);
		System.arraycopy(libId, 0, r, 4, 4);
		System.arraycopy(name, 0, r, 8, name.length);
		return r;
	}

	/** cmd 103/104/105 acknowledgement: @4 record id, @8 error text, NUL */
	private static byte[] answer(int cmd, int id, String error) {
		byte[] r = jobPacket(cmd, new byte[4], error.getBytes(StandardCharsets.ISO_8859_1));
		putLE32(r, 4, id);
		return r;
	}

	/** cmd 123 reply: the key for uid 301 (bt1), L = 0 for any other uid */
	private byte[] crypto(int mode, int uid, byte[] iv) {
		if (uid != 301) {
			byte[] r = packet(123, 16);
			putLE32(r, 4, mode);
			putLE32(r, 8, uid);
			return r;
		}
		try {
			byte[] probe = new byte[256];
			random.nextBytes(probe);
			byte[] key = {probe[234], probe[73], probe[184], probe[32], probe[86], probe[36], probe[252], probe[177]};
			Cipher cipher = Cipher.getInstance("Blowfish/CFB8/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(mode == 1 ? d.sftp.privateKeyPem : d.sftp.publicKeyLine);
			byte[] r = packet(123, 16 + 256 + enc.length);
			putLE32(r, 4, mode);
			putLE32(r, 8, uid);
			putLE32(r, 12, enc.length);
			System.arraycopy(probe, 0, r, 16, 256);
			System.arraycopy(enc, 0, r, 272, enc.length);
			return r;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] packet(int cmd, int len) {
		byte[] r = new byte[len];
		ByteConv.short2byte(r, 0, len);
		ByteConv.short2byte(r, 2, cmd);
		return r;
	}

	private static void putLE32(byte[] b, int off, int v) {
		System.arraycopy(ByteConv.long2byte(v), 0, b, off, 4);
	}
}
