/*
 * Wraps one FTPClient per instance behind methods that log each step and rethrow any failure,
 * covering connecting, listing, name lookups, transfers and directory changes on a remote FTP
 * server. Host, port and credentials are stored at construction, and nothing touches the network
 * until connect() is called, which the other remote operations rely on. Most operations follow one
 * pattern: log the request, delegate to the client, log and rethrow any exception, then log the
 * result. The prefix lookups all route through listDir(String) with a trailing "*" wildcard.
 * Logging goes through a static Logger and switch shared by every instance, so setLogger and
 * doLogging act globally.
 */
package org.velronix.util;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPMessageCollector;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Takes the default port, the filter codes, the path-kind strings and the transfer-mode strings
 * from FtpBase.
 */
public class FTPUtil implements FtpBase {
	private String _host = null;
	/**
	 * Starts at DEFAULT_FTP_PORT so the three-argument constructor keeps it; connect() only
	 * applies the port when it is above zero, so 0 or a negative value leaves the client's own
	 * port setting in place.
	 */
	private int _port = DEFAULT_FTP_PORT;
	private String _user = null;
	private String _password = null;
	/**
	 * Created once in the constructor and reused for every connect and disconnect; getFTPClient
	 * hands out this same object.
	 */
	private FTPClient _client = null;
	/**
	 * Shared by all instances and null until setLogger is called; while it is null every log
	 * helper does nothing.
	 */
	private static Logger _logger = null;
	/**
	 * Global switch checked together with _logger; false silences logging for all instances even
	 * when a logger is set.
	 */
	private static boolean _doLogging = true;

	/**
	 * Only stores the settings and creates the client; no connection is made here.
	 */
	public FTPUtil(final String host, final int port, final String user,
			final String password) {
		_host = host;
		_port = port;
		_user = user;
		_password = password;
		_client = new FTPClient();
	}

	/**
	 * Leaves _port at DEFAULT_FTP_PORT.
	 */
	public FTPUtil(final String host, final String user, final String password) {
		_host = host;
		_user = user;
		_password = password;
		_client = new FTPClient();
	}

	/**
	 * Reads the host back from the client, which connect() sets from _host.
	 */
	public String getConnectedHostName() throws Exception {
		return _client.getRemoteHost();
	}

	/**
	 * If the client is already connected only a log line is written, so calling connect() twice
	 * does not log in twice. The port is added to the log text only when positive, matching the
	 * rule used when configuring the client.
	 */
	public void connect() throws Exception {
		String log = "Connecting to FTP server:- HOST: " + _host;
		if (_port > 0)
			log += ", PORT: " + _port;
		log += ", USER: " + _user;
		FTPUtil.logMessage(log);
		if (_client.connected() == false) {
			try {
				_client.setRemoteHost(_host);
				if (_port > 0)
					_client.setRemotePort(_port);

				// A new message collector is attached on each connection attempt to receive the
				// server's replies.
				FTPMessageCollector listener = new FTPMessageCollector();
				_client.setMessageListener(listener);
				_client.connect();
				_client.login(_user, _password);
				FTPUtil.logMessage("Successfully connected to FTP Server:- HOST: " + _host + " as USER: " + _user);
			} catch (Exception e) {
				// The method name for the log entry comes from a fresh exception's stack trace,
				// whose top frame is the current method, here "connect"; every catch block below
				// uses the same idiom.
				FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
				// A failed login leaves the control connection open; it is closed so that the next
				// connect() logs in again.
				if (_client.connected()) {
					try {
						_client.quit();
					} catch (Exception ex) {
						FTPUtil.logException(ex, (new Exception()).getStackTrace()[0].getMethodName());
					}
				}
				// The original exception reaches the caller after the cleanup above, so a failed
				// connect is never silent.
				throw e;
			}
		} else {
			FTPUtil.logMessage("Already connected to FTP Server:- HOST: " + _host + " as USER: " + _user + "!");
		}
	}

