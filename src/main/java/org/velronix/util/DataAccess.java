package org.velronix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**<b>DataAccess</b>: Class provides a simple way to read data from a source. Data can be read in random or sequentially. Data can be in the form of a file, or an array of object.
 */
public class DataAccess
{
	/**Constructor: Constructs the DataAccess class with the given array or objects and the type of data access to be used.
	 * @param objs array of object from which data access is to be provided
	 * @param dataAccessType type of access to be provided while accessing the objs. Possible values are <b>DataAccess.SEQUENTIAL_ACCESS</b> or <b>DataAccess.RANDOM_ACCESS</b>
	 * @throws Exception if objs points to null, length of objs is less than 1, or type of accessType is not DataAccess.SEQUENTIAL_ACCESS or DataAccess.RANDOM_ACCESS
	 */
	public DataAccess(Object[] objs, int dataAccessType) throws Exception
	{
		// The null check has to come before objs.length is read, or a null array would fail with a
		// NullPointerException instead of this message.
		if( objs == null ) throw new Exception("Data array can not be null");
		_objs = objs;
		_length = objs.length;
		if( _length < 1 ) throw new Exception("Data array has no elements");
		// Only 0 and 1 are accepted, so next() can treat every value other than SEQUENTIAL_ACCESS
		// as random access.
		if( dataAccessType != RANDOM_ACCESS && dataAccessType != SEQUENTIAL_ACCESS ) throw new Exception("Unknown data access type value "+dataAccessType+". Only values allowed are DataAccess.RANDOM_ACCESS or "+RANDOM_ACCESS+" and DataAccess.SEQUENTIAL_ACCESS or "+SEQUENTIAL_ACCESS);
		_accessType = dataAccessType;
	}

	/**Constructor: Constructs the DataAccess class with the data present in the given file and the type of data access to be used.
	 * @param fileName the name of the file from where data is to be accessed
	 * @param dataAccessType type of access to be provided while accessing the data. Possible values are <b>DataAccess.SEQUENTIAL_ACCESS</b> or <b>DataAccess.RANDOM_ACCESS</b>
	 * @throws Exception if the file has no lines, or type of accessType is not DataAccess.SEQUENTIAL_ACCESS or DataAccess.RANDOM_ACCESS or if no file is found with the given name
	 */
	public DataAccess(String fileName, int dataAccessType) throws Exception
	{
		String[] objs = null;
		try
		{
			objs = DataAccess.readStringLinesFromFile(DataAccess.getFullPathToFile(fileName));
		}
		catch(Exception e)
		{
			// Any failure is rethrown wrapped with the original as its cause: a missing resource,
			// a missing file, or a file with no lines.
			throw new Exception(e);
		}
		_objs = objs;
		_length = objs.length;
		// readStringLinesFromFile already throws on a file with no lines, so this repeats that
		// guard.
		if( _length < 1 ) throw new Exception("Data array has no elements");
		if( dataAccessType != RANDOM_ACCESS && dataAccessType != SEQUENTIAL_ACCESS ) throw new Exception("Unknown data access type value "+dataAccessType+". Only values allowed are DataAccess.RANDOM_ACCESS or "+RANDOM_ACCESS+" and DataAccess.SEQUENTIAL_ACCESS or "+SEQUENTIAL_ACCESS);
		_accessType = dataAccessType;
	}
	
	/**Method provides access to new data from the initialised list of objects
	 * @return the next object on the data ring formed by the list of object previously passed
	 */
	public Object next()
	{
		if( _accessType == SEQUENTIAL_ACCESS )
		{
			synchronized(_syncString)
			{
				// The modulo wraps the counter round the ring. With 3 objects, successive calls
				// return indexes 0, 1, 2, 0, 1 and so on. The lock is static, so sequential calls
				// on every instance queue on the same lock and share no counter updates. The counter
				// stays on the ring, so it never overflows.
				_currentSequence = _currentSequence % _length;
				return _objs[_currentSequence++];
			}
		}
		// A new generator is seeded on each call from the clock plus a 10 digit number. Every
		// generated character is an ASCII digit, so parseLong succeeds, and 10 digits stay far
		// below Long.MAX_VALUE.
		Random rand = new Random(System.currentTimeMillis()+Long.parseLong(DataAccess.getRandomNumberAsString(10)));
        // This gives an index from 0 to _length - 1, and both constructors ensure _length is at
        // least 1.
        int randomIndex = rand.nextInt(_length);
		return _objs[randomIndex];
	}
	
