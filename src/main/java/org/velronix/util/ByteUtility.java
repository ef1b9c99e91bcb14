/*
 * Static helpers that search, slice, join and replace byte arrays, turn bytes into strings, pull
 * key/value pairs out of raw bytes, make random strings, and read or write files. indexOfBytes is
 * the core linear search: the counting, position, parsing and replacing methods all call it in a
 * loop, restarting just past the last hit, so overlapping matches are included. Bytes are turned
 * into strings through ByteArrayOutputStream.toString(), which uses the platform default charset.
 */
package org.velronix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ByteUtility
{

    /**
     * Returns a new array of the same length with the same contents; a null argument throws
     * NullPointerException.
     */
    public static byte[] cloneBytes(byte[] bytes)
  {
    byte[] result = null;
    result = new byte[bytes.length];
    System.arraycopy(bytes,0,result,0,result.length);
    return result;
  }

  /**
   * The range is half-open, covering beginIndex up to but not including endIndex: "abcdef" with 1
   * and 4 gives "bcd". If endIndex is below beginIndex the array size is negative and an exception
   * is thrown.
   */
  public static byte[] subBytes(byte[] bytes,int beginIndex,int endIndex)
  {
    byte[] result = null;
    int length = endIndex - beginIndex;
    result = new byte[length];
    System.arraycopy(bytes,beginIndex,result,0,length);
    return result;
  }

  public static byte[] subBytes(byte[] bytes,int beginIndex)
  {
    return subBytes(bytes,beginIndex,bytes.length);
  }

  /**
   * A plain scan that compares bytes at each start position until the first mismatch. For example,
   * "abcabc" searched for "bc" from index 2 fails at 2 and 3 and returns 4. An empty pattern
   * matches at index itself whenever index is no greater than source.length.
   */
  public static int indexOfBytes(byte[] source,byte[] bytes,int index)
  {
    int result = -1;
    // Returns early when the pattern cannot fit between index and the end of source.
    if( (index + bytes.length) > source.length){return -1;}
    for (int ii = index; ii <= (source.length - bytes.length); ii++)
    {
      int yy = 0;
      for (; (yy < bytes.length) && (bytes[yy] == source[ii + yy]); yy++) ;
      if (yy == bytes.length)
      {
        return ii;
      }
    }
    return -1;
  }

  public static int indexOfBytes(byte[] source,byte[] bytes)
  {
    return indexOfBytes(source, bytes, 0);
  }

  /**
   * Scans forward from index and keeps the last hit instead of scanning backward, so it always
   * makes a full pass. "abcabc" searched for "bc" gives 4.
   */
  public static int lastIndexOfBytes(byte[] source, byte[] bytes, int index)
  {
    int result = -1;
    if( (index + bytes.length) > source.length){return -1;}
    for (int ii = index; ii <= (source.length - bytes.length); ii++)
    {
      int yy = 0;
      for (; (yy < bytes.length) && (bytes[yy] == source[ii + yy]); yy++) ;
      if (yy == bytes.length)
      {
        result = ii;
      }
    }
    return result;
  }

  public static int lastIndexOfBytes(byte[] source,byte[] bytes)
  {
    return lastIndexOfBytes(source, bytes, 0);
  }


  /**
   * True only when the last match ends exactly at the final byte: for "abcab" and "ab", the last
   * match is at 3 and 3 + 2 = 5 is the length. An empty endBytes gives true.
   */
  public static boolean endsWith(byte[] bytes,byte[] endBytes)
  {
    boolean result = false;
    int lastIndex = lastIndexOfBytes(bytes, endBytes);
    result = (lastIndex != -1 && bytes.length == (lastIndex + endBytes.length));
    return result;
  }

  public static boolean startsWith(byte[] bytes,byte[] beginBytes)
  {
    boolean result = false;
    result  = (indexOfBytes(bytes, beginBytes) == 0);
    return result;
  }

  public static String convertBytesToString(byte[] bytes)
  {
    String result = null;
    if(bytes == null)
    {
      return result;
    }
    ByteArrayOutputStream byteArrayOutput = null;
    try
    {
      byteArrayOutput = new ByteArrayOutputStream();
      byteArrayOutput.write(bytes);
      result = byteArrayOutput.toString();
    }
    catch(Exception e) {e.printStackTrace();}
    return result;
  }

    /**
     * Decodes only the last lengthFromEnd bytes, so a 10-byte array with 3 uses bytes 7, 8 and 9.
     * A value of zero gives an empty string, and a value larger than the array length throws.
     */
    public static String convertBytesToString(byte[] bytes,int lengthFromEnd)
	{
		String result = null;
		if(bytes == null)
		{
		  return result;
		}
		int origLength = bytes.length;
		int beginLength = origLength - lengthFromEnd;
		byte[] newBytes = new byte[lengthFromEnd];
		for (int i =0;i<newBytes.length ;i++ )
		{
			newBytes[i] = bytes[i+beginLength];
		}
		ByteArrayOutputStream byteArrayOutput = null;
		try 
		{
			byteArrayOutput = new ByteArrayOutputStream();
			byteArrayOutput.write(newBytes);
			result = byteArrayOutput.toString();
		} 
		catch (Exception e){e.printStackTrace();}
	
		return result;
	}
  
 public static String convertBytesToString(byte[] bytes,int beginIndex,int endIndex)
  {
    String result = null;
    if(bytes == null)
    {
      return result;
    }
    return convertBytesToString(subBytes(bytes,beginIndex,endIndex));
  }

  /*
   *  This methods finds the starting indices of bytesToBeFound, as returned by indexOfBytes method, in originalByteArray
   */
  public static int[] findAllPositions(byte[] originalByteArray,byte[] bytesToBeFound)
  {
    int[] result = null;
    // The search runs on a copy, so the caller's array is only read.
    byte[] originalBytes = cloneBytes(originalByteArray);
    List list = new ArrayList();
    boolean foundMatch = false;
    int index = -1;
    // Restarting at the previous hit plus one finds overlapping matches: "aaaa" searched for "aa"
    // gives 0, 1 and 2.
    while( (index = indexOfBytes(originalBytes,bytesToBeFound,index+1)) != -1)
    {
      list.add(new Integer(index));
      foundMatch = true;
    }
    if(foundMatch)
    {
      Iterator itr = list.iterator();
      result = new int[list.size()];
      for (int i = 0; i < result.length ; i++ )
      {
        result[i] = ((Integer)itr.next()).intValue();
      }
    }
    else
    {
      result = new int[0];
    }
    return result;
  }

  /**
   * Counts overlapping matches in the same way as findAllPositions, so "aaa" with "aa" counts 2.
   */
  public static int findNumberOfOccurences(byte[] originalByteArray,byte[] bytesToBeFound)
  {
    int result = 0;
    int index = -1;
    while( (index = indexOfBytes(originalByteArray,bytesToBeFound,index + 1)) != -1)
    {
      result++;
    }
    return result;
  }
  
  
  /**
   * Generates a random upper case string of supplied length
   */
 public static String getRandomString(int length)
 {
   String result = null;
   String str = new String();
   int rand = 0;
   for(int i=0;i<length;i++)
   {
    // Values 0 to 9 taken mod 3 give a digit 4 times in 10 and an upper-case or lower-case letter
    // 3 times in 10 each. Lower-case letters are upper-cased at the end, so the result holds only
    // digits and the letters A to Z.
    rand = (int) (Math.random()*10)%3;
    if(rand == 0)
      str += (int) (Math.random()*10);
    else if (rand == 1)
      str += (char) ((Math.random() * 26) + 65);
    else
      str += (char) ((Math.random() * 26) + 97);
   }
   result = str.toUpperCase();
   return result;
 }
  
  public static String getRandomNumberString(int length)
  {
    String result = null;
    String str = new String();
    int rand = 0;
    for(int i=0;i<length;i++)
    {
     // The three branches give '1' to '8', '0' to '8' and '3' to '9', so '0' comes only from the
     // second branch and '9' only from the third.
     rand = (int) (Math.random()*10)%3;
     if(rand == 0)
		str += (char) ((Math.random() * 8) + 49);
     else if (rand == 1)
       str += (char) ((Math.random() * 9) + 48);
     else
       str += (char) ((Math.random() * 7) + 51);
    }
    result = str;
    return result;
  }

 /*
  *   This methods prints starting indices of bytesToBeFound, as returned by indexOfBytes method, in originalByteArray
  */
  public static void printAllPositions(byte[] originalByteArray,byte[] bytesToBeFound)
  {
   int index = -1;
   while( (index =  indexOfBytes(originalByteArray,bytesToBeFound,index+1) ) != -1)
   {
	   System.out.println(index);
   }
  }

  /**
   * Returns a new array holding all of firstBytes followed by all of secondBytes.
   */
  public static byte[] addBytes(byte[] firstBytes,byte[] secondBytes)
  {
    byte[] result = null;
    result = new byte[firstBytes.length + secondBytes.length];
    System.arraycopy(firstBytes,0,result,0,firstBytes.length);
    System.arraycopy(secondBytes,0,result,firstBytes.length,secondBytes.length);
    return result;
  }

  /**
   * For each occurrence of beginBytes, the key runs from that occurrence, with beginBytes
   * included, up to the divider. The value starts one byte after the divider plus the given number
   * of spaces and runs to the next line end. For example, "#a=1\n#b=2" with "#", "=", "\n" and 0
   * gives {"#a":"1","#b":"2"}. A duplicate key keeps its last value.
   */
  public static Map getParsedMap(byte[] bytes,byte[] beginBytes,byte[] keyValueDividerBytes,byte[] lineEndBytes,int numberOfSpacesBetweenKeyValue)
  {
   Map result = new HashMap();
   if(bytes == null) System.out.println("Null bytes found");
   byte[] temp = cloneBytes(bytes);
   int[] begStrPos = findAllPositions(bytes,beginBytes);
   for(int i =0;i<begStrPos.length;i++)
   {
    int divIndex = indexOfBytes(temp,keyValueDividerBytes,begStrPos[i]);
    int endLineIndex = indexOfBytes(temp,lineEndBytes,begStrPos[i]);
    // The last entry may end without a line end.
    if(endLineIndex == -1) endLineIndex = temp.length;
    byte[] keyBytes = subBytes(temp,begStrPos[i],divIndex);
    byte[] valueBytes = subBytes(temp,divIndex + 1 + numberOfSpacesBetweenKeyValue,endLineIndex);
    result.put(convertBytesToString(keyBytes),convertBytesToString(valueBytes));

   }
   return result;
  }


  public static String parseStringValue(byte[] bytes,String key,String keyValueDivider,String lineEnd,int numberOfSpacesBetweenKeyValue)
  {
    String result = null;
    // Only the first occurrence of key is used, and a missing key gives null.
    int indexOfKey = indexOfBytes(bytes,key.getBytes());
    if(indexOfKey == -1) return result;
    // The divider search starts at the last byte of the key. For "name: Bob\nage: 3" with key
    // "name", ":", "\n" and 1 space, the divider is at 4, the value begins at 6 and ends at 9,
    // giving "Bob".
    int divIndex = indexOfBytes(bytes,keyValueDivider.getBytes(),indexOfKey + key.getBytes().length - 1);
    int beginIndex = divIndex + numberOfSpacesBetweenKeyValue + keyValueDivider.getBytes().length;
    int endIndex = indexOfBytes(bytes,lineEnd.getBytes(),beginIndex);
    // A value at the end may have no line end after it.
    if(endIndex == -1) endIndex = bytes.length;
    result = convertBytesToString(subBytes(bytes,beginIndex,endIndex));
    return result;
  }

  /**
   * Collects the bytes strictly between each begin boundary and the first end boundary after it; a
   * begin boundary with no end boundary after it is skipped. "[a][b]" with "[" and "]" gives "a"
   * and "b".
   */
  public static List parseAllValuesBetweenBoundaries(byte[] bytes, byte[] beginBoundary, byte[] endBoundary)
  {
   List result = new ArrayList();
   int[] beginPos = findAllPositions(bytes,beginBoundary);
   for(int i =0;i<beginPos.length;i++)
   {
    int tmpEnd = indexOfBytes(bytes,endBoundary,beginPos[i] + beginBoundary.length);
    if(tmpEnd != -1)
    {
     byte[] tmpBytes = subBytes(bytes,beginPos[i] + beginBoundary.length,tmpEnd);
     result.add(tmpBytes);
    }
   }
   return result;
  }

  public static List parseAllValuesBetweenBoundariesIncludingBoundaries(byte[] bytes, byte[] beginBoundary, byte[] endBoundary)
  {
   List result = new ArrayList();
   int[] beginPos = findAllPositions(bytes,beginBoundary);
   for(int i =0;i<beginPos.length;i++)
   {
    // The same pairing as parseAllValuesBetweenBoundaries, but each slice keeps both boundaries,
    // so "[a][b]" gives "[a]" and "[b]".
    int tmpEnd = indexOfBytes(bytes,endBoundary,beginPos[i] + beginBoundary.length);
    if(tmpEnd != -1)
    {
     byte[] tmpBytes = subBytes(bytes,beginPos[i],tmpEnd + endBoundary.length);
     result.add(tmpBytes);
    }
   }
   return result;
  }

  public static void printBytesAsString(byte[] bytes)
  {
   if(bytes == null) System.out.println("Somehow null bytes found");
   System.out.println(convertBytesToString(bytes));
  }

  public static byte[] replaceAllBytesOccurence(byte[] originalByteArray,byte[] bytesToBeReplaced,byte[] replacementBytes)
  {
   byte[] result = null;
   byte[] originalBytes = cloneBytes(originalByteArray);
   int index = -1;
   while( (index =  indexOfBytes(originalBytes,bytesToBeReplaced,index+1) ) != -1)
   {
    // A new array is built for every replacement, sized by the difference in length: replacing
    // "ab" with "xyz" in 5 bytes gives 6. "abab" with "ab" replaced by "x" becomes "xx".
    int length = originalBytes.length + ( replacementBytes.length - bytesToBeReplaced.length);
    byte[] temp = new byte[length];
    System.arraycopy(originalBytes,0,temp,0,index);
    System.arraycopy(replacementBytes,0,temp,index,replacementBytes.length);
    // Copies the remaining tail after the replaced bytes so that it fills the rest of the new
    // array exactly.
    System.arraycopy(originalBytes,index + bytesToBeReplaced.length,temp,index + replacementBytes.length ,temp.length - (index + replacementBytes.length));
    originalBytes = temp;
    // The next search starts after the replacement, which may itself hold the target.
    index = index + replacementBytes.length - 1;
   }
   result = originalBytes;
   return result;
  }

  public static byte[] replaceFirstBytesOccurence(byte[] originalByteArray,byte[] bytesToBeReplaced,byte[] replacementBytes,int beginSearchIndex)
  {
   byte[] result = null;
   int index = 0;
   byte[] originalBytes = cloneBytes(originalByteArray);
   // Only the first match at or after beginSearchIndex is replaced; if there is none, an unchanged
   // copy is returned.
   if( (index =  indexOfBytes(originalBytes,bytesToBeReplaced,beginSearchIndex) ) != -1)
   {
    int length = originalBytes.length + ( replacementBytes.length - bytesToBeReplaced.length);
    byte[] temp = new byte[length];
    System.arraycopy(originalBytes,0,temp,0,index);
    System.arraycopy(replacementBytes,0,temp,index,replacementBytes.length);
    System.arraycopy(originalBytes,index + bytesToBeReplaced.length,temp,index + replacementBytes.length ,temp.length - (index + replacementBytes.length));
    originalBytes = temp;
   }
   result = originalBytes;
   return result;
  }

  public static byte[] replaceFirstBytesOccurence(byte[] originalByteArray,byte[] bytesToBeReplaced,byte[] replacementBytes)
  {
   return replaceFirstBytesOccurence(originalByteArray,bytesToBeReplaced,replacementBytes,0);
  }

	public static byte [] readFile(String fileName)throws Exception
	{
		String filePath = null;
		// A resource found on the context class loader is read through its file path, and
		// otherwise the name is used as a file system path.
		URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
		if (url == null)
		{
			filePath = fileName;
		}
		else
		{
			// The URI form decodes escapes such as %20 in the resource's path.
			filePath = new File(url.toURI()).getPath();
		}
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		File file = null;
		FileInputStream fileInputStream = null;
		int numbytes;
		try
		{
			file = new File(filePath);
			fileInputStream = new FileInputStream(file);
			byte[] buf= new byte[1024];
			// Reads in 1024-byte chunks until read returns -1 at end of file.
			while((numbytes=fileInputStream.read(buf))>0)
			{
				byteArrayOutput.write(buf, 0, numbytes);
			}
		}
		catch(Exception e)
		{
		    throw e;
		}
		finally
		{
			try
			{
				// If opening the file failed, fileInputStream is still null, and the exception
				// from close is swallowed here so that the original exception is the one that
				// propagates.
				fileInputStream.close();
			}
			catch(Exception ex)
			{
			    // do nothing
			}
		}

		return byteArrayOutput.toByteArray();

	}

    public static byte [] readFile(File file)throws Exception
	{
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		FileInputStream fileInputStream = null;
		int numbytes;
		try
		{
			fileInputStream = new FileInputStream(file);
			byte[] buf= new byte[1024];
			while((numbytes=fileInputStream.read(buf))>0)
			{
				byteArrayOutput.write(buf, 0, numbytes);
			}
		}
		catch(Exception e)
		{
		    throw e;
		}
		finally
		{
			// The null check covers the case where opening the file failed before the stream
			// existed.
			if(fileInputStream != null) fileInputStream.close();
		}

		return byteArrayOutput.toByteArray();

	}

    /**
     * Reads until the end of the stream but does not close it, so the stream stays the caller's to
     * close.
     */
    public static byte [] readBytes(InputStream is)throws Exception
	{
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		int numbytes;
		try
		{
			byte[] buf= new byte[1024];
			while((numbytes=is.read(buf))>0)
			{
				byteArrayOutput.write(buf, 0, numbytes);
			}
		}
		catch(Exception e)
		{
		    throw e;
		}

		return byteArrayOutput.toByteArray();

	}

    public static void printArray(Object[] arr)
    {
     for(int i=0;i<arr.length;i++)
     {
		System.out.println(arr[i]);
     }
    }

    /**
     * The directory part is everything up to the last '/' or, when there is none, the last '\\'.
     * It is created with mkdirs, and the File is returned without the file itself being created:
     * "out/data/x.bin" makes "out/data/".
     */
    private static File createFile(String fileName) throws Exception
    {
        if(fileName == null) throw new Exception("Cant create file with null name");
        File result = null;
        File makeDirFile = null;
        String fileDirectory = null;
        if(fileName.lastIndexOf("/") != -1)
        {
            fileDirectory = fileName.substring(0,fileName.lastIndexOf("/") + 1);
            try
            {
                makeDirFile = new File(fileDirectory);
				makeDirFile.mkdirs();
                result = new File(fileName);
            }
            catch(Exception e)
            {
                throw e;
            }

        }
        else if(fileName.lastIndexOf("\\") != -1)
        {
            fileDirectory = fileName.substring(0,fileName.lastIndexOf("\\") + 1);
            try
            {
                makeDirFile = new File(fileDirectory);
                makeDirFile.mkdirs();
                result = new File(fileName);
            }
            catch(Exception e)
            {
                throw e;
            }
        }
        else
        {
            try
            {
                result = new File(fileName);
            }
            catch(Exception e)
            {
                throw e;
            }
        }
        return result;
    }


    /**
     * Any existing file is overwritten. A null name throws from createFile before the try block,
     * while a failure to write is only printed.
     */
    public static void writeBytesFile(String fileUrl, byte[] bytes) throws Exception
    {
		File file = createFile(fileUrl) ;
		try (OutputStream fos = new FileOutputStream(file))
		{
			fos.write (bytes) ;
			fos.flush() ;
		}
		catch(Exception e){e.printStackTrace();}
    }
}
