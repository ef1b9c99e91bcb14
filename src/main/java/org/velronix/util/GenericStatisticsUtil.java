package org.velronix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.velronix.performance.PerformanceManager;

/**
 * Keeps a sorted private copy of the input. Min, max and percentiles are read by position from
 * that order. Mean, median and standard deviation are computed on first use and cached, with -1
 * meaning "not computed yet".
 */
public class GenericStatisticsUtil {

	private double[] _values = null;

	/**
	 * A negative field makes its getter compute again; count is set in every constructor.
	 */
	private double mean = -1;
	private double max = -1;
	private double min = -1;
	private double stdDev = -1;
	private double median = -1;
	private int count = -1;

	/**
	 * This constructor accepts array of double.
	 * 
	 * @param values
	 */
	public GenericStatisticsUtil(double[] values) {
		// Copies before sorting so the caller's array keeps its own order.
		count = values.length;
		_values = new double[values.length];
		System.arraycopy(values, 0, _values, 0, values.length);
		Arrays.sort(_values);
	}

	/**
	 * This constructor accepts array of String containing numbers.
	 * 
	 * @param values
	 */
	public GenericStatisticsUtil(String[] values) {
		count = values.length;
		_values = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			// A single entry that does not parse throws NumberFormatException and fails the whole
			// constructor, unlike the file constructor, which skips bad lines.
			_values[i] = Double.parseDouble(values[i].trim());
		}
		Arrays.sort(_values);
	}

	/**
	 * This constructor accepts name of the file containing lines of numbers.
	 * 
	 * @param filePath
	 */
	public GenericStatisticsUtil(String filePath) throws Exception {

		List list = new ArrayList();

		try (BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(filePath))))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				// A line that does not parse, including a blank line (parseDouble("") throws), is
				// reported and skipped, so count can be lower than the number of lines.
				try {
					Double dbl = new Double(Double.parseDouble(line.trim()));
					list.add(dbl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		double[] values = new double[list.size()];
		Iterator<Double> itr = list.iterator();
		for (int i = 0; i < values.length; i++) {
			values[i] = itr.next().doubleValue();
		}

		count = values.length;
		_values = new double[values.length];
		System.arraycopy(values, 0, _values, 0, values.length);
		Arrays.sort(_values);
	}

	/**
	 * This method processes array passed in constructor and calculates various stats stored in it as member variables.
	 */
	public void process() {
		// Calls toString() only to fill the caches; the returned string is discarded. With no
		// values, getMin() throws here.
		toString();
	}

	public static String[] getHeaders() {
		return expHeaders;
	}

	private static final String[] expHeaders = { "Count", "Min", "Max", "Average", "Median", "Standard Deviation", "90th Percentile" };

	public void printArray(String[] arr) {
		String res = "";
		for (int i = 0; i < arr.length; i++) {
			res = res + " :: " + arr[i];
		}
		System.out.println(res);
	}

	/**
	 * This method returns number of items or tests that were used to generate the stats.
	 * 
	 * @return
	 */
	public int getCount() {
		return count;
	}

	/**
	 * This method returns mean or average of the values passed in the constructor.
	 * 
	 * @return
	 */
	public double getMean() {
		if (mean >= 0) {
			return mean;
		}
		if (_values.length == 0) {
			return 0;
		}
		double total = 0;
		for (int i = 0; i < _values.length; i++) {
			total = total + _values[i];
		}
		mean = total / _values.length;
		return mean;
	}

	/**
	 * This method returns the maximum value of the values passed in the constructor.
	 * 
	 * @return
	 */
	public double getMax() {
		// Needs at least one value, because the largest value is the last element of the sorted
		// copy.
		return (_values[_values.length - 1]);
	}

	/**
	 * This method returns the minimum value of the values passed in the constructor.
	 * 
	 * @return
	 */
	public double getMin() {
		return (_values[0]);
	}

	/**
	 * This method returns median of the values passed in the constructor.
	 * 
	 * @return
	 */
	public double getMedian() {
		if (median >= 0) {
			return median;
		}

		median = getNthPercentile(50);
		return median;
	}

	/**
	 * This method calculates the Nth percentile
	 * 
	 * @param percentileNumber
	 * @return
	 */
	public double getNthPercentile(int percentileNumber) {
		double result = 0;

		// With one value and percentile 100, indNum would be 1 and index 1 would be read.
		// Returning the only value here covers every percentile.
		if (_values.length == 1) {
			return (_values[0]);
		}

		// Worked example: 10 values at 90 gives indNum 9.0, a whole number, so the result is the
		// average of _values[8] and _values[9]. 5 values at 50 gives 2.5, which truncates to index
		// 2.
		double indNum = (double) percentileNumber * _values.length / 100;

		int indexNum = (int) indNum;
		// Percentile 100 would read one past the end; it is the largest value.
		if (indexNum == _values.length) {
			return (_values[indexNum - 1]);
		}
		// indexNum > 0 keeps percentile 0 from reading _values[-1]; it returns _values[0] instead.
		if (indexNum == indNum && indexNum > 0) {
			result = (_values[indexNum - 1] + _values[indexNum]) / (double) 2;
		} else {
			result = (_values[indexNum]);
		}
		return result;
	}

	/**
	 * This method return stanard deviation of the values passed in constructor.
	 * 
	 * @return
	 */
	public double getStandardDeviation() {
		if (stdDev >= 0) {
			return stdDev;
		}
		if (_values.length == 0) {
			return 0;
		}
		// Goes through getMean(), so the mean cache is filled as a side effect.
		double mean = getMean();
		double total = 0;
		for (int i = 0; i < _values.length; i++) {
			total = total + ((_values[i] - mean) * (_values[i] - mean));
		}
		// Divides by n, not n - 1 (population form). For 2 and 4: mean 3, total 2, 2 / 2 = 1,
		// square root 1.
		stdDev = Math.sqrt(total / _values.length);
		return stdDev;
	}

	/**
	 * This method return a string containing information about minimum, median, maximum, average, standard deviation, 90th percentile and count.
	 */
	public String toString() {
		// Each getter fills its cache, which is why process() relies on this method.
		return "MIN: " + getMin() + ", " + "MAX: " + getMax() + ", " + "MEAN: " + PerformanceManager.truncateNumber(getMean(), 3) + ", " + "MEDIAN: " + getMedian() + ", "
				+ "90TH PERCENTILE: " + getNthPercentile(90) + ", " + "STANDARD DEVIATION: " + getStandardDeviation() + ", " + "COUNT: " + getCount() + "";
	}

	public static void main(String args[]) {
	}

}
