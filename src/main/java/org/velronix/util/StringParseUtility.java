package org.velronix.util;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * String helpers over the byte helpers of ByteUtility: file text, lines, pieces between
 * boundaries and joined listings.
 */
public class StringParseUtility {

	/**
	 * The path of the classpath resource of this name; else the name itself when such a file
	 * exists; else an exception.
	 */
	public static String getFullPathToFile(String fileName) throws Exception {
		URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
		if (url != null) {
			return new File(url.toURI()).getPath();
		}
		if (!new File(fileName).exists()) {
			throw new Exception("Could not find file or directory named \"" + fileName + "\" in the classpath");
		}
		return fileName;
	}

	/**
	 * The whole text of the file, line separators included.
	 */
	public static String readFileAsString(String fileName) throws Exception {
		return ByteUtility.convertBytesToString(ByteUtility.readFile(fileName));
	}

	/**
	 * The lines without their terminators; a final line separator adds no empty line.
	 */
	public static String[] breakStringAsLines(String text) {
		return text.lines().toArray(String[]::new);
	}

	/**
	 * Every piece of text strictly between begin and the next end, in order.
	 */
	public static String[] parseAllStrings(String text, String begin, String end) {
		List values = ByteUtility.parseAllValuesBetweenBoundaries(text.getBytes(), begin.getBytes(), end.getBytes());
		String[] result = new String[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ByteUtility.convertBytesToString((byte[]) values.get(i));
		}
		return result;
	}

	public static String convertStringArrayToString(String[] values, String separator) {
		return String.join(separator, values);
	}
}
