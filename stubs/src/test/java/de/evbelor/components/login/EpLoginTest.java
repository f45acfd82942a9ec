package de.evbelor.components.login;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Timer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.login.SecurityAdapter;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.login.model.EpSystemUserPool;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.sftp.FileInterface;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.standin.DeviceStandIn;

public class EpLoginTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private DeviceStandIn standIn;
	private BMXConnection con;
	private FileInterface fi;

	@Before
	public void start() throws Exception {
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
		con = new BMXConnection("127.0.0.1", standIn.getBmxPort(), "login", 0, null);
		Files.writeString(Path.of("known_hosts"), standIn.getKnownHostsLine());
	}

	@After
	public void stop() {
		if (fi != null) fi.closeConnection();
		con.closeSocket();
		standIn.stop();
	}

	/** log in against the device's users file, then save a changed password into a users file over SFTP */
	@Test
	public void savesAChangedPasswordIntoTheUsersFile() throws Exception {
		URL base = new URL("http://127.0.0.1:" + standIn.getHttpPort() + "/");
		EpSystemUser admin = new SecurityAdapter(base, 1).doSystemLogin("admin", "standin".toCharArray());
		assertEquals("1", admin.getLoginId());

		SftpContainer sc = new SftpContainer("127.0.0.1", standIn.getSshPort(), new KeyStorageBMX(con, KeyStorageBMX.UID_BT1));
		sc.init("unused");
		fi = sc.getFileInterface();
		String userFile = "/home/bt1/ep2users.xml";
		try (InputStream in = new URL(base, "/webif/SecurityModule").openStream()) {
			assertTrue(fi.copy(in, userFile));
		}

		admin.setLoggedInPassword("n3w!Secret".toCharArray());
		assertTrue(EpLogin.updateSystemUserPassword(fi, base, userFile, admin));

		try (InputStream in = new FileInputStream(new File(dir.getRoot(), userFile))) {
			EpSystemUser saved = new EpSystemUserPool(in).getUserArray()[0];
			assertTrue(saved.matchLogin("admin", "n3w!Secret".toCharArray()));
			assertFalse(saved.matchLogin("admin", "standin".toCharArray()));
			assertEquals("1", saved.getLoginId());
		}
	}

	/** closing the password dialog with the window's close button is a cancel: nobody logged in */
	@Test
	public void closingThePasswordDialogLogsNobodyIn() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EpSystemUser admin = new SecurityAdapter(new URL("http://127.0.0.1:" + standIn.getHttpPort() + "/"), 1).doSystemLogin("admin", "standin".toCharArray());
		Timer close = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof EpPassword && w.isShowing()) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});
		close.start();
		try {
			assertNull(EpPassword.showPasswordDialog(admin, null));
		} finally {
			close.stop();
		}
	}

	/** a users file that cannot be read, or a device that cannot be notified, is a failed save */
	@Test
	public void reportsAPasswordThatWasNotSaved() throws Exception {
		URL base = new URL("http://127.0.0.1:" + standIn.getHttpPort() + "/");
		EpSystemUser admin = new SecurityAdapter(base, 1).doSystemLogin("admin", "standin".toCharArray());
		admin.setLoggedInPassword("n3w!Secret".toCharArray());
		SftpContainer sc = new SftpContainer("127.0.0.1", standIn.getSshPort(), new KeyStorageBMX(con, KeyStorageBMX.UID_BT1));
		sc.init("unused");
		fi = sc.getFileInterface();
		String userFile = "/home/bt1/ep2users.xml";
		assertFalse(EpLogin.updateSystemUserPassword(fi, base, userFile, admin));

		try (InputStream in = new URL(base, "/webif/SecurityModule").openStream()) {
			assertTrue(fi.copy(in, userFile));
		}
		int closed;
		// Binding port 0 and closing the socket at once leaves a free port, so the notification
		// sent to it normally finds no listener.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		assertFalse(EpLogin.updateSystemUserPassword(fi, new URL("http://127.0.0.1:" + closed + "/"), userFile, admin));

		// a device that answers the notification with an error
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", e -> { e.sendResponseHeaders(500, -1); e.close(); });
		refusing.start();
		try {
			assertFalse(EpLogin.updateSystemUserPassword(fi, new URL("http://127.0.0.1:" + refusing.getAddress().getPort() + "/"), userFile, admin));
		} finally {
			refusing.stop(0);
		}
	}
}
