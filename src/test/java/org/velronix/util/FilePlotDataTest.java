/*
 * Checks FilePlotData, a table of numbers or strings read from a file or a string, with 1-based
 * columns and rows, where lines starting with '#' are skipped. table() writes rows after two
 * comment lines into a fresh temporary file and reads it back. The tests cover numeric and
 * non-numeric reading and three ways of combining two tables: addition with given columns left
 * alone, the load-generator merge that weights average times by their rates, and the simple
 * average.
 */
package org.velronix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePlotDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Columns TIME THRD TPM HPM ATT EPM SAT1 SPM1 FAT1 FPM1, as the load runner writes them. */
	private FilePlotData table(String... rows) throws Exception {
		File file = tmp.newFile();
		// Both header lines start with '#', so neither counts as a row.
		Files.writeString(file.toPath(), "## glossary\n#TIME\tTHRD\n" + String.join("\n", rows) + "\n");
		return new FilePlotData(file);
	}

	@Test
	public void readsColumnsAndRowsSkippingComments() throws Exception {
		// The comment between the data rows is skipped as well, leaving two rows of three columns.
		FilePlotData fp = table("0.0\t1\t10", "#late comment", "1.0\t2\t20");
		assertEquals(3, fp.getNumberOfColumns());
		assertEquals(2, fp.getNumberOfRows());
		assertArrayEquals(new double[] { 10, 20 }, fp.getNthColumn(3), 0);
		assertArrayEquals(new double[] { 1, 2, 20 }, fp.getNthRow(2), 0);
		// Asking past the last column gives null, not an exception.
		assertNull(fp.getNthColumn(4));
		// a short last row prints as it is
		table("0.0\t1\t10", "1.0\t2").printFileData();
		// the file is closed again
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			table("0.0\t1");
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void nonNumericColumnsAndRejectedNumbers() throws Exception {
		// Comma-separated, with non-numeric cells allowed, so "x" is read without error.
		FilePlotData fp = new FilePlotData("12:00:01,5\n12:00:02,x\n", ",", true);
		assertArrayEquals(new String[] { "12:00:01", "12:00:02" }, fp.getNonNumericNthColumn(1));
		// The cell "x", which is not a number, reads as 0.
		assertArrayEquals(new double[] { 5, 0 }, fp.getNonNumericNthColumnAsNumber(2), 0);
		// an empty cell keeps the cells after it in their columns
		FilePlotData gaps = new FilePlotData("a,,c\nd,e,f\n", ",", true);
		// The empty cell between the two commas still counts as column 2, which keeps "c" in
		// column 3.
		assertArrayEquals(new String[] { "c", "f" }, gaps.getNonNumericNthColumn(3));
		try {
			// In numeric mode a word in any cell throws NumberFormatException.
			new FilePlotData("1\tx\n", false);
			org.junit.Assert.fail("a word was read as a number");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void addMergeAndAverage() throws Exception {
		FilePlotData a = table("0\t1\t10\t20\t100\t0\t50\t10\t0\t0", "1\t2\t30\t60\t200\t1\t70\t30\t0\t0");
		FilePlotData b = table("0\t3\t30\t60\t300\t0\t90\t30\t9\t1");

		// Column 1 is the one passed to keep as it is. In column 2 the first rows add, 1+3 = 4,
		// and a's second row stays 2 because b has no second row.
		FilePlotData sum = a.add(b, new int[] { 1 });
		assertArrayEquals(new double[] { 0, 1 }, sum.getNthColumn(1), 0);
		assertArrayEquals(new double[] { 4, 2 }, sum.getNthColumn(2), 0);

		FilePlotData merged = a.addForLoadPlatform(b);
		assertArrayEquals(new double[] { 0, 1 }, merged.getNthColumn(1), 0);
		// TPM rates add, 10+30 = 40, and a's lone second row keeps its 30.
		assertArrayEquals(new double[] { 40, 30 }, merged.getNthColumn(3), 0);
		// ATT weighted by TPM: (100*10 + 300*30) / 40
		assertEquals(250, merged.getNthColumn(5)[0], 0);
		// SAT1 weighted by SPM1: (50*10 + 90*30) / 40
		assertEquals(80, merged.getNthColumn(7)[0], 0);
		// FAT1 weighted by FPM1, the first load generator had none
		assertEquals(9, merged.getNthColumn(9)[0], 0);
		// With no other table, the result equals a.
		assertEquals(a, a.addForLoadPlatform(null));

		FilePlotData avg = a.addSimpleAverage(b);
		// The first rows average, (1+3)/2 = 2, and a's second row keeps its 2.
		assertArrayEquals(new double[] { 2, 2 }, avg.getNthColumn(2), 0);
		try {
			// One column against ten, so the mismatched widths make add throw.
			a.add(table("1\t2"), new int[0]);
			org.junit.Assert.fail("tables of different widths were added");
		} catch (Exception expected) {
		}
	}
}
