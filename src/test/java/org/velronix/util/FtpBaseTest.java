/*
 * Runs one sequence of FtpBase calls, exercise(), against FTPUtil talking to an embedded Apache
 * FtpServer and against SecureFTPUtil talking to the SSH test server. The sequence creates a
 * directory, uploads bytes, a file and a stream, lists and searches names, reads size and
 * modification time, appends, renames, downloads, deletes, and moves back up to the root. The FTP
 * user's home appears as "/", while SFTP sees real file system paths, so exercise() takes the
 * prefix that goes before every absolute path.
 */
package org.velronix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTPUtil against an FTP server on 127.0.0.1 and SecureFTPUtil against the SSH test server, through
 * the same FtpBase calls.
 */
public class FtpBaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ftpFileManagement() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back from the listener after
		// start.
		listener.setPort(0);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections stay on loopback, within a fixed range of ports.
		data.setPassiveAddress("127.0.0.1");
		data.setPassivePorts("50000-50100");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(SshTestServer.USER);
		user.setPassword(SshTestServer.PASSWORD);
		user.setHomeDirectory(tmp.newFolder("ftp").getPath());
		// The uploads, renames and deletes below need write permission.
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = ((DefaultFtpServer) server).getListener("default").getPort();
			// Empty root because the FTP home is seen as "/", so "/docs" lands inside it.
			exercise(new FTPUtil("127.0.0.1", port, SshTestServer.USER, SshTestServer.PASSWORD), "");
			// a failed login is not taken for a connection by the next connect()
			FTPUtil wrong = new FTPUtil("127.0.0.1", port, SshTestServer.USER, "wrong");
			// Tried twice, so that the second connect() must also fail instead of treating the
			// first, failed login as an open connection.
			for (int i = 0; i < 2; i++) {
				try {
					wrong.connect();
					fail("logged in with a wrong password");
				} catch (Exception expected) {
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void sftpFileManagement() throws Exception {
		int port = SshTestServer.start();
		// SFTP paths are real file system paths, so the temporary folder serves as the root.
		exercise(new SecureFTPUtil("127.0.0.1", port, SshTestServer.USER, SshTestServer.PASSWORD),
				tmp.newFolder("sftp").getPath());
	}

	/**
	 * Expects connect() to log in, and resolves names without a slash against the directory set by
	 * changeDir.
	 */
	private void exercise(FtpBase ftp, String root) throws Exception {
		ftp.connect();
		try {
			String docs = root + "/docs";
			ftp.createDirectory(docs);
			// false replaces the remote file; the appending form, with true, is checked further
			// down.
			ftp.put("hello".getBytes(), docs + "/a.txt", false);
			File local = tmp.newFile("local.txt");
			Files.writeString(local.toPath(), "from a file");
			ftp.put(local.getPath(), docs + "/b.txt", false);
			ftp.put(new ByteArrayInputStream("streamed".getBytes()), docs + "/c.log", false);

			ftp.changeDir(docs);
			assertTrue(ftp.getWorkingDirectory().endsWith("/docs"));
			// Only plain files, so the listing holds the three uploads. It is sorted because the
			// server sets the order.
			String[] files = ftp.listDir(FtpBase.FILE_ONLY);
			Arrays.sort(files);
			assertArrayEquals(new String[] { "a.txt", "b.txt", "c.log" }, files);
			// DIR_ONLY applied to the root, which holds docs.
			assertTrue(Arrays.asList(ftp.listDir(FtpBase.DIR_ONLY, root + "/")).contains("docs"));
			assertTrue(Arrays.asList(ftp.listDir()).contains("c.log"));
			assertTrue(ftp.doesFileOrDirStartingWithExists("c."));
			assertFalse(ftp.doesFileOrDirStartingWithExists("z"));
			assertEquals("c.log", ftp.getFileOrDirStartingWith("c"));
			// One name starts with "b" and one with "a": b.txt and a.txt.
			assertEquals(2, ftp.getFileOrDirsStartingWith("b").length + ftp.getFileOrDirsStartingWith("a").length);
			try {
				// 9 is not a filter that listDir accepts, so the call throws.
				ftp.listDir(9, "");
				fail("an unknown filter was taken");
			} catch (Exception expected) {
			}

			// "hello" is 5 bytes.
			assertEquals(5, ftp.getFileSize("a.txt"));
			// Server and test share this machine's clock, so the upload time must lie within two
			// minutes of now.
			long age = System.currentTimeMillis() - ftp.getLastModificationTime("a.txt").getTime();
			assertTrue("modified " + age + " ms ago", Math.abs(age) < 120000);
			// appended by each kind of put
			ftp.put(" world".getBytes(), "a.txt", true);
			ftp.put(new ByteArrayInputStream("!".getBytes()), "a.txt", true);
			ftp.put(local.getPath(), "a.txt", true);
			// The three appends follow "hello" in call order: bytes, then stream, then file.
			assertEquals("hello world!from a file", new String(ftp.get("a.txt")));
			ftp.rename("b.txt", "d.txt");
			assertTrue(ftp.doesFileOrDirExists("d.txt"));
			assertEquals("from a file", new String(ftp.get("d.txt")));
			File back = new File(tmp.getRoot(), "back.txt");
			ftp.get(back.getPath(), docs + "/c.log");
			assertEquals("streamed", Files.readString(back.toPath()));
			ftp.delete(docs + "/d.txt");
			assertFalse(ftp.doesFileOrDirExists(docs + "/d.txt"));

			ftp.changeDirUp();
			// Going up from docs returns to the root, which reads "/" for FTP, where the root
			// prefix is empty.
			assertEquals(root.isEmpty() ? "/" : root, ftp.getWorkingDirectory());
			ftp.changeToRootDir();
			assertEquals("/", ftp.getWorkingDirectory());
		} finally {
			ftp.disconnect();
		}
	}
}
