package org.velronix.util;

import java.io.InputStream;
import java.util.Date;

/**
 * Common contract for the ftp and sftp clients. Several methods (listDir() without a path, the
 * prefix searches) work on the current working directory, so their results depend on earlier
 * changeDir, changeDirUp or changeToRootDir calls on the same connection. connect() uses the host,
 * port, user and password given when the object was created, so it takes no arguments here.
 */
public interface FtpBase {
	/**
	 * Filter codes for listDir(int) and listDir(int, String).
	 */
	public static final int DIR_ONLY = 1;
	public static final int FILE_ONLY = 2;
	/**
	 * The codes 1, 2 and 4 are distinct bits, and DIR_AND_FILE is DIR_ONLY | FILE_ONLY (1 | 2 =
	 * 3). Keep the values distinct if new filters are added.
	 */
	public static final int DIR_AND_FILE = 3;
	public static final int LINK_ONLY = 4;

	/**
	 * These three strings are the only non-null results of isFileDirOrLink. It returns null for an
	 * invalid path, so compare with FILE.equals(result) rather than calling result.equals(...).
	 */
	public static final String FILE = "FILE";
	public static final String DIRECTORY = "DIRECTORY";
	public static final String LINK = "LINK";

	/**
	 * Name strings for the two transfer modes. They are plain constants with no enum behind them,
	 * so any string comparison must match this spelling and case exactly.
	 */
	public static final String BINARY = "BINARY";
	public static final String ASCII = "ASCII";

	/**
	 * -1 is outside the TCP port range 0 to 65535. It can only act as a marker that no explicit
	 * port was chosen and never as a real port number.
	 */
	public static final int DEFAULT_FTP_PORT = -1;

	/**
	 * Compared as exact text, so a change in wording or case stops any match against it.
	 */
	public static final String NO_SUCH_FILE = "No such file";

	/**
	 * Separator for remote paths. It is fixed to "/" rather than File.separator, so it does not
	 * change with the local operating system.
	 */
	public static final String PATH_SEPARATOR = "/";

	/**
	 * This method connected url with user id and password using the host, port, user and password specified at the time of creation of the object.
	 * 
	 * @throws Exception
	 */
	public void connect() throws Exception;

	/**
	 * Creates directory with full path explicitly specified. If file or directory my same name, this method will overwrite without any issue.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void createDirectory(String path) throws Exception;

	/**
	 * This method disconnects the ftp or sftp connection.
	 */
	public void disconnect();

	/**
	 * Downloads files matching filter parameter to downloadDir.
	 * 
	 * @param filter
	 * @param downLoadDir
	 * @throws Exception
	 */
	public void get(String filter, String downLoadDir) throws Exception;

	/**
	 * Returns the file content for file specified by parameter as array bytes.
	 * 
	 * @param filePath
	 *            absolute path to the file
	 * @return byte array
	 * @throws Exception
	 */
	public byte[] get(String filePath) throws Exception;

	/**
	 * Returns file size of the file specified by parameter. For directory it returns 0.
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public long getFileSize(String filePath) throws Exception;

	/**
	 * Returns last modification time of the file or directory specified by parameter.
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public Date getLastModificationTime(String filePath) throws Exception;

	/**
	 * Returns current directory of the ftp connection.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getWorkingDirectory() throws Exception;

	/**
	 * Determines the type of object at remote location specified by the parameter.
	 * 
	 * @param filePath
	 * @return One of the types FILE, DIRECTORY, LINK. If the path is invalid this method returns null.
	 * @throws Exception
	 */
	public String isFileDirOrLink(String filePath) throws Exception;

	/**
	 * This method lists all the contents of current working directory of the ftp location.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String[] listDir() throws Exception;

	/**
	 * This method lists all the contents of current working directory that satisfies the criterion specified in the parameter.
	 * 
	 * @param type
	 *            Could be one of DIR_ONLY, FILE_ONLY, DIR_AND_FILE, or LINK_ONLY
	 * @return array of String containing the names.
	 * @throws Exception
	 */
	public String[] listDir(int type) throws Exception;

