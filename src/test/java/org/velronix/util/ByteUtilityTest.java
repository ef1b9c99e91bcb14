/*
 * Tests byte-array search, replacement, key/value parsing and file writing and reading in
 * ByteUtility and StringParseUtility, using small literal buffers whose positions can be counted
 * by hand. The first test runs through searches, parsing, a file round trip, a count of open
 * descriptors and a resource lookup through the context class loader. The second test covers
 * replacements that are longer or shorter than the target, or that contain it.
 */
package org.velronix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ByteUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lets each case be written as strings. getBytes and new String use the platform charset,
	 * which the ASCII inputs here don't depend on.
	 */
	private static String replaceAll(String text, String target, String replacement) {
		return new String(ByteUtility.replaceAllBytesOccurence(text.getBytes(), target.getBytes(), replacement.getBytes()));
	}

	@Test
	public void searchReplaceParseAndFiles() throws Exception {
		byte[] text = "a=1\nb=22\na=3\n".getBytes();
		// "a=1\n" fills indexes 0 to 3, so "b=" starts at 4; "b=22\n" fills 4 to 8, which puts the
		// last "a=" at 9.
		assertEquals(4, ByteUtility.indexOfBytes(text, "b=".getBytes()));
		assertEquals(9, ByteUtility.lastIndexOfBytes(text, "a=".getBytes()));
		assertArrayEquals(new int[] { 0, 9 }, ByteUtility.findAllPositions(text, "a=".getBytes()));
		assertEquals("22", ByteUtility.parseStringValue(text, "b", "=", "\n", 0));
		// Only the key "b" is asked for, so the map holds just that one pair.
		Map map = ByteUtility.getParsedMap(text, "b".getBytes(), "=".getBytes(), "\n".getBytes(), 0);
		assertEquals(Map.of("b", "22"), map);
		// the last value without a line end, and a key that is not there
		byte[] unended = "a=1\nb=22".getBytes();
		assertEquals("22", ByteUtility.parseStringValue(unended, "b", "=", "\n", 0));
		assertEquals(Map.of("b", "22"), ByteUtility.getParsedMap(unended, "b".getBytes(), "=".getBytes(), "\n".getBytes(), 0));
		assertNull(ByteUtility.parseStringValue(unended, "c", "=", "\n", 0));
		// Collects the bytes between each "=" and the next "\n": "1", "22" and "3", so index 2 is
		// "3".
		List values = ByteUtility.parseAllValuesBetweenBoundaries(text, "=".getBytes(), "\n".getBytes());
		assertEquals("3", new String((byte[]) values.get(2)));
		assertEquals(3, StringParseUtility.parseAllStrings(new String(text), "=", "\n").length);
		assertEquals(0, StringParseUtility.parseAllStrings("no boundaries", "[", "]").length);

		// The "sub" folder does not exist yet, so writeBytesFile is expected to create it.
		String path = new File(tmp.getRoot(), "sub/out.bin").getPath();
		ByteUtility.writeBytesFile(path, text);
		assertArrayEquals(text, ByteUtility.readFile(path));
		assertEquals(new String(text), StringParseUtility.readFileAsString(path));

		// the files are closed again
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			ByteUtility.writeBytesFile(path, text);
			ByteUtility.readFile(new File(path));
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		// a resource in a folder whose name has a space
		File folder = tmp.newFolder("with space");
		ByteUtility.writeBytesFile(new File(folder, "res.txt").getPath(), text);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The null parent makes this folder the only place searched. Its URL carries the space
		// escaped as %20, yet readFile must still find res.txt through it.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { folder.toURI().toURL() }, null));
		try {
			assertArrayEquals(text, ByteUtility.readFile("res.txt"));
		} finally {
			// Restored in finally so a failed assert does not leave later tests running with this
			// loader.
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	/**
	 * The timeout ends the test if replacement rescans its own output without end, a risk when the
	 * replacement holds the target, as "\r\n" holds "\n".
	 */
	@Test(timeout = 10000)
	public void replacementLongerShorterOrHoldingTheTarget() {
		assertEquals("a\r\nb\r\n", replaceAll("a\nb\n", "\n", "\r\n"));
		assertEquals("x-y-z", replaceAll("x--y--z", "--", "-"));
		// "aabb" holds "ab" only at index 1; removing it joins "a" and "b" into a new "ab" that
		// stays, so the scan makes one pass.
		assertEquals("ab", replaceAll("aabb", "ab", ""));
		// The target is absent, so the input comes back unchanged.
		assertEquals("same", replaceAll("same", "q", "qq"));
		// Only the "a" at index 0 changes; the one at index 4 stays.
		assertEquals("X.b.a", new String(ByteUtility.replaceFirstBytesOccurence("a.b.a".getBytes(), "a".getBytes(), "X".getBytes())));
	}
}
