package org.velronix.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library calls of LoadBase on saved data files, with the plots bundle of the test
 * resources.
 */
public class LoadBasePlotTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File data;

	@BeforeClass
	public static void bundle() throws Exception {
		System.setProperty("perf.env", "plots");
		data = new File(LoadBasePlotTest.class.getResource("/run.dat").toURI());
	}

	/** Pages of a PDF: one chart a page, five overall and four for each of two functionalities. */
	public static int pages(File pdf) throws Exception {
		Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1"));
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	@Test
	public void severalRunsOverlaidOrMergedInOnePdf() throws Exception {
		File overlaid = new File(tmp.getRoot(), "overlaid.pdf");
		LoadBase.plotData(new File[] { data, data }, new String[] { "v1", "v2" }, overlaid.getPath());
		assertEquals(13, pages(overlaid));
		// without the extension, .pdf is added
		LoadBase.mergeAndPlotData(new File[] { data, data }, new File(tmp.getRoot(), "merged").getPath());
		assertEquals(13, pages(new File(tmp.getRoot(), "merged.pdf")));
	}

	@Test
	public void chartImagesOfADataFile() throws Exception {
		new File(tmp.getRoot(), "img").mkdir();
		List<String> images = LoadBase.plotAndGetPlotHtmlTable(data.getPath(), tmp.getRoot().getPath(), "img", 400, 300, false, false);
		assertEquals(13, images.size());
		assertEquals("img" + File.separator + "threads.png", images.get(0));
		for (String image : images) {
			assertTrue(image, new File(tmp.getRoot(), image).length() > 0);
		}
	}
}
