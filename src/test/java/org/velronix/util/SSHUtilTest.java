/*
 * Drives SSHUtil against the local SSH test server. One test logs in by password and runs
 * shell-style file commands inside a temporary folder. The other logs in by key, copies by SCP in
 * both directions from files and from a stream, reads through an SFTP client on the same
 * connection, and carries a socket through a local port forward. Most file commands return true on
 * success, so each step is asserted before the next builds on it.
 */
package org.velronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSHUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int port;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole run; the port is kept for both tests.
		port = SshTestServer.start();
	}

	@Test
	public void shellFileCommands() throws Exception {
		SSHUtil ssh = new SSHUtil("127.0.0.1", port, SshTestServer.USER, SshTestServer.PASSWORD);
		ssh.login();
		try {
			assertTrue(ssh.isLogged());
			// executeCommand returns stdout only; stderr is kept for hasError and getError.
			assertEquals("out", ssh.executeCommand("echo out; echo err >&2"));
			assertTrue(ssh.hasError());
			assertEquals("err", ssh.getError());
			String dir = tmp.getRoot().getPath();
			// Later relative paths resolve against this folder.
			assertTrue(ssh.chdir(dir));
			assertEquals(dir, ssh.pwd());
			// Creates the intermediate "a" as well, as isDir("a") then shows.
			assertTrue(ssh.mkdir("a/b"));
			assertTrue(ssh.isDir("a"));
			// The apostrophe must survive quoting. false replaces the content and true appends, so
			// cat shows the two texts joined by one newline.
			assertTrue(ssh.appendOrReplaceTextFileContent("it's one", "a/f.txt", false));
			assertTrue(ssh.appendOrReplaceTextFileContent("two", "a/f.txt", true));
			assertEquals("it's one\ntwo", ssh.cat("a/f.txt"));
			assertTrue(ssh.isFile("a/f.txt"));
			assertTrue(ssh.cp("a/f.txt", "a/g.txt"));
			assertTrue(ssh.mv("a/g.txt", "a/h.txt"));
			// Names only, without the directory; g.txt is gone after the mv.
			assertEquals(java.util.List.of("b", "f.txt", "h.txt"), ssh.ls("a"));
			assertTrue(ssh.rm("a/h.txt"));
			assertFalse(ssh.dirOrFileExists("a/h.txt"));
			// a still holds b and f.txt, so rmdir has to remove a directory that is not empty.
			assertTrue(ssh.rmdir("a"));
			assertFalse(ssh.dirOrFileExists("a"));
		} finally {
			ssh.disconnect();
		}
	}

	@Test
	public void keyLoginScpForwardingAndSftp() throws Exception {
		// No password is given; loginWithPublicKey supplies the key instead.
		SSHUtil ssh = new SSHUtil("127.0.0.1", port, SshTestServer.USER, null);
		ssh.loginWithPublicKey(SshTestServer.USER, SshTestServer.keyFile());
		try {
			File local = tmp.newFile("local.txt");
			Files.writeString(local.toPath(), "copied\n");
			String remote = new File(tmp.newFolder("remote"), "copy.txt").getPath();
			ssh.scpTo(local.getPath(), remote);
			assertEquals("copied", ssh.cat(remote));
			// a stream that has more than it says is available
			String streamed = new File(tmp.getRoot(), "remote/streamed.txt").getPath();
			// SequenceInputStream's available() reports only the current part, the 4 bytes of "two
			// ", so the whole "two parts" arrives only if scpTo reads to the end.
			ssh.scpTo(new SequenceInputStream(new ByteArrayInputStream("two ".getBytes()), new ByteArrayInputStream("parts".getBytes())), streamed);
			assertEquals("two parts", ssh.cat(streamed));
			// Given only a remote path, scpFrom returns the bytes; given a local path first, it
			// writes them to that file.
			assertEquals("copied\n", new String(ssh.scpFrom(remote)));
			File back = new File(tmp.getRoot(), "back.txt");
			ssh.scpFrom(back.getPath(), remote);
			assertEquals("copied\n", Files.readString(back.toPath()));

			ByteArrayOutputStream sftp = new ByteArrayOutputStream();
			// The SFTP client works over the same logged-in connection.
			ssh.getSftpClient().get(remote, sftp);
			assertEquals("copied\n", sftp.toString());

			try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				int localPort = free.getLocalPort();
				free.close();
				// Connections to localPort are carried through SSH to target's port; "web" is the
				// name later used to remove the forward.
				ssh.addLocalPortForwarding("web", "127.0.0.1", localPort, "127.0.0.1", target.getLocalPort());
				try (Socket client = new Socket("127.0.0.1", localPort); Socket served = target.accept()) {
					served.getOutputStream().write("through\n".getBytes());
					served.getOutputStream().flush();
					// The line written by target's accepted socket reaches the client only by way
					// of the forward.
					assertEquals("through", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
				}
				// Removed by the name given when it was added.
				ssh.removeLocalPortForwarding("web");
			}
		} finally {
			ssh.disconnect();
		}
	}
}
