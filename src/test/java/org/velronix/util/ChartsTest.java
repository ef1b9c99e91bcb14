/*
 * Renders charts from PlotGraphs as images, puts them into a PdfDoc, and opens DisplayTimeGraph
 * windows. It checks image sizes, the averaged value of a merged chart, the PDF page count, and
 * that a window with each title is visible. The windows need a display. closeWindows disposes
 * every frame after each test so that a window left from one test cannot satisfy shownFrame in the
 * next.
 */
package org.velronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.velronix.performance.LoadBasePlotTest;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;

import com.lowagie.text.Paragraph;

/**
 * Chart images, PDF documents and chart windows; the windows need a display (xvfb-run).
 */
public class ChartsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two time series of unequal length, paired by index with VALUES: three points and then two
	 * points.
	 */
	private static final List TIMES = List.of(new String[] { "10:00:00", "10:00:01", "10:00:02" }, new String[] { "10:00:00", "10:00:02" });
	private static final List VALUES = List.of(new double[] { 1, 3, 2 }, new double[] { 2, 2 });

	@After
	public void closeWindows() {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	/**
	 * Searches all frames of the JVM by title; returns null when no visible frame has that title.
	 */
	private static Frame shownFrame(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && title.equals(frame.getTitle())) {
				return frame;
			}
		}
		return null;
	}

	@Test
	public void lineAndTimeImagesInAPdf() throws Exception {
		FilePlotData fp = new FilePlotData("0\t1\t5\n1\t2\t6\n2\t4\t7\n", false);
		// Column 1 supplies x and columns 2 and 3 the two series. The size comes height first, 200
		// then 600, as the asserts show.
		BufferedImage line = PlotGraphs.createXYLineImage(fp, 1, new int[] { 2, 3 }, "Threads", "min", "n", new String[] { "a", "b" }, 200, 600);
		assertEquals(600, line.getWidth());
		assertEquals(200, line.getHeight());
		// Here the width, 800, comes before the height, 400, the opposite order from
		// createXYLineImage.
		BufferedImage time = PlotGraphs.createXYTimeImage(TIMES, VALUES, "Rate", "time", "tpm", new String[] { "v1", "v2" }, 800, 400,
				new SimpleDateFormat("HH:mm:ss"));
		assertEquals(800, time.getWidth());
		assertEquals(400, time.getHeight());
		// the averaging merge takes the mean of all values at one x
		JFreeChart merged = PlotGraphs.createXYLineChart(List.of(new double[] { 1 }, new double[] { 1 }, new double[] { 1 }),
				List.of(new double[] { 2 }, new double[] { 4 }, new double[] { 6 }), "t", "x", "y", "s", PlotOrientation.VERTICAL, 2);
		// Three one-point series at x=1 with y values 2, 4 and 6 merge into series 0 with y
		// (2+4+6)/3 = 4.
		assertEquals(4, merged.getXYPlot().getDataset().getYValue(0, 0), 0);

		File pdf = new File(tmp.getRoot(), "charts.pdf");
		PdfDoc doc = new PdfDoc(pdf);
		doc.setHeader("Run of today");
		doc.addSingleElement(new Paragraph("Two charts"));
		doc.addSingleElement(line);
		// The explicit page break gives two pages: the paragraph and line image on the first, the
		// time image on the second.
		doc.addNewPage();
		doc.addSingleElement(time);
		doc.closeDocument();
		assertEquals(2, LoadBasePlotTest.pages(pdf));
	}

	@Test
	public void demoWindowTimeWindowsAndJpegFile() throws Exception {
		// The demo main opens a window titled "Testing".
		DisplayTimeGraph.main(new String[0]);
		assertTrue(shownFrame("Testing") != null);

		// Tab-separated, with non-numeric cells allowed, so column 1 keeps its times as text for
		// the graph's HH:mm:ss format.
		FilePlotData fp = new FilePlotData("10:00:00\t1\n10:00:05\t4\n", "\t", true);
		new DisplayTimeGraph("From a file", "g", 1, new int[] { 2 }, "time", "v", new String[] { "v" }, new SimpleDateFormat("HH:mm:ss")).display(fp);
		assertTrue(shownFrame("From a file") != null);

		DisplayTimeGraph graph = new DisplayTimeGraph("From lists", "g", TIMES, VALUES, "time", "v", new String[] { "v1", "v2" },
				new SimpleDateFormat("HH:mm:ss"));
		graph.setTimeDisplayDateFormat(new SimpleDateFormat("mm:ss"));
		graph.display();
		assertTrue(shownFrame("From lists") != null);

		File jpeg = new File(tmp.getRoot(), "graph.jpg");
		// The JPEG written by plot is 1500 pixels wide, a width that does not follow the window.
		graph.plot(jpeg.getPath());
		assertEquals(1500, ImageIO.read(jpeg).getWidth());
	}
}
