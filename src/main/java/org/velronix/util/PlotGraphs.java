package org.velronix.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This class plots the data using jfreechart package within java.
 */
public class PlotGraphs
{

	

	/**
	 * This is the default image size for overloads without explicit dimensions. Some overloads
	 * pass fixed sizes of their own instead.
	 */
	private static int _width = 500;

	private static int _height = 300;

	/**
	 * This format is shared by every caller in the JVM. Once set, it overrides the domain labels
	 * of every time image built afterwards, until removed. Concurrent callers see each other's
	 * setting.
	 */
	private static DateFormat _displayFormat = null; 
	
	/**
	 * Merge types are compared by value against the mergeType argument. Callers pass 1 for
	 * addition or 2 for averaging.
	 */
	private static final int MERGE_ADD = 1;

	private static final int MERGE_AVG = 2;
	
	/**
	 * This method can be used to set the date format to be used by the domain
	 * axis.
	 * 
	 * @param df
	 */
	public static void setDateFormatForTimeSeriesDisplay(DateFormat df)
	{
		// The format takes effect only in the createXYTimeImage methods. The createTimeChart
		// methods never read it.
		_displayFormat = df;
	}
	
	/**
	 * This method can be used to remove the date format to be used by the domain
	 * axis.
	 */
	public static void removeDateFormatForTimeSeriesDisplay()
	{
		// After removal, the DateAxis chooses its own label format again.
		_displayFormat = null;
	}
	
