package de.evbelor.net.sftp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.KexProposalOption;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.AcceptAllPublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.standin.DeviceStandIn;

public class SftpContainerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private DeviceStandIn standIn;
	private BMXConnection con;
	private FileInterface fi;

	@Before
	public void start() throws Exception {
		standIn = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.getRoot().getPath());
		con = new BMXConnection("127.0.0.1", standIn.getBmxPort(), "sftp", 0, null);
		Files.writeString(Path.of("known_hosts"), standIn.getKnownHostsLine());
	}

	@After
	public void stop() {
		if (fi != null) fi.closeConnection();
		con.closeSocket();
		standIn.stop();
	}

	@Test
	public void unlocksWithTheKeysOverBmxAndWorksOnFiles() throws Exception {
		SftpContainer sc = new SftpContainer("127.0.0.1", standIn.getSshPort(), new KeyStorageBMX(con, KeyStorageBMX.UID_BT1));
		sc.init("unused");
		assertTrue(sc.isReady());
		fi = sc.getFileInterface();

		String visu = "/home/bt1/htdocs/visu";
		byte[] content = "eibDesk".getBytes(StandardCharsets.ISO_8859_1);
		assertTrue(fi.copy(new ByteArrayInputStream(content), visu + "/a.txt"));
		File a = new File(dir.getRoot(), "home/bt1/htdocs/visu/a.txt");
		assertArrayEquals(content, Files.readAllBytes(a.toPath()));
		try (InputStream in = new URL("http://127.0.0.1:" + standIn.getHttpPort() + "/users/bt1/visu/a.txt").openStream()) {
			assertArrayEquals(content, in.readAllBytes());
		}
		assertArrayEquals(content, fi.readFromFile(visu + "/a.txt", true).readAllBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(fi.copy(visu + "/a.txt", out));
		assertArrayEquals(content, out.toByteArray());
		assertTrue(fi.fileExists(visu + "/a.txt"));
		assertFalse(fi.fileExists(visu + "/none.txt"));
		assertEquals(a.lastModified() / 1000, fi.getModificationTime(visu + "/a.txt"));

		fi.writeToFile("/sub/dir/b.txt", content);
		fi.mkdirs("/sub/empty");
		assertArrayEquals(new String[] { "/sub/dir" , "/sub/empty" }, sorted(fi.getDirectoryList("/sub")));
		assertArrayEquals(new String[] { "/sub/dir/b.txt" }, fi.getFileList("/sub/dir"));
		assertArrayEquals(new String[] { "/sub/dir", "/sub/empty" }, sorted(fi.getEntryList("/sub")));
		assertTrue(fi.setMode("/sub/dir/b.txt", 0640));
		assertEquals(0640, fi.getPermissions("/sub/dir/b.txt") & 0777);

		assertTrue(fi.rename(visu + "/a.txt", "/sub/moved/a.txt", false));
		assertFalse(a.exists());
		assertTrue(new File(dir.getRoot(), "sub/moved/a.txt").exists());
		assertFalse(fi.rename("/sub/dir/b.txt", "/sub/moved/a.txt", false));
		assertTrue(fi.remove("/sub"));
		assertFalse(new File(dir.getRoot(), "sub").exists());
	}

	@Test
	public void failsForAUserWithoutKey() throws Exception {
		SftpContainer sc = new SftpContainer("127.0.0.1", standIn.getSshPort(), new KeyStorageBMX(con, KeyStorageBMX.UID_BT2));
		try {
			sc.init("unused");
			fail("init without a key");
		} catch (EvbeLorSftpException e) {
		}
		assertFalse(sc.isReady());
	}

	@Test
	public void refusesAChangedHostKey() throws Exception {
		// known_hosts holds the key of another device under this address
		DeviceStandIn other = DeviceStandIn.start("--http", "0", "--bmx", "0", "--ssh", "0", "--data", dir.newFolder().getPath());
		Files.writeString(Path.of("known_hosts"), other.getKnownHostsLine().replace(":" + other.getSshPort() + " ", ":" + standIn.getSshPort() + " "));
		other.stop();
		try {
			new SftpContainer("127.0.0.1", standIn.getSshPort(), new KeyStorageBMX(con, KeyStorageBMX.UID_BT1)).init("unused");
			fail("connected with a changed host key");
		} catch (EvbeLorSftpException e) {
		}
	}

	@Test
	public void staysEncryptedWithAServerThatAlsoPermitsNoCipher() throws Exception {
		List<String> ciphers = new CopyOnWriteArrayList<String>();
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setCipherFactories(List.of(BuiltinCiphers.none, BuiltinCiphers.aes128ctr, BuiltinCiphers.aes128cbc));
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPublickeyAuthenticator(AcceptAllPublickeyAuthenticator.INSTANCE);
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.addSessionListener(new SessionListener() {
			@Override
			public void sessionNegotiationEnd(Session s, Map<KexProposalOption, String> c, Map<KexProposalOption, String> sv,
					Map<KexProposalOption, String> negotiated, Throwable t) {
				ciphers.add(negotiated.get(KexProposalOption.C2SENC));
			}
		});
		sshd.start();
		try {
			connect(sshd.getPort());
			assertEquals(2, ciphers.size()); // connect and rekey
			assertFalse(ciphers.contains("none"));
		} finally {
			sshd.stop(true);
		}
	}

	@Test
	public void modeOwnerAndGroupWorkAfterTheIdleTimeoutClosedTheSession() throws Exception {
		connect(standIn.getSshPort());
		fi.writeToFile("/c.txt", new byte[] { 1 });
		Path c = dir.getRoot().toPath().resolve("c.txt");
		fi.closeConnection(); // what the idle timeout does
		assertTrue(fi.setMode("/c.txt", 0600));
		fi.closeConnection();
		assertEquals(0600, fi.getPermissions("/c.txt") & 0777);
		fi.closeConnection();
		assertEquals(Files.getAttribute(c, "unix:uid"), fi.getOwn("/c.txt"));
		fi.closeConnection();
		assertEquals(Files.getAttribute(c, "unix:gid"), fi.getGrp("/c.txt"));
		fi.closeConnection();
		assertTrue(fi.setGrpAndOwn("/c.txt", -1, -1, 0640, false));
		assertEquals(0640, fi.getPermissions("/c.txt") & 0777);
	}

	@Test
	public void removeReportsADirectoryThatCannotBeListed() throws Exception {
		connect(standIn.getSshPort());
		assertTrue(new File(dir.getRoot(), "sub/a\\b").mkdirs());
		assertFalse(fi.remove("/sub"));
		assertTrue(new File(dir.getRoot(), "sub").exists());
	}

	@Test
	public void readFromFileFailsWhenTheConnectionBreaksMidway() throws Exception {
		connect(standIn.getSshPort());
		try (RandomAccessFile big = new RandomAccessFile(new File(dir.getRoot(), "big"), "rw")) {
			big.setLength(1L << 30);
		}
		new Thread(() -> { try { Thread.sleep(500); } catch (InterruptedException e) {} standIn.stop(); }).start();
		try {
			fi.readFromFile("/big", true);
			fail("the part read so far returned as the file");
		} catch (NoRouteToHostException e) {
		}
	}

	/** bt1's file interface on the given SFTP port, closed after the test */
	private FileInterface connect(int sshPort) throws Exception {
		SftpContainer sc = new SftpContainer("127.0.0.1", sshPort, new KeyStorageBMX(con, KeyStorageBMX.UID_BT1));
		sc.init("unused");
		return fi = sc.getFileInterface();
	}

	private static String[] sorted(String[] s) {
		Arrays.sort(s);
		return s;
	}
}