	/**
	 * Any failure from quit() is logged but not rethrown, so this can be used in cleanup code
	 * without a surrounding try.
	 */
	public void disconnect() {
		FTPUtil.logMessage("Exiting from FTP Server:- HOST: " + _host + " as USER: " + _user + "!");
		try {
			_client.quit();
			FTPUtil.logMessage("Successfully exited from FTP Server:- HOST: " + _host + " as USER: " + _user + "!");
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
		}
	}

	/**
	 * Lists the server's current working directory, which changeDir, changeDirUp and
	 * changeToRootDir move.
	 */
	public String[] listDir() throws Exception {
		FTPUtil.logMessage("Listing content of current directory");
		String[] result = null;
		try {
			result = _client.dir();
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Content of current directory: " + StringParseUtility.convertStringArrayToString(result, ", "));
		return result;
	}

	/**
	 * Existence is judged only by the listing for the exact name returning at least one entry; an
	 * empty listing gives false rather than an exception.
	 */
	public boolean doesFileOrDirExists(final String fileOrDirName) throws Exception {
		boolean result = false;
		String tmp[] = null;
		FTPUtil.logMessage("Checking if file/dir exists: " + fileOrDirName);
		try {
			tmp = listDir(fileOrDirName);
			if (tmp.length > 0) {
				result = true;
			}
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("File/dir exists?: " + result);
		return result;
	}

	/**
	 * Appends a wildcard, so "report" is listed as "report*"; any number of matches above zero
	 * gives true.
	 */
	public boolean doesFileOrDirStartingWithExists(final String fileOrDirNameStartingWith) throws Exception {
		boolean result = false;
		String tmp[] = null;
		FTPUtil.logMessage("Checking if any file/dir exists whose name starts with: " + fileOrDirNameStartingWith);
		try {
			tmp = listDir(fileOrDirNameStartingWith + "*");
			if (tmp.length > 0) {
				result = true;
			}
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Any file/dir exists whose name starts with: " + fileOrDirNameStartingWith + "?: " + result);
		return result;
	}

	/**
	 * Exactly one match is required: zero entries throws the "No such" exception and two or more
	 * throw the "Too many" one. Both are thrown inside the try, so the catch below logs them
	 * before rethrowing.
	 */
	public String getFileOrDirStartingWith(final String fileOrDirNameStartingWith) throws Exception {
		String result = null;
		String tmp[] = null;
		FTPUtil.logMessage("Getting name of file/dir whose name starts with: " + fileOrDirNameStartingWith);
		try {
			tmp = listDir(fileOrDirNameStartingWith + "*");
			if (tmp.length == 1) {
				result = tmp[0];
			} else {
				if (tmp.length < 1) {
					throw new Exception("No such file or directory name starting with: " + fileOrDirNameStartingWith + " exists");
				} else {
					throw new Exception("Too many files or directories name starting with: " + fileOrDirNameStartingWith + " exists");
				}
			}
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Name of file/dir whose name starts with: " + fileOrDirNameStartingWith + ":- " + result);
		return result;
	}

	/**
	 * Returns every match of the prefix wildcard, unlike getFileOrDirStartingWith, which insists
	 * on exactly one.
	 */
	public String[] getFileOrDirsStartingWith(final String fileOrDirNameStartingWith) throws Exception {
		String[] result = null;
		FTPUtil.logMessage("Getting names of files and/or dir whose name starts with: " + fileOrDirNameStartingWith);
		try {
			result = listDir(fileOrDirNameStartingWith + "*");
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Names of files and/or dir whose name starts with: " + fileOrDirNameStartingWith + ":- " + StringParseUtility.convertStringArrayToString(result, ", "));
		return result;
	}

	/**
	 * Returns the server's modification time for the file.
	 */
	public Date getLastModificationTime(final String remoteFile) throws Exception {
		Date date = null;
		FTPUtil.logMessage("Getting last modification date for remote file: " + remoteFile);
		try {
			date = _client.modtime(remoteFile);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Last modification date for remote file " + remoteFile + ": " + date);
		return date;
	}

	/**
	 * Moves or renames a remote path from one name to another in a single server call.
	 */
	public void rename(final String from, final String to) throws Exception {
		FTPUtil.logMessage("Renaming file from: " + from + " to: " + to);
		try {
			_client.rename(from, to);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully renamed file from: " + from + " to: " + to);
	}

	/**
	 * Uses the detailed listing and requires exactly one entry. The link check runs first, so an
	 * entry that is a link reports LINK even if isDir() would also be true.
	 */
	public String isFileDirOrLink(final String name) throws Exception {
		FTPUtil.logMessage("Checking if following path represents a file, directory or link: " + name);
		String result = null;
		FTPFile[] files = null;
		try {
			files = _client.dirDetails(name);
			if (files.length > 1) {
				throw new Exception("Too many files or directories found with same name. This method is for single instance only");
			}
			if (files.length < 1) {
				throw new Exception("No such file or directory found with name: " + name);
			}
			if (files[0].isLink()) {
				result = LINK;
			} else {
				if (files[0].isDir()) {
					result = DIRECTORY;
				} else {
					result = FILE;
				}
			}
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Path " + name + " represents: " + result);
		return result;
	}

	/**
	 * Gives a label used only in log text; any code other than the three filters yields "UNKNOWN",
	 * while listDir(int, String) throws for such a code.
	 */
	private static String getFilterDescription(final int num) {
		String result = "UNKNOWN";
		switch (num) {
		case DIR_ONLY:
			result = "DIRECTORY ONLY";
			break;
		case FILE_ONLY:
			result = "FILE ONLY";
			break;
		case DIR_AND_FILE:
			result = "FOR FILE AND DIRECTORY";
			break;
		}
		return result;
	}

	/**
	 * Sorts the detailed listing by isDir(): DIR_ONLY keeps entries where it is true, FILE_ONLY
	 * keeps every entry where it is false, and DIR_AND_FILE keeps all. For example, two
	 * directories and three other entries give 2, 3 and 5 names respectively.
	 */
	public String[] listDir(final int filter, final String directory) throws Exception {
		String[] result = null;
		FTPUtil.logMessage("Listing content of directory: " + directory + " with filter: " + getFilterDescription(filter));
		try {
			// Names are collected in a list first because the result size is only known after
			// filtering; the loop further down copies them into the array in listing order.
			List list = new ArrayList();
			FTPFile[] files = _client.dirDetails(directory);

			switch (filter) {
			case DIR_ONLY:
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDir()) {
						list.add(files[i].getName());
					}
				}
				break;
			case FILE_ONLY:
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDir()) {
						list.add(files[i].getName());
					}
				}
				break;
			case DIR_AND_FILE:
				for (int i = 0; i < files.length; i++) {
					list.add(files[i].getName());
				}
				break;
			// An unknown filter throws inside the try, so it is logged by the catch below and
			// rethrown.
			default:
				throw new Exception("Invalid filter: " + filter);
			}

			result = new String[list.size()];
			Iterator itr = list.iterator();
			int cnt = 0;
			while (itr.hasNext()) {
				result[cnt] = (String) itr.next();
				cnt++;
			}

			for (int i = 0; i < result.length; i++) {
				System.out.println(result[i]);
			}

		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Content of directory: " + directory + " with filter: " + getFilterDescription(filter) + ":- " + StringParseUtility.convertStringArrayToString(result, ", "));
		return result;
	}

	public String[] listDir(final int filter) throws Exception {
		return (listDir(filter, ""));
	}

	public String[] listDetailedDir() throws Exception {
		return (listDetailedDir(""));
	}

	/**
	 * Asks the server for its current working directory.
	 */
	public String getWorkingDirectory() throws Exception {
		String result = null;
		FTPUtil.logMessage("Getting current working directory");
		try {
			result = _client.pwd();
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Current working directory: " + result);
		return result;
	}

	public void createDirectory(final String directory) throws Exception {
		FTPUtil.logMessage("Creating remote directory: " + directory);
		try {
			_client.mkdir(directory);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully created remote directory: " + directory);
	}

	/**
	 * Logs the whole byte content converted to text before uploading, so large arrays produce
	 * large log lines. With append true the bytes are added to the end of the remote file; with
	 * false the remote file is replaced.
	 */
	public void put(final byte[] bytes, final String remoteFileName, final boolean append) throws Exception {
		FTPUtil.logMessage("Putting following content to remote file: " + remoteFileName + ", do Append: " + append + " \n " + ByteUtility.convertBytesToString(bytes));
		try {
			_client.put(bytes, remoteFileName, append);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully put content of byte array to remote file: " + remoteFileName + ", do Append: " + append);
	}

	/**
	 * The stream appears in the log only through its toString(), not its content.
	 */
	public void put(final InputStream istream, final String remoteFileName, final boolean append) throws Exception {
		FTPUtil.logMessage("Putting content of inputstream: " + istream + " to remote file: " + remoteFileName + ", do Append: " + append);
		try {
			_client.put(istream, remoteFileName, append);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully put content of inputstream: " + istream + " to remote file: " + remoteFileName + ", do Append: " + append);
	}

	/**
	 * Uploads a file from the local file system under the given remote name.
	 */
	public void put(final String localFilePath, final String remoteFileName, final boolean append) throws Exception {
		FTPUtil.logMessage("Putting local file: " + localFilePath + " to remote file: " + remoteFileName + ", do Append: " + append);
		try {
			_client.put(localFilePath, remoteFileName, append);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully put local file: " + localFilePath + " to remote file: " + remoteFileName + ", do Append: " + append);
	}

	/**
	 * Reads the entire remote file into memory and returns it.
	 */
	public byte[] get(final String remoteFile) throws Exception {
		FTPUtil.logMessage("Getting content of following file as byte array: " + remoteFile);
		byte[] result = null;
		try {
			result = _client.get(remoteFile);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully got content of following file as byte array: " + remoteFile);
		return result;
	}

	/**
	 * Takes the local path first and the remote name second, the same order as FTPClient.get.
	 */
	public void get(final String localFilePath, final String remoteFile) throws Exception {
		FTPUtil.logMessage("Getting content of remote file: " + remoteFile + " to local file: " + localFilePath);
		try {
			_client.get(localFilePath, remoteFile);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully got content of remote file: " + remoteFile + " to local file: " + localFilePath);
	}

	/**
	 * Base for the existence and prefix lookups above, which pass either an exact name or a name
	 * ending in "*".
	 */
	public String[] listDir(final String directory) throws Exception {
		FTPUtil.logMessage("Listing content of directory: " + directory);
		String[] result = null;
		try {
			result = _client.dir(directory);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Content of directory: " + directory + " :- " + StringParseUtility.convertStringArrayToString(result, ", "));
		return result;
	}

	/**
	 * Passes true to dir() so full listing lines are returned rather than bare names.
	 */
	public String[] listDetailedDir(final String directory) throws Exception {
		FTPUtil.logMessage("Detailed listing content of directory: " + directory);
		String[] result = null;
		try {
			result = _client.dir(directory, true);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Content of directory: " + directory + " with details:- " + StringParseUtility.convertStringArrayToString(result, ", "));
		return result;
	}

	/**
	 * Relative paths in later calls resolve against the directory set here.
	 */
	public void changeDir(final String dir) throws Exception {
		FTPUtil.logMessage("Changing directory to: " + dir);
		try {
			_client.chdir(dir);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully changed directory to: " + dir);
	}

	/**
	 * Moves the working directory to its parent.
	 */
	public void changeDirUp() throws Exception {
		FTPUtil.logMessage("Changing directory to one level up");
		try {
			_client.cdup();
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully changed directory to one level up");
	}

	public void delete(final String remoteFile) throws Exception {
		FTPUtil.logMessage("Deleting remote file: " + remoteFile);
		try {
			_client.delete(remoteFile);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully deleted remote file: " + remoteFile);
	}

	/**
	 * Passes the value in milliseconds straight to the client's timeout setting.
	 */
	public void setTimeOut(final int timeOutInMillis) throws Exception {
		FTPUtil.logMessage("Changing time out in milli seonds to: " + timeOutInMillis);
		try {
			_client.setTimeout(timeOutInMillis);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully changed time out in milli seonds to: " + timeOutInMillis);
	}

	/**
	 * Removes a remote directory through the client.
	 */
	public void deleteDir(final String remoteDir) throws Exception {
		FTPUtil.logMessage("Deleting remote directory: " + remoteDir);
		try {
			_client.rmdir(remoteDir);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully deleted remote directory: " + remoteDir);
	}

	/**
	 * The mode set here applies to later put and get calls on this client.
	 */
	public void setTransferTypeAsBinary() throws Exception {
		FTPUtil.logMessage("Changing FTP transfer mode to Binary");
		try {
			_client.setType(FTPTransferType.BINARY);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully changed FTP transfer mode to Binary");
	}

	/**
	 * Sets text mode for later transfers on this client.
	 */
	public void setTransferTypeAsAscii() throws Exception {
		FTPUtil.logMessage("Changing FTP transfer mode to Ascii");
		try {
			_client.setType(FTPTransferType.ASCII);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully changed FTP transfer mode to Ascii");
	}

	/**
	 * Only ASCII is tested for; any other client type is reported as BINARY.
	 */
	public String getTransferType() throws Exception {
		String result = null;
		FTPUtil.logMessage("Getting FTP transfer mode");
		try {
			if (_client.getType().equals(FTPTransferType.ASCII)) {
				result = ASCII;
			} else {
				result = BINARY;
			}
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("FTP transfer mode: " + result);
		return result;
	}

	/**
	 * The -1 start value is never returned: either size() assigns the result or the exception is
	 * rethrown.
	 */
	public long getFileSize(final String remoteFile) throws Exception {
		long result = -1;
		FTPUtil.logMessage("Getting file size of remote file: " + remoteFile);
		try {
			result = _client.size(remoteFile);
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("File size of remote file: " + remoteFile + " :- " + result);
		return result;
	}

	/**
	 * Returns the server's reply to the system query as given.
	 */
	public String getServerOS() throws Exception {
		String result = null;
		FTPUtil.logMessage("Getting OS of the FTP server");
		try {
			result = _client.system();
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("OS of the FTP server: " + result);
		return result;
	}

	/**
	 * Goes through changeDir, which already logs and rethrows, so a failure here is logged twice,
	 * once under each method name.
	 */
	public void changeToRootDir() throws Exception {
		FTPUtil.logMessage("Changing directory to root directory");
		try {
			changeDir("/");
		} catch (Exception e) {
			FTPUtil.logException(e, (new Exception()).getStackTrace()[0].getMethodName());
			throw e;
		}
		FTPUtil.logMessage("Successfully changed directory to root directory");
	}

	/**
	 * Returns the internal client itself, so anything done through it, such as disconnecting or
	 * changing directory, changes the state this wrapper works with.
	 */
	public FTPClient getFTPClient() {
		return _client;
	}

	/**
	 * Logger.throwing records at FINER level under the class name "FTPUtil", so these entries show
	 * only when the logger's level lets FINER through.
	 */
	private static void logException(final Exception e, final String sourceMethod) {
		if (_doLogging && _logger != null) {
			_logger.throwing("FTPUtil", sourceMethod, e);
		}
	}

	/**
	 * Informational entries are written at INFO level.
	 */
	private static void logMessage(final String msg) {
		if (_doLogging && _logger != null) {
			_logger.info(msg);
		}
	}

	/**
	 * Would write at SEVERE level under the same guards as the other helpers.
	 */
	@SuppressWarnings("unused")
	private static void logError(final String error) {
		if (_doLogging && _logger != null) {
			_logger.severe(error);
		}
	}

	/**
	 * The first non-null logger wins and later calls are ignored; passing null while none is set
	 * leaves it unset, so a later call can still install one.
	 */
	public static void setLogger(final Logger logger) {
		if (_logger == null) {
			_logger = logger;
		}
	}

	/**
	 * Static, so switching it off stops logging for every instance at once.
	 */
	public static void doLogging(final boolean log) {
		_doLogging = log;
	}
}