	/**
	 * This method will create a JFreeChart object given the domain values and
	 * corresponding values for range. The domain values will be used common for
	 * all the series.
	 * 
	 * @param xData
	 *            : domain value
	 * @param yDatas
	 *            : list of range values corresponding to each series
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(double[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, PlotOrientation orientation) throws Exception
	{
		JFreeChart result = null;

		String[] descs = null;
		int numOfYDatas = yDatas.size();

		// Caller descriptions are used only when there is exactly one per series. Any other count,
		// or null, falls back to "Series 1", "Series 2", and so on, in list order.
		if (seriesDescriptions != null
				&& seriesDescriptions.length == numOfYDatas)
			descs = seriesDescriptions;
		else
		{
			descs = new String[numOfYDatas];

			for (int i = 0; i < descs.length; i++)
				descs[i] = "Series " + (i+1);
		}

		XYSeries series[] = new XYSeries[numOfYDatas];

		// Series are created before any data is added, so the names keep list order even when the
		// data loop fails.
		for (int i = 0; i < series.length; i++)
			series[i] = new XYSeries(descs[i]);

		int cnt = 0;
		double temp[] = null;
		for (Iterator itr = yDatas.iterator(); itr.hasNext();)
		{
			// Each element of yDatas must be a double[]; anything else fails with a
			// ClassCastException here.
			temp = (double[]) itr.next();
			for (int i = 0; i < xData.length; i++)
			{
				// xData is shared by all series, so each y array must hold at least xData.length
				// values. A shorter array throws ArrayIndexOutOfBoundsException, and any surplus
				// is never plotted.
				series[cnt].add(xData[i], temp[i]);
			}
			cnt = cnt + 1;
		}

		XYSeriesCollection xyDataset = new XYSeriesCollection();

		// Series are added in list order, which also sets their legend order and default colours.
		for (int i = 0; i < series.length; i++)
			xyDataset.addSeries(series[i]);

		// The chart has a legend, tooltips and URLs enabled.
		result = ChartFactory.createXYLineChart(chartTitle, xLabel, yLabel, xyDataset,
				orientation, true, true, true);

		return result;
	} // end of method

	/**
	 * This method will create a time series JFreeChart object given the domain
	 * values and corresponding values for range. The domain values will be used
	 * common for all the series.
	 * 
	 * @param xData
	 *            : domain value
	 * @param yDatas
	 *            : list of range values corresponding to each series
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createTimeChart(RegularTimePeriod[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions) throws Exception
	{
		JFreeChart result = null;

		String[] descs = null;
		int numOfYDatas = yDatas.size();

		if (seriesDescriptions != null
				&& seriesDescriptions.length == numOfYDatas)
			descs = seriesDescriptions;
		else
		{
			descs = new String[numOfYDatas];

			for (int i = 0; i < descs.length; i++)
				descs[i] = "Series " + (i+1);
		}

		TimeSeries series[] = new TimeSeries[numOfYDatas];

		for (int i = 0; i < series.length; i++)
			series[i] = new TimeSeries(descs[i],Second.class);

		int cnt = 0;
		double temp[] = null;
		for (Iterator itr = yDatas.iterator(); itr.hasNext();)
		{
			temp = (double[]) itr.next();
			for (int i = 0; i < xData.length; i++)
			{
				// Every period in xData is added to every series. A y array shorter than xData
				// throws ArrayIndexOutOfBoundsException, and extra y values are ignored.
				series[cnt].add(xData[i], temp[i]);
			}
			cnt = cnt + 1;
		}

		TimeSeriesCollection xyDataset = new TimeSeriesCollection();

		for (int i = 0; i < series.length; i++)
			xyDataset.addSeries(series[i]);
		
		// This is set only on this overload. The list-based time charts leave the collection
		// setting at its default.
		xyDataset.setDomainIsPointsInTime(true);

		// The chart has a legend and tooltips, but no URLs.
		result = ChartFactory.createTimeSeriesChart(chartTitle, xLabel, yLabel,
				xyDataset, true, true, false);

		return result;
	} // end of method

	/**
	 * This method will create a time series JFreeChart object given the domain
	 * values and corresponding values for range. Each series has its own
	 * domain values.
	 * 
	 * @param xDatas
	 *            : list of domain values corresponding to each series
	 * @param yDatas
	 *            : list of range values corresponding to each series
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createTimeChart(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions) throws Exception
	{
		JFreeChart result = null;

		// The check is needed because the loop below pulls one x array for every y array. Unequal
		// list sizes would otherwise end in NoSuchElementException or leave series empty.
		if (xDatas.size() != yDatas.size())
			throw new Exception(
					"There should be matching y axis data for every x axis data and vice versa");

		String[] descs = null;
		int numOfYDatas = yDatas.size();

		if (seriesDescriptions != null
				&& seriesDescriptions.length == numOfYDatas)
			descs = seriesDescriptions;
		else
		{
			descs = new String[numOfYDatas];

			for (int i = 0; i < descs.length; i++)
				descs[i] = "Series " + (i+1);
		}

		TimeSeries series[] = new TimeSeries[numOfYDatas];

		for (int i = 0; i < series.length; i++)
			series[i] = new TimeSeries(descs[i]);

		int cnt = 0;
		double temp[] = null;
		RegularTimePeriod xtemp[] = null;
		// The loop is driven by the y iterator alone. This is correct only because the sizes were
		// checked equal above.
		for (Iterator itr = yDatas.iterator(), xitr = xDatas.iterator(); itr.hasNext();)
		{
			xtemp = (RegularTimePeriod[]) xitr.next();
			temp = (double[]) itr.next();
			// Point count follows the x array of this series. Its y array must be at least as
			// long, and series may differ in length from one another.
			for (int i = 0; i < xtemp.length; i++)
			{
				series[cnt].add(xtemp[i], temp[i]);
			}
			cnt = cnt + 1;
		}

		TimeSeriesCollection xyDataset = new TimeSeriesCollection();

		for (int i = 0; i < series.length; i++)
			xyDataset.addSeries(series[i]);

		result = ChartFactory.createTimeSeriesChart(chartTitle, xLabel, yLabel,
				xyDataset, true, true, false);

		return result;
	} // end of method
	
	/**
	 * This method will create a time series JFreeChart object given the domain
	 * values and corresponding values for range. Each series has its own
	 * domain values.
	 * 
	 * The format which will be used to parse the string objects into date
	 * object will be the one supplied as method parameter.
	 * 
	 * @param xDatas
	 *            : list of domain values corresponding to each series
	 * @param yDatas
	 *            : list of range values corresponding to each series
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param dateFormat
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createTimeChart(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, DateFormat dateFormat) throws Exception
	{
		JFreeChart result = null;

		if (xDatas.size() != yDatas.size()) {
			// The sizes are printed to standard output before the exception, so a mismatch can be
			// traced from the console.
			System.out.println("xDatas.size(): "+xDatas.size());
			System.out.println("yDatas.size(): "+yDatas.size());
			throw new Exception(
					"There should be matching y axis data for every x axis data and vice versa");
		}

		String[] descs = null;
		int numOfYDatas = yDatas.size();

		if (seriesDescriptions != null
				&& seriesDescriptions.length == numOfYDatas)
			descs = seriesDescriptions;
		else
		{
			descs = new String[numOfYDatas];

			for (int i = 0; i < descs.length; i++)
				descs[i] = "Series " + (i+1);
		}

		TimeSeries series[] = new TimeSeries[numOfYDatas];

		for (int i = 0; i < series.length; i++)
			series[i] = new TimeSeries(descs[i], Second.class);

		double temp[] = null;
		RegularTimePeriod xTemp[] = null;
		String xtmp1[] = null;
		
		int cnt = 0;
		Iterator itr = yDatas.iterator();  
		Iterator xitr = xDatas.iterator();
		for (; itr.hasNext();)
		{
			// Each element of xDatas must be a String[] of date text, paired by position with a
			// double[] in yDatas.
			xtmp1 = (String[]) xitr.next();
			
			xTemp = new RegularTimePeriod[xtmp1.length];
			for(int i=0;i<xTemp.length;i++) {
				// Strings are parsed without trimming, unlike the file-based overload. Leading or
				// trailing blanks, or any text the format cannot read, raise a ParseException and
				// abort the whole chart.
				Date dt = dateFormat.parse(xtmp1[i]);
				
				// Second drops the milliseconds and uses the default time zone. Two strings within
				// the same second therefore become the same period, and TimeSeries.add rejects a
				// duplicate period with a SeriesException.
				xTemp[i] = new Second(dt);
			}
			
			temp = (double[]) itr.next();
			for (int i = 0; i < xTemp.length; i++)
			{
				series[cnt].add(xTemp[i], temp[i]);
			}
			cnt = cnt + 1;
		}

		TimeSeriesCollection xyDataset = new TimeSeriesCollection();

		for (int i = 0; i < series.length; i++)
			xyDataset.addSeries(series[i]);

		result = ChartFactory.createTimeSeriesChart(chartTitle, xLabel, yLabel,
				xyDataset, true, true, false);

		return result;
	} // end of method
	

	/**
	 * This method will create a JFreeChart object given the domain values and
	 * corresponding values for range. Each series has its own domain values.
	 * 
	 * @param xDatas
	 *            : list of domain values corresponding to each series
	 * @param yDatas
	 *            : list of range values corresponding to each series
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, PlotOrientation orientation) throws Exception
	{
		JFreeChart result = null;

		if (xDatas.size() != yDatas.size()) {
			System.out.println("xDatas.size(): "+xDatas.size());
			System.out.println("yDatas.size(): "+yDatas.size());
			throw new Exception(
					"There should be matching y axis data for every x axis data and vice versa");
		}

		String[] descs = null;
		int numOfYDatas = yDatas.size();

		if (seriesDescriptions != null
				&& seriesDescriptions.length == numOfYDatas)
			descs = seriesDescriptions;
		else
		{
			descs = new String[numOfYDatas];

			for (int i = 0; i < descs.length; i++)
				descs[i] = "Series " + (i+1);
		}

		XYSeries series[] = new XYSeries[numOfYDatas];

		for (int i = 0; i < series.length; i++)
			series[i] = new XYSeries(descs[i]);

		int cnt = 0;
		double temp[] = null;
		double xtemp[] = null;
		for (Iterator itr = yDatas.iterator(), xitr = xDatas.iterator(); itr.hasNext();)
		{
			xtemp = (double[]) xitr.next();
			temp = (double[]) itr.next();
			for (int i = 0; i < xtemp.length; i++)
			{
				series[cnt].add(xtemp[i], temp[i]);
			}
			cnt = cnt + 1;
		}

		XYSeriesCollection xyDataset = new XYSeriesCollection();

		for (int i = 0; i < series.length; i++)
			xyDataset.addSeries(series[i]);

		result = ChartFactory.createXYLineChart(chartTitle, xLabel, yLabel, xyDataset,
				orientation, true, true, true);

		return result;
	} // end of method

	/**
	 * This method will create a JFreeChart object with a single series given
	 * the domain values and corresponding values for range. Range values that
	 * share the same domain value are merged according to the merge type.
	 *  
	 * @param xDatas
	 *            : list of domain values
	 * @param yDatas
	 *            : list of range values
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescription
	 * @param orientation
	 * @param mergeType
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String seriesDescription, PlotOrientation orientation, int mergeType) throws Exception
	{
		JFreeChart result = null;

		if (xDatas.size() != yDatas.size()) {
			System.out.println("xDatas.size(): "+xDatas.size());
			System.out.println("yDatas.size(): "+yDatas.size());
			throw new Exception(
					"There should be matching y axis data for every x axis data and vice versa");
		}

		String descs = null;
		int numOfYDatas = yDatas.size();

		// Only null falls back to the default name. An empty description is used as given.
		if (seriesDescription == null)
			descs = "Series";
		else
			descs = seriesDescription;

		XYSeries series = new XYSeries(descs);

		int cnt = 0;
		// The map collects one y per distinct x across all input arrays, so the result is a single
		// series whatever the list sizes.
		Map map = new HashMap();
		// How many values each x has had so far, for MERGE_AVG.
		Map counts = new HashMap();
		double temp[] = null;
		double xtemp[] = null;
		Double yvalue = null;
		for (Iterator itr = yDatas.iterator(), xitr = xDatas.iterator(); itr.hasNext();)
		{
			// Each x array is paired with the y array at the same list position. The y array must
			// be at least as long as the x array.
			xtemp = (double[]) xitr.next();
			temp = (double[]) itr.next();
			for (int i = 0; i < xtemp.length; i++)
			{
				// Duplicate x values are detected by the text of the double, not by numeric
				// comparison. 0.0 and -0.0 therefore stay separate entries, while every NaN shares
				// the single key "NaN".
				if(map.containsKey(""+xtemp[i])) {
					// Values are kept as strings and re-parsed on every merge. Double.toString and
					// parseDouble round-trip exactly, so no precision is lost between merges.
					yvalue = Double.parseDouble((String)map.get(""+xtemp[i]));
					
					// Each repeated x is folded into the running result. With MERGE_AVG, values 2,
					// 4 and 6 at one x give their mean 4. With MERGE_ADD they give 12. Any
					// other mergeType keeps the first value seen and ignores later ones.
					int count = ((Integer)counts.get(""+xtemp[i])).intValue();
					counts.put(""+xtemp[i], new Integer(count+1));
					if(mergeType == MERGE_AVG) {
						yvalue = (yvalue*count+temp[i])/(count+1);	
					} else if(mergeType == MERGE_ADD) {
						yvalue = yvalue+temp[i];	
					}
					map.put(""+xtemp[i],""+yvalue);
				} else {
					map.put(""+xtemp[i],""+temp[i]);
					counts.put(""+xtemp[i], new Integer(1));
				}
			}
			// The counter is not used for indexing, because all values go into the single series.
			cnt = cnt + 1;
		}

		// The copy orders the keys by their text before the points are added to the series.
		TreeMap tmap = new TreeMap(map);
		for(Iterator kitr=tmap.keySet().iterator();kitr.hasNext();) {
			double key = Double.parseDouble((String)kitr.next());
			// The lookup rebuilds the key text from the parsed double. This only finds the entry
			// because Double.toString of a parsed Double.toString result reproduces the same
			// string.
			double value = Double.parseDouble((String)tmap.get(""+key));
			series.add(key, value);
		}
		
		XYSeriesCollection xyDataset = new XYSeriesCollection();

		xyDataset.addSeries(series);
		
		result = ChartFactory.createXYLineChart(chartTitle, xLabel, yLabel, xyDataset,
				orientation, true, true, true);

		return result;
	} // end of method
	
	/**
	 * This method will create a JFreeChart object given the domain values and
	 * corresponding values for range. The domain values will be used common for
	 * all the series.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param xData
	 *            : domain value
	 * @param yDatas
	 *            : list of range values corresponding to each series
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(double[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions) throws Exception
	{
		// This overload delegates with a vertical orientation, the common case.
		return createXYLineChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, PlotOrientation.VERTICAL);
	} // end of method

	/**
	 * Use this method when you want to create JFreeChart using data from one
	 * file.
	 * 
	 * @param plotData
	 *            : data from the file
	 * @param xColumnNumber
	 *            : x-axis column number
	 * @param yColumnNumbers:
	 *            y-axis column numbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions,
			PlotOrientation orientation) throws Exception
	{
		JFreeChart result = null;

		double[] xData = plotData.getNthColumn(xColumnNumber);

		List yDatas = new ArrayList();

		// One series is built per requested column, in the order given. seriesDescriptions must
		// match that order and count to be used.
		for (int i = 0; i < yColumnNumbers.length; i++)
		{
			yDatas.add(plotData.getNthColumn(yColumnNumbers[i]));
		}

		result = createXYLineChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, orientation);

		return result;
	} // end of method

	/**
	 * Use this method when you want to create JFreeChart using data from 2
	 * files.
	 * 
	 * @param plotData1
	 *            : data 1 from the file
	 * @param plotData2
	 *            : data 2 from the file
	 * @param xColumnNumber
	 *            : x-axis column number
	 * @param yColumnNumber:
	 *            y-axis column number
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(FilePlotData plotData1,
			FilePlotData plotData2, int xColumnNumber, int yColumnNumber,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, PlotOrientation orientation)
			throws Exception
	{
		JFreeChart result = null;

		List xDatas = new ArrayList();
		List yDatas = new ArrayList();

		// Each file becomes one series with its own x values, so the two files may have different
		// row counts.
		xDatas.add(plotData1.getNthColumn(xColumnNumber));
		xDatas.add(plotData2.getNthColumn(xColumnNumber));

		yDatas.add(plotData1.getNthColumn(yColumnNumber));
		yDatas.add(plotData2.getNthColumn(yColumnNumber));

		result = createXYLineChart(xDatas, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, orientation);

		return result;
	} // end of method

	/**
	 * Use this method when you want to create JFreeChart using data from more
	 * than 2 files.
	 * 
	 * @param plotDatas
	 *            : data from the files
	 * @param xColumnNumber
	 *            : x-axis column number
	 * @param yColumnNumber:
	 *            y-axis column number
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(FilePlotData[] plotDatas,
			int xColumnNumber, int yColumnNumber, String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions,
			PlotOrientation orientation) throws Exception
	{
		JFreeChart result = null;

		// Each file contributes one series from the same x and y column numbers. Files may differ
		// in row count because every series keeps its own x values.
		double[][] xDatas = new double[plotDatas.length][];
		double[][] yDatas = new double[plotDatas.length][];

		for (int i = 0; i < plotDatas.length; i++)
			xDatas[i] = plotDatas[i].getNthColumn(xColumnNumber);

		for (int i = 0; i < plotDatas.length; i++)
			yDatas[i] = plotDatas[i].getNthColumn(yColumnNumber);

		List xData = new ArrayList();
		List yData = new ArrayList();

		for (int i = 0; i < plotDatas.length; i++)
		{
			xData.add(xDatas[i]);
			yData.add(yDatas[i]);
		}

		result = createXYLineChart(xData, yData, chartTitle, xLabel, yLabel,
				seriesDescriptions, orientation);

		return result;
	} // end of method

	/**
	 * Use this method when you want to create a time series JFreeChart using
	 * data from one file.
	 *  
	 * The format which will be used to parse the string objects into date
	 * object will be the one supplied as method parameter.
	 * 
	 * @param plotData
	 *            : data from the file
	 * @param xColumnNumber
	 *            : x-axis column number
	 * @param yColumnNumbers:
	 *            y-axis column numbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param dateFormat
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createTimeChart(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions, DateFormat dateFormat)
			throws Exception
	{
		JFreeChart result = null;

		// The x column is read as text so that it can be parsed as dates with the supplied format.
		String[] tmp = plotData.getNonNumericNthColumn(xColumnNumber);
		RegularTimePeriod[] xData = new RegularTimePeriod[tmp.length];
		
		for(int i=0;i<xData.length;i++) {
			// Each x cell is trimmed before parsing, so padded cells from the file are accepted.
			// An unparseable cell still aborts with a ParseException.
			Date dt = dateFormat.parse(tmp[i].trim());
			
			// Values are truncated to whole seconds. Rows falling in the same second collide as
			// duplicate periods when they are added to a series.
			xData[i] = new Second(dt);
		}
			

		List yDatas = new ArrayList();

		for (int i = 0; i < yColumnNumbers.length; i++)
		{
			yDatas.add(plotData.getNonNumericNthColumnAsNumber(yColumnNumbers[i]));
		}

		result = createTimeChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions);

		return result;
	} // end of method
	
	/**
	 * Use this method when you want to create JFreeChart using data from one
	 * file.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param plotData
	 *            : data from the file
	 * @param xColumnNumber
	 *            : x-axis column number
	 * @param yColumnNumbers:
	 *            y-axis column numbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static JFreeChart createXYLineChart(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions)
			throws Exception
	{
		// This overload delegates with a vertical orientation.
		return createXYLineChart(plotData,  xColumnNumber,  yColumnNumbers,  chartTitle,
				 xLabel,  yLabel,  seriesDescriptions, 
				 PlotOrientation.VERTICAL);
	} // end of method

	/**
	 * This method creates a bufferedImage given domain and range values
	 * 
	 * @param xData
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(double[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, PlotOrientation orientation) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, orientation);

		XYPlot plot = chart.getXYPlot();
		// The cast holds because ChartFactory.createXYLineChart builds a NumberAxis for the range.
		// Integer tick units place ticks only on whole numbers, even when the data is fractional.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(_width, _height);

		return result;
	} // end of method

	/**
	 * This method creates a time series based bufferedImage given domain and
	 * range values.
	 * 
	 * @param xData
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYTimeImage(RegularTimePeriod[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createTimeChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions);

		XYPlot plot = chart.getXYPlot();
		// Integer tick units apply to the range axis only. The domain of a time chart is a
		// DateAxis.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		// The override is applied after the chart is built and before rendering, so it affects
		// only the image produced here.
		if(_displayFormat != null) {
			// The cast holds because createTimeSeriesChart always builds a DateAxis for the
			// domain.
			DateAxis axis = (DateAxis) plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		
		result = chart.createBufferedImage(_width, _height);

		return result;
	} // end of method
	
	/**
	 * This method creates a bufferedImage given domain and range values
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param xData
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(double[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions) throws Exception
	{
		BufferedImage result = null;

		// This overload is equivalent to calling the orientation overload with a vertical
		// orientation.
		JFreeChart chart = createXYLineChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(_width, _height);

		return result;
	} // end of method

	/**
	 * Use this method to create bufferedImage using data from one file.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param plotData
	 * @param xColumnNumber
	 * @param yColumnNumbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions)
			throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(plotData, xColumnNumber, yColumnNumbers,
				chartTitle, xLabel, yLabel, seriesDescriptions, 
				PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(_width, _height);

		return result;
	} // end of method

	/**
	 * Use this method to create bufferedImage using data from one file.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param plotData
	 * @param xColumnNumber
	 * @param yColumnNumbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param imageHeight
	 * @param imageWidth
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions,
			int imageHeight, int imageWidth)
			throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(plotData, xColumnNumber, yColumnNumbers,
				chartTitle, xLabel, yLabel, seriesDescriptions, 
				PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method
	
	/**
	 * Use this method to create bufferedImage using data from more than two
	 * files.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param plotDatas
	 * @param xColumnNumber
	 * @param yColumnNumber
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(FilePlotData[] plotDatas,
			int xColumnNumber, int yColumnNumber, String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions)
			throws Exception
	{
		BufferedImage result = null;

		// All files share the x and y column numbers. Each file is drawn as its own line.
		JFreeChart chart = createXYLineChart(plotDatas, xColumnNumber, yColumnNumber,
				chartTitle, xLabel, yLabel, seriesDescriptions,
				PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(_width, _height);

		return result;
	} // end of method

	/**
	 * Use this method to create bufferedImage using data from more than two
	 * files.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param plotDatas
	 * @param xColumnNumber
	 * @param yColumnNumber
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(FilePlotData[] plotDatas,
			int xColumnNumber, int yColumnNumber, String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions,
			int imageWidth, int imageHeight) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(plotDatas, xColumnNumber, yColumnNumber,
				chartTitle, xLabel, yLabel, seriesDescriptions,
				PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		// The width comes first here, matching the createBufferedImage argument order.
		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method

	/**
	 * Use this method to create bufferedImage given domain and range list
	 * datas.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param xDatas
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(xDatas, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		// The size is fixed at 500 by 350 rather than taken from the defaults.
		result = chart.createBufferedImage(500, 350);

		return result;
	} // end of method
	

	/**
	 * Use this method to create bufferedImage given domain and range list
	 * datas.
	 * 
	 * The graph will be drawn vertically.
	 * 
	 * @param xDatas
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, int imageWidth, int imageHeight) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(xDatas, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, PlotOrientation.VERTICAL);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(imageWidth, imageHeight); 

		return result;
	} // end of method
	
	/**
	 * Use this method to create bufferedImage using data from one file.
	 * 
	 * @param plotData
	 * @param xColumnNumber
	 * @param yColumnNumber
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(FilePlotData plotData,
			int xColumnNumber, int yColumnNumber[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions,
			PlotOrientation orientation) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(plotData,xColumnNumber, yColumnNumber,
				chartTitle, xLabel, yLabel, seriesDescriptions, orientation);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		// The size is fixed at 500 by 300 rather than read from the default fields.
		result = chart.createBufferedImage(500, 300);

		return result;
	} // end of method
	
	/**
	 * Use this method when you want to create a time series bufferedImage
	 * using data from one file.
	 * 
	 * @param plotData
	 * @param xColumnNumber
	 * @param yColumnNumbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param dateFormat
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYTimeImage(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions, DateFormat dateFormat)
			throws Exception
	{
		BufferedImage result = null;
		
		// The parse format comes from the argument, while the label format comes from the static
		// field. The two can differ.
		JFreeChart chart = createTimeChart(plotData, xColumnNumber, yColumnNumbers,
				chartTitle, xLabel, yLabel, seriesDescriptions, dateFormat);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		if(_displayFormat != null) {
			DateAxis axis = (DateAxis) plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		
		// This overload renders at a fixed 1500 by 900, independent of the default width and
		// height.
		result = chart.createBufferedImage(1500, 900);

		return result;
	} // end of method
	
	/**
	 * Use this method when you want to create a time series bufferedImage
	 * using data from one file.
	 * 
	 * @param plotData
	 * @param xColumnNumber
	 * @param yColumnNumbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param dateFormat
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYTimeImage(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions, DateFormat dateFormat,
			 int imageWidth, int imageHeight)
			throws Exception
	{
		BufferedImage result = null;
		
		// This overload is the same as the fixed-size variant except that the caller chooses the
		// dimensions.
		JFreeChart chart = createTimeChart(plotData, xColumnNumber, yColumnNumbers,
				chartTitle, xLabel, yLabel, seriesDescriptions, dateFormat);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		if(_displayFormat != null) {
			DateAxis axis = (DateAxis) plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		
		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method
	
	/**
	 * Use this method when you want to create a time series bufferedImage
	 * given domain and range list datas.
	 * 
	 * @param xDatas
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYTimeImage(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, int imageWidth, int imageHeight) throws Exception
	{
		BufferedImage result = null;
		
		// The x values must already be RegularTimePeriod arrays, one per y array.
		JFreeChart chart = createTimeChart(xDatas, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		if(_displayFormat != null) {
			DateAxis axis = (DateAxis) plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		
		// The dimensions come from the caller rather than from the static defaults.
		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method
	
	/**
	 * Use this method when you want to create a time series bufferedImage
	 * given domain values as strings parsed with the supplied date format and
	 * range list datas.
	 * 
	 * @param xDatas
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param imageWidth
	 * @param imageHeight
	 * @param dateFormat
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYTimeImage(List xDatas, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, int imageWidth, int imageHeight, DateFormat dateFormat) throws Exception
	{
		BufferedImage result = null;
		
		// The date format parses the x strings. The static display format, if set, only changes
		// how the axis labels are printed.
		JFreeChart chart = createTimeChart(xDatas, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, dateFormat);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		if(_displayFormat != null) {
			DateAxis axis = (DateAxis) plot.getDomainAxis();
			axis.setDateFormatOverride(_displayFormat);
		}
		
		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method
	
	
	
	/**
	 * Use this method when you want to create bufferedImage using data from one
	 * file.
	 * 
	 * @param plotData
	 * @param xColumnNumber
	 * @param yColumnNumbers
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(FilePlotData plotData,
			int xColumnNumber, int yColumnNumbers[], String chartTitle,
			String xLabel, String yLabel, String[] seriesDescriptions,
			PlotOrientation orientation, int imageWidth, int imageHeight) throws Exception
	{
		BufferedImage result = null;

		JFreeChart chart = createXYLineChart(plotData, xColumnNumber, yColumnNumbers,
				chartTitle, xLabel, yLabel, seriesDescriptions, orientation);

		// This overload is the only file-based image overload that takes both an orientation and
		// an explicit size.
		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method
	
	/**
	 * This method creates a bufferedImage given domain and range values
	 * 
	 * @param xData
	 * @param yDatas
	 * @param chartTitle
	 * @param xLabel
	 * @param yLabel
	 * @param seriesDescriptions
	 * @param orientation
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage createXYLineImage(double[] xData, List yDatas,
			String chartTitle, String xLabel, String yLabel,
			String[] seriesDescriptions, PlotOrientation orientation, int imageWidth, int imageHeight) throws Exception
	{
		BufferedImage result = null;

		// This overload is the same as the seven-argument variant except for the caller-chosen
		// size.
		JFreeChart chart = createXYLineChart(xData, yDatas, chartTitle, xLabel, yLabel,
				seriesDescriptions, orientation);

		XYPlot plot = chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(rangeAxis.createIntegerTickUnits());

		result = chart.createBufferedImage(imageWidth, imageHeight);

		return result;
	} // end of method
	

	/**
	 * JPEG has no alpha channel, and the charts are drawn into images that have one: the image is
	 * copied onto a white RGB image before it is written, at the highest quality.
	 */
	public static void writeBufferedImageAsJPEG(OutputStream out, BufferedImage image) throws Exception
	{
		BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = rgbImage.createGraphics();
		graphics.drawImage(image, 0, 0, Color.WHITE, null);
		graphics.dispose();
		ChartUtilities.writeBufferedImageAsJPEG(out, 1.0f, rgbImage);
	}
} // end of class
