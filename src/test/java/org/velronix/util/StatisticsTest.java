/*
 * Tests GenericStatisticsUtil when it is built from a file path, a double array and a string
 * array, checking count, min, max, median, percentiles and the mean text in toString, and tests
 * FindAverage's printed output. File-based cases write their input through write into a JUnit
 * temporary folder.
 */
package org.velronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call makes a new file in the rule's folder, which is removed after the test, and
	 * returns its absolute path.
	 */
	private String write(String text) throws Exception {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), text);
		return file.getAbsolutePath();
	}

	@Test
	public void statisticsOfAFileOfNumbers() throws Exception {
		// a bad line is skipped
		GenericStatisticsUtil stats = new GenericStatisticsUtil(write("5\n1\n4\nx\n2\n3\n6\n7\n8\n9\n10.5\n"));
		// Eleven lines but ten values, because the line "x" is not counted.
		assertEquals(10, stats.getCount());
		assertEquals(1, stats.getMin(), 0);
		assertEquals(10.5, stats.getMax(), 0);
		// Sorted values run 1 to 9 then 10.5, so the middle pair 5 and 6 averages to 5.5, and the
		// sum 55.5 over 10 gives the mean 5.55.
		assertEquals(5.5, stats.getMedian(), 0);
		assertEquals(9.75, stats.getNthPercentile(90), 0);
		assertTrue(stats.toString(), stats.toString().contains("MEAN: 5.55,"));
		// the file is closed again
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			new GenericStatisticsUtil(write("1\n"));
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void meanIsCutNotRounded() throws Exception {
		GenericStatisticsUtil stats = new GenericStatisticsUtil(new double[] { 1, 1, 2 });
		assertTrue(stats.toString(), stats.toString().contains("MEAN: 1.333,"));
		// Two decimals are kept toward zero, so -2.789 becomes -2.78 and not -2.79.
		assertEquals(-2.78, org.velronix.performance.PerformanceManager.truncateNumber(-2.789), 0);
		assertEquals(0.29, org.velronix.performance.PerformanceManager.truncateNumber(0.29), 0);
	}

	@Test
	public void percentileEdges() {
		// The padded string still parses, and with one value every percentile is that value.
		GenericStatisticsUtil one = new GenericStatisticsUtil(new String[] { " 7 " });
		assertEquals(7, one.getNthPercentile(100), 0);
		// The input is descending, so percentiles 0, 50 and 100 still give the min, middle and
		// max.
		GenericStatisticsUtil five = new GenericStatisticsUtil(new double[] { 5, 4, 3, 2, 1 });
		assertEquals(1, five.getNthPercentile(0), 0);
		assertEquals(3, five.getNthPercentile(50), 0);
		assertEquals(5, five.getNthPercentile(100), 0);
		assertEquals(8, new GenericStatisticsUtil(new double[] { 8, 2 }).getNthPercentile(100), 0);
	}

	@Test
	public void findAveragePrintsTheAverageOfItsLines() throws Exception {
		// The original stream is restored in finally so a failure cannot leave System.out
		// captured.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			// CRLF endings and padding are accepted, and the average of 3 and 4 is 3.5.
			new FindAverage(write("3\r\n 4 \n")).process();
		} finally {
			System.setOut(out);
		}
		assertEquals("Average: 3.5", buf.toString().trim());
	}
}
