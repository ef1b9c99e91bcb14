/*
 * Drives SSHClient against the local SSH test server, which starts once for the class. The tests
 * check that executeCommand returns stdout and stderr separately, that cd is remembered for later
 * commands, and SCP in both directions. They also check that a blocking command holds the client
 * until it ends or is stopped, login by key, and the errors after a failed login.
 */
package org.velronix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSHClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests, since the server starts once for the class.
	 */
	private static int port;

	@BeforeClass
	public static void server() throws Exception {
		port = SshTestServer.start();
	}

	private SSHClient login() throws Exception {
		SSHClient ssh = new SSHClient("127.0.0.1", port, SshTestServer.USER, SshTestServer.PASSWORD);
		ssh.login();
		return ssh;
	}

	@Test
	public void commandsRememberedCdAndScp() throws Exception {
		SSHClient ssh = login();
		try {
			// Index 0 holds stdout and index 1 stderr, without trailing newlines; any output on
			// stderr marks the command as having an error.
			String[] out = ssh.executeCommand("echo out; echo err >&2");
			assertEquals("out", out[0]);
			assertEquals("err", out[1]);
			assertTrue(ssh.lastCommandHadError());

			File dir = tmp.newFolder("remote");
			// relative changes are joined to the directory before them
			new File(dir, "sub/deeper").mkdirs();
			// An absolute cd replaces the remembered directory, and the relative ones after it are
			// joined on, so pwd prints dir/sub/deeper.
			ssh.executeCommand("cd " + dir.getPath());
			ssh.executeCommand("cd sub");
			assertFalse(ssh.lastCommandHadError());
			ssh.executeCommand("cd deeper");
			assertEquals(dir.getPath() + "/sub/deeper", ssh.executeCommand("pwd")[0]);
			// An absolute path again replaces the whole remembered directory instead of being
			// joined to it.
			ssh.executeCommand("cd " + dir.getPath());
			assertEquals(dir.getPath(), ssh.executeCommand("pwd")[0]);
			assertFalse(ssh.lastCommandHadError());

			File local = tmp.newFile("local.txt");
			Files.writeString(local.toPath(), "copied\n");
			// The target is a remote directory; the file keeps its name, local.txt, which cat then
			// finds relative to the remembered directory.
			ssh.copyTo(local.getPath(), dir.getPath());
			assertEquals("copied", ssh.executeCommand("cat local.txt")[0]);
			File back = tmp.newFolder("back");
			ssh.copyFrom(new File(dir, "local.txt").getPath(), back.getPath());
			assertEquals("copied\n", Files.readString(new File(back, "local.txt").toPath()));
		} finally {
			ssh.logout();
		}
	}

	@Test
	public void blockingCommandIsWaitedForAndStopped() throws Exception {
		SSHClient ssh = login();
		try {
			StringWriter writer = new StringWriter();
			// Output goes to the writer. blockForBlockingCommand waits for the end, after which
			// the writer holds both lines with no final newline.
			ssh.executeBlockingCommand("sleep 1; echo first; echo second", writer, true);
			ssh.blockForBlockingCommand();
			assertEquals("first\nsecond", writer.toString());
			// stopping a command that has ended leaves the next one alone
			ssh.stopBlockingCommand();
			assertEquals("next", ssh.executeCommand("echo next")[0]);

			// This loop never ends by itself, so only stopBlockingCommand frees the client.
			ssh.executeBlockingCommand("while true; do echo tick; sleep 0.2; done", null, false);
			try {
				// While a blocking command runs, any other command is refused.
				ssh.executeCommand("echo refused");
				fail("a second command ran beside the blocking one");
			} catch (Exception expected) {
			}
			ssh.stopBlockingCommand();
			assertEquals("after", ssh.executeCommand("echo after")[0]);
		} finally {
			ssh.logout();
		}
	}

	@Test
	public void keyLoginAndWrongPassword() throws Exception {
		// A null password and a key file make login use the public key.
		SSHClient ssh = new SSHClient("127.0.0.1", port, SshTestServer.USER, null, SshTestServer.keyFile());
		ssh.login();
		// Nothing was written to stderr, so index 1 is null rather than an empty string.
		assertArrayEquals(new String[] { "key", null }, ssh.executeCommand("echo key"));
		ssh.logout();

		SSHClient wrong = new SSHClient("127.0.0.1", port, SshTestServer.USER, "wrong");
		try {
			wrong.login();
			fail("logged in with a wrong password");
		} catch (Exception e) {
			// The whole message is checked, not just its presence.
			assertEquals("Authentication failed.", e.getMessage());
		}
		try {
			wrong.executeCommand("echo no");
			fail("ran a command without a login");
		} catch (Exception e) {
			// With no session the error message mentions login.
			assertTrue(e.getMessage().contains("login"));
		}
		// No command ran, so no stdout is kept.
		assertNull(wrong.getStdOutOfLastCommand());
	}
}
