package org.velronix.util;

import java.io.File;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.common.SftpConstants;
import org.apache.sshd.sftp.server.SftpErrorStatusDataHandler;
import org.apache.sshd.sftp.server.SftpSubsystemEnvironment;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SSH server on 127.0.0.1 for the tests, speaking what the old clients speak: key exchange
 * diffie-hellman-group1-sha1 and group14-sha1, ciphers 3des-cbc and aes128-ctr, MAC hmac-sha1,
 * host key ssh-rsa. Password and public-key login for one user; a shell; commands run through
 * /bin/sh -c, and SCP; the SFTP subsystem; TCP forwarding. The RSA key, made with ssh-keygen in
 * PEM form, is both the host key and the user's key; known_hosts is written under the temporary
 * user.home that j2ssh reads.
 */
public class SshTestServer {

	public static final String USER = "tester";
	public static final String PASSWORD = "secret";

	private static SshServer _server;
	private static File _dir;

	/** Starts the server once for the whole test run and returns its port. */
	public static synchronized int start() throws Exception {
		if (_server != null) {
			return _server.getPort();
		}
		// the old Bouncy Castle that iText brings lacks what the server would take from it
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		_dir = Files.createTempDirectory("sshtest").toFile();
		File key = new File(_dir, "id_rsa");
		Process keygen = new ProcessBuilder("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f",
				key.getPath()).redirectErrorStream(true).start();
		if (keygen.waitFor() != 0) {
			throw new IllegalStateException(new String(keygen.getInputStream().readAllBytes()));
		}
		PublicKey userKey = new FileKeyPairProvider(key.toPath()).loadKeys(null).iterator().next().getPublic();

		_server = SshServer.setUpDefaultServer();
		_server.setHost("127.0.0.1");
		_server.setPort(0);
		_server.setKeyPairProvider(new FileKeyPairProvider(key.toPath()));
		_server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				List.of(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
		_server.setCipherFactories(new ArrayList<>(List.of(BuiltinCiphers.aes128ctr, BuiltinCiphers.tripledescbc)));
		_server.setMacFactories(new ArrayList<>(List.of(BuiltinMacs.hmacsha1)));
		_server.setSignatureFactories(new ArrayList<>(List.of(BuiltinSignatures.rsa)));
		_server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		_server.setPublickeyAuthenticator((user, publicKey, session) -> USER.equals(user) && KeyUtils.compareKeys(userKey, publicKey));
		_server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
		_server.setCommandFactory(new ScpCommandFactory.Builder()
				.withDelegate((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel))
				.build());
		_server.setSubsystemFactories(List.of(new SftpSubsystemFactory.Builder().withSftpErrorStatusDataHandler(new SftpErrorStatusDataHandler() {
			// worded as OpenSSH's sftp-server words it, which SecureFTPUtil looks for
			public String resolveErrorMessage(SftpSubsystemEnvironment env, int id, Throwable e, int subStatus, int cmd, Object... args) {
				return subStatus == SftpConstants.SSH_FX_NO_SUCH_FILE ? "No such file"
						: SftpErrorStatusDataHandler.super.resolveErrorMessage(env, id, e, subStatus, cmd, args);
			}
		}).build()));
		_server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		_server.start();

		// j2ssh asks on stdin about an unknown host key: it is known beforehand
		File home = new File(_dir, "home");
		new File(home, ".ssh").mkdirs();
		String hostKey = Files.readString(new File(_dir, "id_rsa.pub").toPath()).trim();
		Files.writeString(new File(home, ".ssh/known_hosts").toPath(), "127.0.0.1 " + hostKey + "\n");
		System.setProperty("user.home", home.getPath());
		return _server.getPort();
	}

	/** The user's private key in PEM form. */
	public static String keyFile() {
		return new File(_dir, "id_rsa").getPath();
	}
}
