/*
 * Builds two jars in a temporary folder, runs CompareJars on that folder, and checks the HTML
 * report it leaves in jarcomp_htmlresult under the working directory. The report must list the
 * analysed jars, name each class found in both jars with its size in each, list each jar's
 * classes, and leave out entries that are not classes.
 */
package org.velronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareJarsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments alternate between entry name and content, so the count must be even.
	 */
	private void jar(File dir, String name, String... entriesAndContents) throws Exception {
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, name)))) {
			for (int i = 0; i < entriesAndContents.length; i += 2) {
				out.putNextEntry(new JarEntry(entriesAndContents[i]));
				out.write(entriesAndContents[i + 1].getBytes());
			}
		}
	}

	@Test
	public void reportListsDuplicatesWithTheirSizesAndEachJar() throws Exception {
		File jars = tmp.newFolder("jars");
		jar(jars, "first.jar", "p/Shared.class", "0123456789", "p/OnlyFirst.class", "x", "readme.txt", "not a class");
		jar(jars, "second.jar", "p/Shared.class", "01234567890123456789", "p/OnlySecond.class", "y");
		// The folder sits in the working directory and may already hold reports from earlier runs.
		// Counting its files before and after finds the single report this run adds.
		File results = new File("jarcomp_htmlresult");
		File[] before = results.listFiles();

		CompareJars.main(new String[] { jars.getPath() });

		File[] after = results.listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
		File report = after[0];
		// The newest file by modification time is taken as this run's report.
		for (File file : after) {
			report = file.lastModified() > report.lastModified() ? file : report;
		}
		String html = Files.readString(report.toPath());
		assertTrue(html, html.contains("LIST OF ALL THE JAR FILES ANALYZED"));
		// p/Shared.class is 10 bytes in first.jar and 20 in second.jar; the two jars may be listed
		// in either order.
		assertTrue(html, html.matches("(?s).*p/Shared.class.*(first|second).jar : <font color=\"red\">(10|20)</font>, (first|second).jar : <font color=\"red\">(10|20)</font>.*"));
		assertTrue(html, html.contains("CLASS FILES FOUND IN JAR FILE: <font color=\"blue\">first.jar</font>"));
		assertTrue(html, html.contains("p/OnlySecond.class"));
		assertTrue(html, !html.contains("readme.txt"));
	}
}