	/**
	 * This method lists contents of directory specified by the second parameter that satisfies the criterion specified in the parameter.
	 * 
	 * @param type
	 *            Could be one of DIR_ONLY, FILE_ONLY, DIR_AND_FILE, or LINK_ONLY
	 * @param dirToList
	 *            directory name or absolute path to the directory.
	 * @return
	 * @throws Exception
	 */
	public String[] listDir(int type, String dirToList) throws Exception;

	/**
	 * This method lists contents of directory specified by the parameter.
	 * 
	 * @param dirToList
	 *            directory name or absolute path to the directory.
	 * @return array of String specifying the contents.
	 * @throws Exception
	 */
	public String[] listDir(String dirToList) throws Exception;

	/**
	 * Uploads the given content to the location specified by the filename as absolute path. If flag overwrite is true, it overwrites existing or even existing dir.
	 * 
	 * @param content
	 * @param absoluteFileName
	 * @param overwrite
	 * @throws Exception
	 */
	public void put(byte[] content, String absoluteFileName, boolean overwrite) throws Exception;

	/**
	 * Uploads the given content to the location specified by the filename as absolute path. If flag overwrite is true, it overwrites existing or even existing dir.
	 * 
	 * @param content
	 * @param absoluteFileName
	 * @param overwrite
	 * @throws Exception
	 */
	public void put(InputStream content, String absoluteFileName, boolean overwrite) throws Exception;

	/**
	 * This method uploads fileOrDirToUpload to the location specified by the second parameter. If overwrite is true, it overwrites exisisting or even existing dir.
	 * 
	 * @param fileOrDirToUpload
	 *            full path to the file to be uploaded.
	 * @param locationToUpload
	 *            full path on the ftp server. If overwrite is false and a file or directory with same name exists, then this method does not upload the files and throws
	 *            exception.
	 * @param overwrite
	 * @throws Exception
	 */
	public void put(String fileOrDirToUpload, String locationToUpload, boolean overwrite) throws Exception;

	/**
	 * This method is used to change the current directory.
	 * 
	 * @param newDir
	 *            absolute path or just name of the directory to change to directory specified by parameter. If the directory does not exists, it throws exception.
	 * @throws Exception
	 */
	public void changeDir(String newDir) throws Exception;

	/**
	 * This method changes the current working directory to parent directory of current directory.
	 * 
	 * @throws Exception
	 */
	public void changeDirUp() throws Exception;

	/**
	 * This method changes the current working directory of the ftp to root of ftp.
	 * 
	 * @throws Exception
	 */
	public void changeToRootDir() throws Exception;

	/**
	 * This method checks if a file or directory exists at the location specified by the path. If the path is incorrect this method returns false.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public boolean doesFileOrDirExists(String path) throws Exception;

	/**
	 * This method checks whether a file or directory exists that starts with the string specified by the prefix in the current working directory.
	 * 
	 * @param prefix
	 * @return
	 * @throws Exception
	 */
	public boolean doesFileOrDirStartingWithExists(String prefix) throws Exception;

	/**
	 * This method returns the name of the first file or directory found during pattern matching performed searching it in the current working directory. This method returns
	 * the file or directory name found first during iteration of all the contents of current working directory.
	 * 
	 * @param prefix
	 * @return
	 * @throws Exception
	 */
	public String getFileOrDirStartingWith(String prefix) throws Exception;

	/**
	 * This method returns array containing name of all the files or directories that start with the given prefix. The search is confined to the current working directory.
	 * 
	 * @param prefix
	 * @return
	 * @throws Exception
	 */
	public String[] getFileOrDirsStartingWith(String prefix) throws Exception;

	/**
	 * This methods deletes a file specified by path.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void delete(String path) throws Exception;

	/**
	 * This method deletes a directory specified by path. If the directory is not empty, it recursively deletes all files and other sub directories present in the directory.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void deleteDir(String path) throws Exception;

	/**
	 * This method renames a file or directory with oldName to newName.
	 * 
	 * @param oldName
	 * @param newName
	 * @throws Exception
	 */
	public void rename(String oldName, String newName) throws Exception;

	/**
	 * This method returns the host name or ip used to establish connection to ftp server.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getConnectedHostName() throws Exception;

}
