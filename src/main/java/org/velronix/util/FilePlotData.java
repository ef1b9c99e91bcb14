/*
 * Loads delimited text, from a file or from a string, into columns and returns them by 1-based
 * column or row number, as doubles or, in non-numeric mode, as strings. Each constructor calls
 * getColumnsFromDataFile, which splits lines with splitCells and turns each column into a double[]
 * or String[], and then copies those arrays into _dataMatrix or _dataMatrixAsString, indexed
 * [column][row]. The add methods merge two objects with the same column count into a new object
 * built by the private no-argument constructor: they fill its _columnHolder with element-wise
 * sums, averages or weighted averages, then copy that list into _dataMatrix the same way. The
 * getters and printers read the matrices, not _columnHolder.
 */
package org.velronix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class FilePlotData {

	/**
	 * Set from the cell count of the first non-comment line.
	 */
	private int _numOfColumns = -1;
	/**
	 * Length of column 0. Column 0 receives a cell from every non-comment line that has at least
	 * one cell, so it is the longest column and its length equals the number of data lines; other
	 * columns can be shorter.
	 */
	private int _numOfRows = -1;
	/**
	 * Per-column arrays in file order, double[] in numeric mode and String[] in non-numeric mode;
	 * the matrices hold copies of these arrays.
	 */
	private List _columnHolder = null;
	private File _file = null;
	private String _delimiter = "\t";
	/**
	 * Indexed [column][row]; stays null when the object is built in non-numeric mode.
	 */
	private double[][] _dataMatrix = null;
	/**
	 * Filled only in non-numeric mode, holding each cell as read, without trimming.
	 */
	private String[][] _dataMatrixAsString = null;
	/**
	 * Package-private; chooses which matrix printFileData reads.
	 */
	boolean _isNonNumeric = false;

	private String _description = null;

	/**
	 * Numeric parse with a caller-chosen delimiter, and _isNonNumeric keeps its default false. A
	 * cell that isn't a number makes parsing throw, so the constructor fails instead of building a
	 * partial object.
	 */
	public FilePlotData(File file, String delimiter) throws Exception {
		_file = file;
		_delimiter = delimiter;
		_columnHolder = getColumnsFromDataFile(_file, _delimiter,false);
		_numOfColumns = _columnHolder.size();
		_dataMatrix = new double[_numOfColumns][];
		Iterator itr = _columnHolder.iterator();
		for (int i = 0; i < _numOfColumns; i++) {
			double[] tempList = (double[])itr.next();
			_dataMatrix[i] = new double[tempList.length];
			for (int j = 0; j < tempList.length; j++) {
				_dataMatrix[i][j] = tempList[j];
			}
		}
		// Column 0 is the longest column, so its length is the row count; e.g. the lines "1\t2"
		// and "3" give columns [1,3] and [2], and 2 rows.
		_numOfRows = _dataMatrix[0].length;
	}

	/**
	 * Acts like the two-argument file constructor when isNonNumeric is false; when it is true,
	 * cells are kept as strings and only _dataMatrixAsString is filled.
	 */
	public FilePlotData(File file, String delimiter, boolean isNonNumeric) throws Exception {
		_file = file;
		_delimiter = delimiter;
		_isNonNumeric = isNonNumeric;
		_columnHolder = getColumnsFromDataFile(_file, _delimiter,isNonNumeric);
		_numOfColumns = _columnHolder.size();
		if (isNonNumeric == false) {
			_dataMatrix = new double[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				double[] tempList = (double[])itr.next();
				_dataMatrix[i] = new double[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrix[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrix[0].length;
		} else {
			_dataMatrixAsString = new String[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				String[] tempList = (String[])itr.next();
				_dataMatrixAsString[i] = new String[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrixAsString[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrixAsString[0].length;
		}
	}

	/**
	 * data holds the text itself, not a path; it is read line by line through a StringReader.
	 */
	public FilePlotData(String data, String delimiter, boolean isNonNumeric) throws Exception {
		_delimiter = delimiter;
		_columnHolder = getColumnsFromDataFile(data, _delimiter,isNonNumeric);
		_numOfColumns = _columnHolder.size();
		_isNonNumeric = isNonNumeric;
		if (isNonNumeric == false) {
			_dataMatrix = new double[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				double[] tempList = (double[])itr.next();
				_dataMatrix[i] = new double[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrix[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrix[0].length;
		} else {
			_dataMatrixAsString = new String[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				String[] tempList = (String[])itr.next();
				_dataMatrixAsString[i] = new String[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrixAsString[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrixAsString[0].length;
		}
	}

	/**
	 * Parses tab-delimited text held in data.
	 */
	public FilePlotData(String data, boolean isNonNumeric) throws Exception {
		_delimiter = "\t";
		_columnHolder = getColumnsFromDataFile(data, _delimiter,isNonNumeric);
		_isNonNumeric = isNonNumeric;
		_numOfColumns = _columnHolder.size();
		if (isNonNumeric == false) {
			_dataMatrix = new double[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				double[] tempList = (double[])itr.next();
				_dataMatrix[i] = new double[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrix[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrix[0].length;
		} else {
			_dataMatrixAsString = new String[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				String[] tempList = (String[])itr.next();
				_dataMatrixAsString[i] = new String[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrixAsString[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrixAsString[0].length;
		}
	}
	/**
	 * Parses a tab-delimited file, numeric or non-numeric according to the flag.
	 */
	public FilePlotData(File file, boolean isNonNumeric) throws Exception {
		_file = file;
		_delimiter = "\t";
		_columnHolder = getColumnsFromDataFile(_file, _delimiter,isNonNumeric);
		_isNonNumeric = isNonNumeric;
		_numOfColumns = _columnHolder.size();
		if (isNonNumeric == false) {
			_dataMatrix = new double[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				double[] tempList = (double[])itr.next();
				_dataMatrix[i] = new double[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrix[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrix[0].length;
		} else {
			_dataMatrixAsString = new String[_numOfColumns][];
			Iterator itr = _columnHolder.iterator();
			for (int i = 0; i < _numOfColumns; i++) {
				String[] tempList = (String[])itr.next();
				_dataMatrixAsString[i] = new String[tempList.length];
				for (int j = 0; j < tempList.length; j++) {
					_dataMatrixAsString[i][j] = tempList[j];
				}
			}
			_numOfRows = _dataMatrixAsString[0].length;
		}
	}

	/**
	 * Parses a tab-delimited numeric file.
	 */
	public FilePlotData(File file) throws Exception {
		_file = file;
		_delimiter = "\t";
		_columnHolder = getColumnsFromDataFile(_file, _delimiter,false);
		_numOfColumns = _columnHolder.size();
		_dataMatrix = new double[_numOfColumns][];
		Iterator itr = _columnHolder.iterator();
		for (int i = 0; i < _numOfColumns; i++) {
			double[] tempList = (double[])itr.next();
			_dataMatrix[i] = new double[tempList.length];
			for (int j = 0; j < tempList.length; j++) {
				_dataMatrix[i][j] = tempList[j];
			}
		}
		_numOfRows = _dataMatrix[0].length;
	}

	/**
	 * Empty object for the add methods. They set _numOfColumns and _numOfRows themselves, add one
	 * array per column to the new list, then build _dataMatrix from that list.
	 */
	private FilePlotData() {
		_numOfColumns = 0;
		_numOfRows = 0;
		_dataMatrix = null;
		_columnHolder = (new ArrayList());
	}

	/**
	 * Returns one array per column, in the order of the first data line's cells, or null when
	 * there is no non-comment line or every one is blank. Try-with-resources closes the reader
	 * even when parsing throws.
	 */
	private static List getColumnsFromDataFile(File file, String delimiter, boolean isNonNumeric) throws Exception {
		List result = null;
		try (Reader reader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(reader)) {
			String line = null;
			boolean foundResult = false;
			List[] resultHolder = null;
			int numOfTokens = -1;
			int numOfRows = 0;
			boolean foundColumn = false;
			while ((line = bufferedReader.readLine()) != null) {
				// Only a '#' in the first character marks a comment; an indented '#' line is read
				// as data.
				if (!line.startsWith("#")) {
					if (foundColumn) {
						// An empty cell between delimiters stays in its column; empty cells at the
						// end of a line, such as after a closing tab, are dropped.
						String[] cells = splitCells(line, delimiter);
						for (int cnt = 0; cnt < cells.length; cnt++) {
							resultHolder[cnt].add(cells[cnt]);
						}
						numOfRows++;
					} else {
						String[] cells = splitCells(line, delimiter);
						// This line sets the column count. Later lines with fewer cells leave
						// their missing columns shorter; a line with more cells makes the method
						// throw.
						numOfTokens = cells.length;
						resultHolder = new List[numOfTokens];
						for (int i = 0; i < resultHolder.length; i++) {
							resultHolder[i] = new ArrayList();
						}
						for (int cnt = 0; cnt < cells.length; cnt++) {
							resultHolder[cnt].add(cells[cnt]);
						}
						foundColumn = true;
						if (numOfTokens > 0) {
							foundResult = true;
							numOfRows++;
						}
					}
				}
			}
			// Columns are converted only after every line has been read, so one bad number
			// anywhere fails the whole load.
			if (foundResult == true) {
				result = new ArrayList();
				if (isNonNumeric == true) {
					for (int i = 0; i < numOfTokens; i++) {
						result.add(convertListToArray(resultHolder[i]));
					}
				} else {
					for (int i = 0; i < numOfTokens; i++) {
						result.add(convertListToDoubleArray(resultHolder[i]));
					}
				}
			}
		} catch (Exception e) {
			// Any read or parse error, including a non-number cell in numeric mode, is printed and
			// thrown on to the constructor.
			e.printStackTrace();
			throw e;
		}
		return result;
	}
	public void setDescritpion(String desc) {
		_description = desc;
	}
	public String getDescritpion() {
		return _description;
	}
	/**
	 * Uses the same parsing rules as the file version, applied to the text in data.
	 */
	private static List getColumnsFromDataFile(String data, String delimiter,boolean isNonNumeric) throws Exception {
		List result = null;
		try {
			Reader reader = new StringReader(data);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = null;
			boolean foundResult = false;
			List[] resultHolder = null;
			int numOfTokens = -1;
			int numOfRows = 0;
			boolean foundColumn = false;
			while ((line = bufferedReader.readLine()) != null) {
				if (!line.startsWith("#")) {
					if (foundColumn) {
						String[] cells = splitCells(line, delimiter);
						for (int cnt = 0; cnt < cells.length; cnt++) {
							resultHolder[cnt].add(cells[cnt]);
						}
						numOfRows++;
					} else {
						String[] cells = splitCells(line, delimiter);
						numOfTokens = cells.length;
						resultHolder = new List[numOfTokens];
						for (int i = 0; i < resultHolder.length; i++) {
							resultHolder[i] = new ArrayList();
						}
						for (int cnt = 0; cnt < cells.length; cnt++) {
							resultHolder[cnt].add(cells[cnt]);
						}
						foundColumn = true;
						if (numOfTokens > 0) {
							foundResult = true;
							numOfRows++;
						}
					}
				}
			}
			if (foundResult == true) {
				result = new ArrayList();
				if (isNonNumeric == true) {
					for (int i = 0; i < numOfTokens; i++) {
						result.add(convertListToArray(resultHolder[i]));
					}
				} else {
					for (int i = 0; i < numOfTokens; i++) {
						result.add(convertListToDoubleArray(resultHolder[i]));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * The cells of a line; a blank line has none.
	 */
	private static String[] splitCells(String line, String delimiter) {
		// Pattern.quote makes the delimiter match literally, so "|" or "." splits where it appears
		// instead of acting as a regex; e.g. "1|2|" with "|" gives ["1","2"].
		return line.length() == 0 ? new String[0] : line.split(Pattern.quote(delimiter));
	}

	/**
	 * Parses every cell with Double.parseDouble; an empty or non-numeric cell throws
	 * NumberFormatException, which reaches the caller.
	 */
	private static double[] convertListToDoubleArray(List list) throws Exception {
		double[] result = null;
		try {
			int size = list.size();
			result = new double[size];
			Iterator itr = list.iterator();
			int cnt = 0;
			while (itr.hasNext()) {
				result[cnt] = Double.parseDouble((String)itr.next());
				cnt++;
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Copies the cells into an array in list order, unchanged.
	 */
	private static String[] convertListToArray(List list) throws Exception {
		String[] result = null;
		try {
			int size = list.size();
			result = new String[size];
			Iterator itr = list.iterator();
			int cnt = 0;
			while (itr.hasNext()) {
				result[cnt] = (String)itr.next();
				cnt++;
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * number is 1-based. Returns the stored column array itself, so writing into it changes this
	 * object; for an out-of-range number the exception is printed and null is returned.
	 */
	public double[] getNthColumn(int number) throws Exception {
		double[] result = null;
		try {
			result = _dataMatrix[number - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * String counterpart of getNthColumn, reading _dataMatrixAsString; returns null for an
	 * out-of-range number.
	 */
	public String[] getNonNumericNthColumn(int number) throws Exception {
		String[] result = null;
		try {
			result = _dataMatrixAsString[number - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses a non-numeric column into a new double array. If a cell fails to parse, the exception
	 * is printed and the array comes back with that cell and every later one left at 0.0.
	 */
	public double[] getNonNumericNthColumnAsNumber(int number) throws Exception {
		double[] result = null;
		try {
			String[] tmp = _dataMatrixAsString[number - 1];
			result = new double[tmp.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = Double.parseDouble(tmp[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gathers entry number-1 from each column into a new array. A column shorter than the row
	 * number stops the loop: the exception is printed, and that entry and every later one stay
	 * 0.0.
	 */
	public double[] getNthRow(int number) throws Exception {
		double[] result = null;
		try {
			result = new double[_numOfColumns];
			for (int i = 0; i < result.length; i++) {
				result[i] = _dataMatrix[i][number - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works like getNthRow over the string matrix; entries after a short column stay null.
	 */
	public String[] getNonNumericNthRow(int number) throws Exception {
		String[] result = null;
		try {
			result = new String[_numOfColumns];
			for (int i = 0; i < result.length; i++) {
				result[i] = _dataMatrixAsString[i][number - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses one row of the string matrix; a short column or an unparsable cell stops the loop, as
	 * in getNthRow.
	 */
	public double[] getNonNumericNthRowAsNumber(int number) throws Exception {
		double[] result = null;
		try {
			result = new double[_numOfColumns];
			for (int i = 0; i < result.length; i++) {
				result[i] = Double.parseDouble(_dataMatrixAsString[i][number - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Prints one value per line in Java's double format, so 2 prints as 2.0.
	 */
	public void printNthColumn(int number) throws Exception {
		double[] temp = getNthColumn(number);
		for (int i = 0; i < temp.length; i++) {
			System.out.println(temp[i]);
		}
	}

	/**
	 * Prints the values on one line, each followed by the delimiter, the last one included.
	 */
	public void printNthRow(int number) throws Exception {
		double[] temp = getNthRow(number);
		for (int i = 0; i < temp.length; i++) {
			System.out.print(temp[i] + _delimiter);
		}
		System.out.println("");
	}

	public int getNumberOfRows() {
		return _numOfRows;
	}

	/**
	 * Merges fp into a new object. Columns whose 1-based numbers are in notToBeAdded are copied
	 * whole from whichever object has more rows (this on a tie); every other column is summed
	 * element-wise. E.g. with this at 3 rows, fp at 5 rows and notToBeAdded {1}, column 1 comes
	 * from fp and the result has 5 rows.
	 */
	public FilePlotData add(FilePlotData fp,int[] notToBeAdded) throws Exception {
		FilePlotData result = null;
		if (_numOfColumns != fp._numOfColumns) {
			throw new Exception("Cant add two FilePlotData if their number of columns are different");
		}
		List colList = new ArrayList();
		for(int i = 0; i < notToBeAdded.length; i++) {
			// Column numbers are kept as strings so that contains can match them against ""+(i+1)
			// below; only numbers above the column count are rejected.
			colList.add(""+notToBeAdded[i]);
			if(notToBeAdded[i] > _numOfColumns) {
				throw new Exception("No such column " + notToBeAdded[i] + " present in FilePlotData object");
			}
			
		}
		result = new FilePlotData();
		result._numOfColumns = _numOfColumns;
		int numRows = -1;
		int maxDataHolder = -1;
		if (_numOfRows >= fp._numOfRows) {
			numRows = _numOfRows;
			maxDataHolder = 1;
		} else {
			numRows = fp._numOfRows;
			maxDataHolder = 2;
		}
		for (int i = 0; i < _numOfColumns; i++) {
			if(colList.contains(""+(i+1))) {
				if (maxDataHolder == 1) {
					result._columnHolder.add(this.getNthColumn(i + 1));
				} else {
					result._columnHolder.add(fp.getNthColumn(i + 1));
				}
				
			}
			else {
				result._columnHolder.add(addDoubleArrays(this.getNthColumn(i + 1), fp.getNthColumn(i + 1)));
			}
		}
		result._numOfRows = numRows;
		// Copies each array, so the result's matrix shares no arrays with this or fp, even for
		// columns taken whole.
		result._dataMatrix = new double[result._numOfColumns][];
		Iterator itr = result._columnHolder.iterator();
		for (int i = 0; i < result._numOfColumns; i++) {
			double[] tempList = (double[])itr.next();
			result._dataMatrix[i] = new double[tempList.length];
			for (int j = 0; j < tempList.length; j++) {
				result._dataMatrix[i][j] = tempList[j];
			}
		}
		return result;
	}

	/**
	 * Merges with a fixed column layout (0-based indexes). Column 0 is taken whole from the object
	 * with more rows, columns 1 to 3 are summed, and column 4 is averaged, weighted by column 2 of
	 * each input. From index 6 on, even indexes are averaged, weighted by the next column, while
	 * odd ones are summed. A null fp returns this object itself, not a copy.
	 */
	public FilePlotData addForLoadPlatform(FilePlotData fp) throws Exception {
		if(fp == null) {
			return this;
		}
		FilePlotData result = null;
		if (_numOfColumns != fp._numOfColumns) {
			throw new Exception("Cant add two FilePlotData if their number of columns are different");
		}
		List colList = new ArrayList();
		result = new FilePlotData();
		result._numOfColumns = _numOfColumns;
		int numRows = -1;
		int maxDataHolder = -1;
		if (_numOfRows >= fp._numOfRows) {
			numRows = _numOfRows;
			maxDataHolder = 1;
		} else {
			numRows = fp._numOfRows;
			maxDataHolder = 2;
		}
		for (int i = 0; i < _numOfColumns; i++) {
			if(i == 0) {
				if (maxDataHolder == 1) {
					result._columnHolder.add(this.getNthColumn(i + 1));
				} else {
					result._columnHolder.add(fp.getNthColumn(i + 1));
				}
			}
			else
			if( (i==1) || (i==2) || (i==3) ) {
				result._columnHolder.add(addDoubleArrays(this.getNthColumn(i + 1), fp.getNthColumn(i + 1)));
			}
			else
			if(i==4) { // weighted by the column two places before
				result._columnHolder.add(addAndAvgDoubleArraysForLoadPlatform(this.getNthColumn(i + 1), fp.getNthColumn(i + 1),this.getNthColumn(i + 1-2),fp.getNthColumn(i + 1-2)));
			}
			else
			// column index 6, 10, 14, 18 ... weighted by the following column
			if( (i-6)%4==0  ) {
				result._columnHolder.add(addAndAvgDoubleArraysForLoadPlatform(this.getNthColumn(i + 1), fp.getNthColumn(i + 1),this.getNthColumn(i + 1+1),fp.getNthColumn(i + 1+1)));
			}
			else
			if( (i-6)%4==2  ) {
				result._columnHolder.add(addAndAvgDoubleArraysForLoadPlatform(this.getNthColumn(i + 1), fp.getNthColumn(i + 1),this.getNthColumn(i + 1+1),fp.getNthColumn(i + 1+1)));
			}
			else {
				// Index 5 lands here because Java's % keeps the sign: (5-6)%4 is -1.
				result._columnHolder.add(addDoubleArrays(this.getNthColumn(i + 1), fp.getNthColumn(i + 1)));
			}
			
		}
		result._numOfRows = numRows;
		result._dataMatrix = new double[result._numOfColumns][];
		Iterator itr = result._columnHolder.iterator();
		for (int i = 0; i < result._numOfColumns; i++) {
			double[] tempList = (double[])itr.next();
			result._dataMatrix[i] = new double[tempList.length];
			for (int j = 0; j < tempList.length; j++) {
				result._dataMatrix[i][j] = tempList[j];
			}
		}
		return result;
	}
	
	/**
	 * Element-wise mean of each column pair; e.g. [2,4,6] and [4,8] give [3,6,6], because past the
	 * shorter column the longer one's values are copied, not halved. A null fp returns this
	 * object.
	 */
	public FilePlotData addSimpleAverage(FilePlotData fp) throws Exception {
		if(fp == null) {
			return this;
		}
		FilePlotData result = null;
		if (_numOfColumns != fp._numOfColumns) {
			throw new Exception("Cant add two FilePlotData if their number of columns are different");
		}
		List colList = new ArrayList();
		result = new FilePlotData();
		result._numOfColumns = _numOfColumns;
		int numRows = -1;
		int maxDataHolder = -1;
		if (_numOfRows >= fp._numOfRows) {
			numRows = _numOfRows;
			maxDataHolder = 1;
		} else {
			numRows = fp._numOfRows;
			maxDataHolder = 2;
		}
		for (int i = 0; i < _numOfColumns; i++) {
			result._columnHolder.add(addAndAverageDoubleArrays(this.getNthColumn(i + 1), fp.getNthColumn(i + 1)));
		}
		result._numOfRows = numRows;
		result._dataMatrix = new double[result._numOfColumns][];
		Iterator itr = result._columnHolder.iterator();
		for (int i = 0; i < result._numOfColumns; i++) {
			double[] tempList = (double[])itr.next();
			result._dataMatrix[i] = new double[tempList.length];
			for (int j = 0; j < tempList.length; j++) {
				result._dataMatrix[i][j] = tempList[j];
			}
		}
		return result;
	}

	/**
	 * Sums up to the shorter length and copies the rest from the longer array; e.g. [1,2,3] and
	 * [10,20] give [11,22,3]. With equal lengths, first counts as the longer.
	 */
	private static double[] addDoubleArrays(double[] first, double[] second) {
		int maxLength = -1;
		int minLength = -1;
		int biggerArray = -1;
		if (first.length >= second.length) {
			maxLength = first.length;
			minLength = second.length;
			biggerArray = 1;
		} else {
			maxLength = second.length;
			minLength = first.length;
			biggerArray = 2;
		}
		double[] result = new double[maxLength];
		if (biggerArray == 1) {
			for (int i = 0; i < minLength; i++) {
				result[i] = (first[i] + second[i]);
			}
			for (int i = minLength; i < maxLength; i++) {
				result[i] = first[i];
			}
		} else {
			for (int i = 0; i < minLength; i++) {
				result[i] = (first[i] + second[i]);
			}
			for (int i = minLength; i < maxLength; i++) {
				result[i] = second[i];
			}
		}
		return result;
	}
	
	/**
	 * Same shape as addDoubleArrays, but each overlapping sum is halved.
	 */
	private static double[] addAndAverageDoubleArrays(double[] first, double[] second) {
		int maxLength = -1;
		int minLength = -1;
		int biggerArray = -1;
		if (first.length >= second.length) {
			maxLength = first.length;
			minLength = second.length;
			biggerArray = 1;
		} else {
			maxLength = second.length;
			minLength = first.length;
			biggerArray = 2;
		}
		double[] result = new double[maxLength];
		if (biggerArray == 1) {
			for (int i = 0; i < minLength; i++) {
				result[i] = (first[i] + second[i])/2.0;
			}
			for (int i = minLength; i < maxLength; i++) {
				result[i] = first[i];
			}
		} else {
			for (int i = 0; i < minLength; i++) {
				result[i] = (first[i] + second[i])/2.0;
			}
			for (int i = minLength; i < maxLength; i++) {
				result[i] = second[i];
			}
		}
		return result;
	}
	
	/**
	 * Computes (first*firstTot + second*secondTot)/(firstTot+secondTot) over the overlap; e.g. 10
	 * weighted 2 and 20 weighted 6 give 140/8 = 17.5. A weight sum of zero gives 0.0 instead of
	 * dividing. Past the overlap, the longer value array's entries are copied unweighted. The
	 * weight arrays must be at least as long as the shorter value array.
	 */
	private static double[] addAndAvgDoubleArraysForLoadPlatform(double[] first, double[] second,double[] firstTot,double[] secondTot) {
		int maxLength = -1;
		int minLength = -1;
		int biggerArray = -1;
		if (first.length >= second.length) {
			maxLength = first.length;
			minLength = second.length;
			biggerArray = 1;
		} else {
			maxLength = second.length;
			minLength = first.length;
			biggerArray = 2;
		}
		double[] result = new double[maxLength];
		if (biggerArray == 1) {
			for (int i = 0; i < minLength; i++) {
				double tmp = firstTot[i] + secondTot[i];
				if(tmp == 0) {
					result[i] = 0.0;
				}
				else {
					result[i] = (first[i]*firstTot[i] + secondTot[i] * second[i])/tmp;
				}
			}
			for (int i = minLength; i < maxLength; i++) {
				result[i] = first[i];
			}
		} else {
			for (int i = 0; i < minLength; i++) {
				double tmp = firstTot[i] + secondTot[i];
				if(tmp == 0) {
					result[i] = 0.0;
				}
				else {
					result[i] = (first[i]*firstTot[i] + secondTot[i] * second[i])/tmp;
				}
			}
			for (int i = minLength; i < maxLength; i++) {
				result[i] = second[i];
			}
		}
		return result;
	}

	public int getNumberOfColumns() {
		return _numOfColumns;
	}

	/**
	 * Prints rows as lines, each cell followed by the delimiter; numeric cells go through
	 * ""+double, so 1 appears as 1.0.
	 */
	public void printFileData() {
		int cnt = 0;
		for (int j = 0; j < _numOfRows; j++) {
			if (_isNonNumeric == true) {
				for (int i = 0; i < _numOfColumns; i++) {
					// A shorter column has no cell in this row.
					System.out.print((j < _dataMatrixAsString[i].length ? _dataMatrixAsString[i][j] : "") + _delimiter);
				}
			} else {
				for (int i = 0; i < _numOfColumns; i++) {
					System.out.print((j < _dataMatrix[i].length ? "" + _dataMatrix[i][j] : "") + _delimiter);
				}
			}
			System.out.println("");
		}
	}
}
