/*
 * Stand-in for the evbeLor device (not device code): automation jobs kept in memory for the BMX
 * job commands 101-105.
 */
package de.evbelor.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class JobStore {

	static class Job {
		final int id;
		final byte[] libId;
		final byte[] name;
		final byte[] payload;

		Job(int id, byte[] libId, byte[] name, byte[] payload) {
			this.id = id;
			this.libId = libId;
			this.name = name;
			this.payload = payload;
		}
	}

	private final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	private int nextId = 1;

	/** Stores a job package as received: replaces the job of the same LibID + name (keeping its id) or adds it. */
	synchronized int put(byte[] payload) {
		byte[] libId = Arrays.copyOfRange(payload, 2, 6);
		byte[] name = withoutZeros(payload, 6, 22);
		String key = key(libId, name);
		Job old = jobs.get(key);
		Job job = new Job(old != null ? old.id : nextId++, libId, name, payload);
		jobs.put(key, job);
		return job.id;
	}

	synchronized Job get(byte[] libId, byte[] name) {
		return jobs.get(key(libId, name));
	}

	synchronized Job remove(byte[] libId, byte[] name) {
		return jobs.remove(key(libId, name));
	}

	synchronized List<Job> list() {
		return new ArrayList<Job>(jobs.values());
	}

	static byte[] withoutZeros(byte[] b, int from, int to) {
		byte[] out = new byte[Math.max(0, to - from)];
		int n = 0;
		for (int i = from; i < to; i++)
			if (b[i] != 0)
				out[n++] = b[i];
		return Arrays.copyOf(out, n);
	}

	private static String key(byte[] libId, byte[] name) {
		return new String(libId, StandardCharsets.ISO_8859_1) + new String(name, StandardCharsets.ISO_8859_1);
	}
}
