/*
 * Calls LoadBase's static plotting methods directly on run.dat from the test resources, then
 * checks the page counts of the PDFs and the sizes of the PNG charts they write. The perf.env
 * property is set once before the tests, so LoadBase picks the plots bundle. Each test writes into
 * its own temporary folder.
 */
package org.velronix.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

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
		// Counts each /Type /Page entry in the raw PDF bytes; the [^s] skips /Pages. ISO-8859-1
		// maps each byte to one character, so binary streams cannot break the decoding.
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
		// Two runs still give 13 pages, 5 overall plus 4 for each of two functionalities, so both
		// runs share each chart.
		assertEquals(13, pages(overlaid));
		// without the extension, .pdf is added
		LoadBase.mergeAndPlotData(new File[] { data, data }, new File(tmp.getRoot(), "merged").getPath());
		assertEquals(13, pages(new File(tmp.getRoot(), "merged.pdf")));
	}

	@Test
	public void chartImagesOfADataFileAtTheAskedSize() throws Exception {
		new File(tmp.getRoot(), "img").mkdir();
		List<String> images = LoadBase.plotAndGetPlotHtmlTable(data.getPath(), tmp.getRoot().getPath(), "img", 800, 400, true, false);
		assertEquals(13, images.size());
		// Names are relative to the base folder: the subfolder, then the chart name and a date and
		// time stamp of eight and six digits.
		assertTrue(images.get(0), images.get(0).matches("img\\Q" + File.separator + "\\Ethreads\\d{8}_\\d{6}\\.png"));
		for (String image : images) {
			assertTrue(image, image.endsWith(".png") && !image.contains(".jpg"));
			BufferedImage png = ImageIO.read(new File(tmp.getRoot(), image));
			assertEquals(image, 800, png.getWidth());
			assertEquals(image, 400, png.getHeight());
		}
		// a size that is not positive gives 500 by 300
		images = LoadBase.plotAndGetPlotHtmlTable(data.getPath(), tmp.getRoot().getPath(), null, 0, -1, false, true);
		assertEquals(13, images.size());
		// With no subfolder the returned names open as they stand, without the base folder in
		// front.
		BufferedImage png = ImageIO.read(new File(images.get(12)));
		assertEquals(500, png.getWidth());
		assertEquals(300, png.getHeight());
	}
}
