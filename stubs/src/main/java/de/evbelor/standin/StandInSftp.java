/*
 * Stand-in for the evbeLor device (not device code): its SSH key pair and SFTP server.
 */
package de.evbelor.standin;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.List;

class StandInSftp {

	/** plaintext of crypto mode 1: the unencrypted private key PEM */
	final byte[] privateKeyPem;
	/** plaintext of crypto mode 2: the public key line, the only key accepted for bt1 */
	final byte[] publicKeyLine;

	private final SshServer sshd;

	StandInSftp(DeviceStandIn d) throws Exception {
		KeyPair kp = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		kp.writePrivateKey(out);
		privateKeyPem = out.toByteArray();
		out = new ByteArrayOutputStream();
		kp.writePublicKey(out, "bt1@standin");
		publicKeyLine = out.toByteArray();

		PublicKey bt1 = AuthorizedKeyEntry.parseAuthorizedKeyEntry(new String(publicKeyLine, StandardCharsets.ISO_8859_1).trim())
				.resolvePublicKey(null, PublicKeyEntryResolver.FAILING);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(d.sshPort);
		// kept in the data folder like a device keeps its host key, so the clients' known_hosts stay right
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(d.data.resolve("ssh_host_key")));
		sshd.setPublickeyAuthenticator((user, key, session) -> "bt1".equals(user) && KeyUtils.compareKeys(bt1, key));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(d.data));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.start();
		d.sshPort = sshd.getPort();
	}

	/** the known_hosts line of the host key, as a client stores it */
	String knownHostsLine(int port) throws Exception {
		return "[127.0.0.1]:" + port + " " + PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n";
	}

	void stop() {
		try {
			sshd.stop(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
