/*
 * Parses each line returned for the named file as a long, sums the values and prints their mean.
 */
package org.velronix.util;

public class FindAverage {

	private String _fileName = null;
	public FindAverage(String fileName) {
		_fileName = fileName;
	}
	public void process() {
		try {
			String tmpStr = StringParseUtility.readFileAsString(_fileName);
			String[] lines = StringParseUtility.breakStringAsLines(tmpStr);
			long total = 0;
			long sum = 0;
			for (int i = 0; i < lines.length; i++) {
				// A line that isn't a long after trimming throws; the catch prints the exception
				// and no average is printed.
				sum += Long.parseLong(lines[i].trim());
				total++;
			}
			if(total != 0) {
				// The double cast keeps the fraction: a sum of 7 over 2 lines prints 3.5.
				double avg = ((double)sum/total);
				System.out.println("Average: " + avg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		String fileName = "/Users/jdoe/results/log/51_5.txt";
		FindAverage fvg = new FindAverage(fileName);
		fvg.process();
	}
}
