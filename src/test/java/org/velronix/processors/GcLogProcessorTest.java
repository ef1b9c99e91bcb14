/*
 * Runs GcLogProcessor on a four-record log while catching what it prints to standard out, then
 * checks the printed tables and the chart image it writes.
 */
package org.velronix.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GcLogProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tablesPrintedAndChartWrittenWhereTheCodeWritesIt() throws Exception {
		File log = tmp.newFile("gc.log");
		// The second record is split over two lines, yet its row appears in the table.
		Files.writeString(log.toPath(), "0.345: [GC 0.345: [DefNew: 4416K->512K(4928K), 0.0123450 secs] 4416K->1234K(15872K), 0.0124560 secs]\n"
				+ "1.500: [GC 1.500: [DefNew: 4928K->512K(4928K),\n 0.0100000 secs] 5650K->2000K(15872K), 0.0101000 secs]\n"
				+ "2.000: [Full GC 2.000: [Tenured: 8000K->3000K(10944K), 0.0500000 secs] 9000K->3000K(15872K), 0.0501230 secs]\n"
				+ "9.000: [Full GC 9.000: [Tenured: 9000K->2000K(10944K), 12.3400000 secs] 9500K->2000K(15872K), 12.3466000 secs]\n");
		// The processor writes the chart to a fixed absolute path outside the temporary folder;
		// deleting it first means the read below sees this run's file.
		File jpeg = new File("/Users/someuser/gclog.jpg");
		jpeg.getParentFile().mkdirs();
		jpeg.delete();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard out is swapped for a buffer and restored in finally, even when the constructor
		// throws.
		System.setOut(new PrintStream(printed));
		try {
			new GcLogProcessor(log.getPath());
		} finally {
			System.setOut(out);
		}
		String tables = printed.toString();
		// Each row holds time, heap before, after, total, freed and pause in ms; the first gives
		// 4416 - 1234 = 3182 and 0.0124560 s = 12.456 ms.
		assertTrue(tables, tables.contains("partStr: 0.345\t4416\t1234\t15872\t3182\t12.456\n1.5\t5650\t2000\t15872\t3650\t10.1\n2.0\t 9000"));
		// a pause of 10 s or more keeps all its digits
		assertTrue(tables, tables.contains("fullStr: 2.0\t 9000\t 3000\t 15872\t 6000\t 50.123\n9.0\t 9500\t 2000\t 15872\t 7500\t 12346.6\n"));
		assertTrue(tables, tables.contains("fpdStr: 0.345\t4416\t15872\n0.345\t1234\t15872\n"));
		assertEquals(500, ImageIO.read(jpeg).getWidth());
	}
}
