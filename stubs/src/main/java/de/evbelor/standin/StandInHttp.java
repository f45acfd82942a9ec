/*
 * Stand-in for the evbeLor device (not device code): its HTTP paths.
 */
package de.evbelor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class StandInHttp {

	private final DeviceStandIn d;
	private final HttpServer server;

	StandInHttp(DeviceStandIn d) throws IOException {
		this.d = d;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", d.httpPort), 0);
		server.createContext("/", this::answer);
		server.start();
		d.httpPort = server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "text/plain";
		byte[] body = null;
		if ("POST".equals(ex.getRequestMethod()) && path.equals("/webif/LocalSysMsg")) {
			// a config section changed: the device re-reads it, the stand-in reads its files on each request anyway
			ex.getRequestBody().readAllBytes();
			body = new byte[0];
		} else if (!"GET".equals(ex.getRequestMethod())) {
			// else GET only: anything else is 404
		} else if (path.equals("/yabusrc")) {
			body = text("bmx_tcp_port = " + d.bmxPort + "\nssh_port = " + d.sshPort + "\nbmx_udp_port = " + d.bmxPort + "\n");
		} else if (path.equals("/tmp/sernr")) {
			body = text(String.format("BT%08d\n", d.serial));
		} else if (path.equals("/fw_version")) {
			body = text("1.0.0\n");
		} else if (path.equals("/name")) {
			body = text("evbeLor stand-in\n");
		} else if (path.equals("/webif/SecurityModule")) {
			type = "application/xml; charset=UTF-8";
			try (InputStream in = StandInHttp.class.getResourceAsStream("ep2users.xml")) {
				body = in.readAllBytes();
			}
		} else if (path.startsWith("/users/") && !path.contains("..")) {
			String rest = path.substring("/users/".length());
			int slash = rest.indexOf('/');
			if (slash > 0) {
				Path htdocs = d.data.resolve("home").resolve(rest.substring(0, slash)).resolve("htdocs");
				Path file = htdocs.resolve(rest.substring(slash + 1)).normalize();
				if (file.startsWith(htdocs.normalize()) && Files.isRegularFile(file)) {
					type = "application/octet-stream";
					body = Files.readAllBytes(file);
				}
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
