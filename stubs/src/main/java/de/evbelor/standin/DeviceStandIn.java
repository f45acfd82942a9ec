/*
 * Stand-in for the evbeLor device (not device code). It plays the device on 127.0.0.1 so that the
 * client, the editor's upload and the library can be run and tested without a device.
 */
package de.evbelor.standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Start and settings of the device stand-in. Port 0 picks a free port; the getters give the real ones.
 * In-process: {@code DeviceStandIn s = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0",
 * "--data", dir); ... s.stop();}
 */
public class DeviceStandIn {

	int httpPort = 18080;
	int bmxPort = 11735;
	int sshPort = 10036;
	Path data = Paths.get("standin-data");
	int serial = 1;
	String multicastInterface = null;
	String beaconIp = "127.0.0.1";

	StandInSftp sftp;
	StandInBmx bmx;
	StandInHttp http;
	StandInMulticast multicast;

	public static DeviceStandIn start(String... args) throws Exception {
		DeviceStandIn d = new DeviceStandIn();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--http": d.httpPort = Integer.parseInt(args[++i]); break;
				case "--bmx": d.bmxPort = Integer.parseInt(args[++i]); break;
				case "--ssh": d.sshPort = Integer.parseInt(args[++i]); break;
				case "--data": d.data = Paths.get(args[++i]); break;
				case "--serial": d.serial = Integer.parseInt(args[++i]); break;
				case "--multicast": d.multicastInterface = args[++i]; break;
				case "--beacon-ip": d.beaconIp = args[++i]; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		d.data = Files.createDirectories(d.data.toAbsolutePath());
		d.sftp = new StandInSftp(d);
		d.bmx = new StandInBmx(d);
		d.http = new StandInHttp(d);
		if (d.multicastInterface != null)
			d.multicast = new StandInMulticast(d);
		return d;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getBmxPort() {
		return bmxPort;
	}

	public int getSshPort() {
		return sshPort;
	}

	/** the known_hosts line of the SFTP host key (what a user accepts on the first connection) */
	public String getKnownHostsLine() throws Exception {
		return sftp.knownHostsLine(sshPort);
	}

	public void stop() {
		if (multicast != null)
			multicast.stop();
		http.stop();
		bmx.stop();
		sftp.stop();
	}

	public static void main(String[] args) throws Exception {
		DeviceStandIn d = start(args);
		System.out.println("evbeLor device stand-in on 127.0.0.1: http " + d.httpPort + ", bmx " + d.bmxPort
				+ ", ssh " + d.sshPort + ", data " + d.data);
	}
}