	/**Method gets a new number of a given length
	 * @param length number of digit to add to the string
	 * @return the newly generated number
	 */
	public static String getRandomNumberAsString(int length)
	{
		String result = null;
		String str = new String();
		int rand = 0;
		for( int i= 0; i<length; i++ )
		{
			// A digit 0 to 9 modulo 3 picks a branch. 0, 3, 6 and 9 give branch 0 (4 in 10), 1, 4
			// and 7 give branch 1, and 2, 5 and 8 give branch 2. The branches yield '1'..'8',
			// '0'..'8' and '3'..'9'.
			rand = (int)(Math.random()*10)%3;
			if( rand == 0 )
				str += (char)(int)(Math.random()*8+49);
			else if( rand == 1 )
				str += (char)(int)(Math.random()*9+48);
			else
				str += (char)(int)(Math.random()*7+51);
		}
		result = str;
		return result;
	}
	
	/**Method provides the full path to a file in the name of the given fileName. The file should be found in the classpath.
	 * @param fileName name of the file to search for in the classpath
	 * @return full path of the given file
	 * @throws Exception if no file is found wiht the given name
	 */
	public static String getFullPathToFile(String fileName) throws Exception
	{
		String fullFileName = null;
		try
		{
			// getResource returns null for a name not on the classpath, so getPath throws here and
			// the catch logs the name before rethrowing.
			// The URI form decodes escapes such as %20 in the resource's path.
			fullFileName = new File(Thread.currentThread().getContextClassLoader().getResource(fileName).toURI()).getPath();
		}
		catch( Exception e )
		{
			System.out.println("Could not find file or directory named \""+fileName+"\" in the classpath");
			throw e;
		}
		return fullFileName;
	}
	
	/**Method is used to read a String file and stored each linw as a new object in the array. The method throws an exception if file is not found or if the file has zero Strings in it.
	 * @param filePath path to the file
	 * @return array of String objects with each string holding a line from the file
	 * @throws Exception if file is not found or if the file has zero strings in it
	 */
	public static String[] readStringLinesFromFile(String filePath) throws Exception
	{
		String[] result = null;
		List resultList = new ArrayList();
		boolean foundResult = false;

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				throw new Exception("File with name " + filePath+ " not found");
			}

			Reader reader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = null;
			while( (line = bufferedReader.readLine()) != null )
			{
				resultList.add(line);
				// Any line counts, including an empty one, so a file holding a single blank line
				// gives a one element array.
				foundResult = true;
			}
			bufferedReader.close();
			if(!foundResult) throw new Exception("No Strings found in the given file "+filePath);
			// The raw list is copied element by element into a String[] so callers get a typed
			// array.
			Object[] tmpObject = resultList.toArray();
			result = new String[tmpObject.length];
			for( int i=0; i<tmpObject.length; i++ )
			{
				result[i] = (String)tmpObject[i];
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return result;
	}
	private Object[] _objs = null;
	private int _length = -1;
	private int _currentSequence = 0;
	/**Integer representing that the strings to be accessed in random manner.
	 */
	public static final int RANDOM_ACCESS = 0;

	/**Integer representing that the strings to be accessed in strictly sequential manner.
	 */
	public static final int SEQUENTIAL_ACCESS = 1;

	private int _accessType = -1;
	
	/**
	 * All instances synchronize on this one static lock.
	 */
	private static final String _syncString = "syncstring";
}
