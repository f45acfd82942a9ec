package de.evbelor.eibdesk.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.login.SecurityAdapter;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.net.HostInformation;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.sftp.FileInterface;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.standin.DeviceStandIn;
import de.evbelor.utils.file.FileCommunication;

/**
 * The chain below the upload dialog, joined as EibDeskUpload.performUploadV3 joins it, against the stand-in.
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
	private BMXConnection bmx;
	private FileInterface fi;

	@Before
	public void start() throws Exception {
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
		host = new HostInformation("127.0.0.1", standIn.getHttpPort());
	}

	@After
	public void stop() {
		if (fi != null) fi.closeConnection();
		if (bmx != null) bmx.closeSocket();
		standIn.stop();
	}

	@Test
	public void uploadedProjectComesBackOverHttp() throws Exception {
		byte[] zip = FileCommunication.getZippedData(PROJECT.getBytes("ISO-8859-1"));

		EpSystemUser user = new SecurityAdapter(host.getBaseURL(), 1).doSystemLogin("admin", "standin".toCharArray());
		bmx = new BMXConnection(host.getHost().getHostAddress(), host.getBmxTcpPort(), "eibDesk", 1, user.getLoginId());
		SftpContainer sc = new SftpContainer(host.getHost().getHostAddress(), host.getSshPort(), new KeyStorageBMX(bmx, 301));
		sc.init("x");
		fi = sc.getFileInterface();
		fi.copy(new ByteArrayInputStream(zip), "/home/bt1/htdocs/visu/eibDesk.xml.zip");

		try (InputStream in = host.getURL("/users/bt1/visu/eibDesk.xml.zip").openStream()) {
			assertArrayEquals(zip, in.readAllBytes());
		}
	}

	@Test
	public void wrongPasswordGivesNoUser() throws Exception {
		assertNull(new SecurityAdapter(host.getBaseURL(), 1).doSystemLogin("admin", "wrong".toCharArray()));
	}
}
