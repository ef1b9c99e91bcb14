package org.velronix.util;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.List;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

/**<b>DisplayTimeGraph</b>: Class provides the user with a simple way to display various graphs which plot data points versus time. 
 */
public class DisplayTimeGraph extends ApplicationFrame
{
	/**Constructor: Constructs a DisplayTimeGraph with the given window name
	 * @param title given window name
	 */
	public DisplayTimeGraph(String title)
	{
		super(title);
	}
	/**Constructor: Constructs a DisplayTimeGraph with the given parameters
	 * @param title title of the application window
	 * @param graphTitle title of the graph
	 * @param xLabel label for the x axis
	 * @param yLabel label for the y axis
	 * @param desc array of description of attributes. Please see PlotGraphs.createTimeChart
	 * @throws Exception in case anything goes wrong
	 */
	public DisplayTimeGraph(String title, String graphTitle, int xData, int[] yDatas, String xLabel, String yLabel, String[] desc, DateFormat dateFormat) throws Exception
	{
		super(title);
		_graphTitle = graphTitle;
		// The int x index and the y array are used only by display(FilePlotData). The list based
		// methods ignore them.
		_xData = xData;
		_yData = yDatas;
		_xLabel = xLabel;
		_yLabel = yLabel;
		_desc = desc;
		_parseDateFormat = dateFormat;
	}

	/**Constructor: Constructs a DisplayTimeGraph with the given parameters
	 * @param title title of the application window
	 * @param graphTitle title of the graph
	 * @param xLabel label for the x axis
	 * @param yLabel label for the y axis
	 * @param desc array of description of attributes. Please see PlotGraphs.createTimeChart
	 * @throws Exception in case anything goes wrong
	 */
	public DisplayTimeGraph(String title, String graphTitle, List xDatas, List yDatas, String xLabel, String yLabel, String[] desc, DateFormat dateFormat) throws Exception
	{
		super(title);
		_graphTitle = graphTitle;
		// These lists are used by display() and plot(). display(FilePlotData) ignores them.
		_xDatas = xDatas;
		_yDatas = yDatas;
		_xLabel = xLabel;
		_yLabel = yLabel;
		_desc = desc;
		_parseDateFormat = dateFormat;
	}

	/**Constructor: Constructs a DisplayTimeGraph with the given parameters
	 * @param title title of the application window
	 * @param graphTitle title of the graph
	 * @param xLabel label for the x axis
	 * @param yLabel label for the y axis
	 * @param desc array of description of attributes. Please see PlotGraphs.createTimeChart
	 * @throws Exception in case anything goes wrong
	 */
	public DisplayTimeGraph(String title, String graphTitle, int xData, int[] yDatas, String xLabel, String yLabel, String[] desc, int width, int height, DateFormat dateFormat) throws Exception
	{
		super(title);
		// This is the only constructor that overrides the default 1500 x 900 size.
		_width = width;
		_height = height;
		_graphTitle = graphTitle;
		_xData = xData;
		_yData = yDatas;
		_xLabel = xLabel;
		_yLabel = yLabel;
		_desc = desc;
		_parseDateFormat = dateFormat;
	}

	/**Method is used to set the DateFormat to be used to display the time values in the graph. By default the PlotGraphs.createTimeChart() date format will be used.
	 * @param df the DateFormat to be applied
	 */
	public void setTimeDisplayDateFormat(DateFormat df)
	{
		_displayFormat = df;
	}
	
