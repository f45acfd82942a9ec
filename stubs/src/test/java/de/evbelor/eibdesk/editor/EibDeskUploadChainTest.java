package de.evbelor.eibdesk.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.net.HostInformation;
import de.evbelor.standin.DeviceStandIn;
import de.evbelor.utils.file.FileCommunication;

/**
 * The chain below the upload dialog (EibDeskUpload.performUploadV3: login, BMX keys, SFTP copy) against the stand-in.
 */
public class EibDeskUploadChainTest {

	static final String PROJECT = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<!DOCTYPE USERLIST>\n<project>\n"
		+ "<office name=\"Office\" username=\"office\" password=\"office\">\n"
		+ "\t<element type=\"0\" version=\"1\" description=\"Light\" addressobject0=\"1/0/1\" />\n"
		+ "</office>\n</project>";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private DeviceStandIn standIn;
	private HostInformation host;

	@Before
	public void start() throws Exception {
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
		host = new HostInformation("127.0.0.1", standIn.getHttpPort());
		Files.writeString(Path.of("known_hosts"), standIn.getKnownHostsLine());
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void uploadedProjectComesBackOverHttp() throws Exception {
		byte[] zip = FileCommunication.getZippedData(PROJECT.getBytes("ISO-8859-1"));

		// the upload itself, below its dialog (the success path shows no message there)
		Method upload = EibDeskUpload.class.getDeclaredMethod("performUploadV3", HostInformation.class, String.class, String.class, byte[].class);
		upload.setAccessible(true);
		assertTrue((Boolean) upload.invoke(new EibDeskUpload(null), host, "admin", "standin", zip));

		try (InputStream in = host.getURL("/users/bt1/visu/eibDesk.xml.zip").openStream()) {
			assertArrayEquals(zip, in.readAllBytes());
		}
	}
}
