/*
 * Checks DataAccess, which hands out one value per next() call, either in order (starting over
 * after the last) or at random, from a classpath text file or an array. It also checks that empty
 * data, an unlisted access type and a missing file are each refused when the object is
 * constructed.
 */
package org.velronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sequentialRingAndRandomPicks() throws Exception {
		DataAccess users = new DataAccess("users.txt", DataAccess.SEQUENTIAL_ACCESS);
		// users.txt on the test classpath gives three names, so the fourth call wraps back to the
		// first.
		assertEquals(List.of("alice", "bob", "carol", "alice"), List.of(users.next(), users.next(), users.next(), users.next()));
		// Random picks have no order to check, only that each of the 20 comes from the array.
		DataAccess random = new DataAccess(new Object[] { "x", "y" }, DataAccess.RANDOM_ACCESS);
		for (int i = 0; i < 20; i++) {
			assertTrue(List.of("x", "y").contains(random.next()));
		}

		// a resource in a folder whose name has a space
		File folder = tmp.newFolder("with space");
		Files.writeString(new File(folder, "names.txt").toPath(), "dave\n");
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// With a null parent only this folder is searched, and its URL holds the space escaped as
		// %20.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { folder.toURI().toURL() }, null));
		try {
			assertEquals("dave", new DataAccess("names.txt", DataAccess.SEQUENTIAL_ACCESS).next());
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	public void rejectsEmptyDataUnknownTypeAndMissingFile() {
		// Paired with types by index: empty data with a valid type, then valid data with the
		// unlisted type 7.
		Object[][] bad = { new Object[0], { "x" } };
		int[] types = { DataAccess.SEQUENTIAL_ACCESS, 7 };
		for (int i = 0; i < bad.length; i++) {
			try {
				new DataAccess(bad[i], types[i]);
				fail("accepted case " + i);
			} catch (Exception expected) {
			}
		}
		try {
			new DataAccess("no-such-file.txt", DataAccess.SEQUENTIAL_ACCESS);
			fail("accepted a missing file");
		} catch (Exception expected) {
		}
	}
}