	/**Method plots the given file data, and displays them in a graph.
	 * @param fp the FilePlotData with which the graph is to be plotted
	 * @throws Exception in case anything goes wrong
	 */
	public void display(FilePlotData fp) throws Exception
	{
		JFreeChart chart = PlotGraphs.createTimeChart( fp, _xData, _yData, _graphTitle, _xLabel, _yLabel, _desc, _parseDateFormat);
		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep range axis labels on whole numbers.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		if( _displayFormat != null )
		{
			// This cast assumes createTimeChart builds a date domain axis. It is reached only when
			// a display format was set.
			DateAxis axis = (DateAxis)plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		// The second argument turns off the off-screen buffer.
		ChartPanel chartPanel = new ChartPanel(chart, false);
		chartPanel.setPreferredSize(new java.awt.Dimension(_width, _height));
		// This enables zooming on the domain axis only. The fill flag passed here is then
		// overridden by the next line.
		chartPanel.setMouseZoomable(true, false);
		chartPanel.setFillZoomRectangle(true);
		setContentPane(chartPanel);
		// pack sizes the frame from the preferred size set above, so it must follow
		// setContentPane. Centering must follow pack, because it uses the frame's final size.
		this.pack();
		RefineryUtilities.centerFrameOnScreen(this);
		this.setVisible(true);
	}
	
	/**Method plots the string x and y data lists passed through the constructor and displays them in a graph. <b>NOTE</b>: The classes x, y string arrays passed in the constructor are ignored here.
	 * @throws Exception in case anything goes wrong
	 */
	public void display() throws Exception
	{
		JFreeChart chart = PlotGraphs.createTimeChart( _xDatas, _yDatas, _graphTitle, _xLabel, _yLabel, _desc, _parseDateFormat);
		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		if( _displayFormat != null )
		{
			DateAxis axis = (DateAxis)plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		ChartPanel chartPanel = new ChartPanel(chart, false);
		chartPanel.setPreferredSize(new java.awt.Dimension(_width, _height));
		chartPanel.setMouseZoomable(true, false);
		chartPanel.setFillZoomRectangle(true);
		setContentPane(chartPanel);
		this.pack();
		RefineryUtilities.centerFrameOnScreen(this);
		this.setVisible(true);
	}
	
	/**Method plots the string x and y data lists passed through the constructor and writes it to the given JPG file. <b>NOTE</b>: The classes x, y string arrays passed in the constructor are ignored here.
	 * @throws Exception in case anything goes wrong
	 */
	public void plot(String fileName) throws Exception
	{
		JFreeChart chart = PlotGraphs.createTimeChart( _xDatas, _yDatas, _graphTitle, _xLabel, _yLabel, _desc, _parseDateFormat);
		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		if( _displayFormat != null )
		{
			DateAxis axis = (DateAxis)plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		BufferedImage img = chart.createBufferedImage(_width, _height);
		// Passing false for append overwrites any existing file.
		try (OutputStream ost = new BufferedOutputStream( new FileOutputStream( new File(fileName), false )))
		{
			PlotGraphs.writeBufferedImageAsJPEG( ost, img );
		}
	}
	
	/**Method displays a sample histogram of two gaussian data series.
	 */
	public void demo()
	{
		IntervalXYDataset dataset = createDataset();
		// The arguments are: no axis labels, a legend, no tooltips and no URLs.
		JFreeChart chart = ChartFactory.createHistogram(
				"Histogram Demo",
				null,
				null,
				dataset,
				PlotOrientation.VERTICAL,
				true,
				false,
				false
		);
		XYPlot plot = chart.getXYPlot();
		// Partial transparency lets the overlapping bars of the two series show through each
		// other.
		plot.setForegroundAlpha(0.75f);
		ChartPanel chartPanel = new ChartPanel(chart, false);
		chartPanel.setPreferredSize(new java.awt.Dimension(_width, _height));
		chartPanel.setMouseZoomable(true, false);
		chartPanel.setFillZoomRectangle(true);
		setContentPane(chartPanel);
		this.pack();
		RefineryUtilities.centerFrameOnScreen(this);
		this.setVisible(true);
	}
	private static IntervalXYDataset createDataset()
	{
		HistogramDataset dataset = new HistogramDataset();
		// Each series has 1000 samples in 20 bins. H1 centres near 3.0 and H0 near 0.0, so the two
		// peaks sit about three standard deviations apart.
		dataset.addSeries("H1", gaussianData(1000, 3.0), 20);
		dataset.addSeries("H0", gaussianData(1000, 0.0), 20);
		return dataset;

	}

	private static double[] gaussianData(int size, double shift)
	{
		double[] d = new double[size];
		for (int i = 0; i < d.length; i++) {
			// nextGaussian has mean 0 and standard deviation 1, so the shift moves the mean
			// without changing the spread.
			d[i] = random.nextGaussian() + shift;
		}
		return d;
	}

	public static void main(String args[])
	{
		DisplayTimeGraph dg = new DisplayTimeGraph ("Testing");
		dg.demo();
	}

	/**
	 * This default size applies to windows, images and the demo unless the 10-argument constructor
	 * sets another.
	 */
	private int _width = 1500;
	private int _height = 900;
	
	private String _graphTitle = null;
	private int _xData = -1;
	private int[] _yData = null;
	private String _xLabel = null;
	private String _yLabel = null;
	private String[] _desc = null;
	private DateFormat _displayFormat = null;
	
	private List _xDatas = null;
	private List _yDatas = null;
	
	private DateFormat _parseDateFormat = null;
	
	private static Random random = new Random();
}
