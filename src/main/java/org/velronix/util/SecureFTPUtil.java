/*
 * Wraps an SFTP session obtained from SSHUtil behind file operations: listing, existence and
 * name-prefix lookup, stat-based queries, rename, mkdir, upload, download and delete. connect()
 * must run first, because it logs in through SSHUtil and stores the resulting SftpClient in
 * _client, which the remote operations then call directly. Each operation logs a start message,
 * forwards to the client, logs and rethrows any exception, then logs success. Logging goes through
 * a static Logger shared by all instances; it is set once with setLogger and switched with
 * doLogging. Appends are built by reading the remote file and uploading its old content followed
 * by the new content.
 */
package org.velronix.util;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SecureFTPUtil implements FtpBase {
    private String _host = null;

    /**
     * Starts at DEFAULT_FTP_PORT, and only the four-argument constructor replaces it.
     */
    private int _port = DEFAULT_FTP_PORT;

    private String _user = null;

    private String _password = null;

    /**
     * Stays null until connect() copies it from _ssh; every remote operation except
     * getConnectedHostName goes through it.
     */
    private SftpClient _client = null;

    /**
     * Static, so one logger serves every instance; while it is null, all log calls do nothing.
     */
    private static Logger _logger = null;

    private static boolean _doLogging = true;

    private SSHUtil _ssh = null;

    /**
     * Only stores settings and builds the SSHUtil; no network work happens until connect().
     */
    public SecureFTPUtil(String host, int port, String user, String password) {
        super();
        this._host = host;
        this._port = port;
        this._user = user;
        this._password = password;
        this._ssh = new SSHUtil(_host, _port, _user, _password);
    }

    /**
     * SSHUtil is built without a port here, so _port keeps its default and is used only in
     * connect()'s log line.
     */
    public SecureFTPUtil(String host, String user, String password) {
        super();
        this._host = host;
        this._user = user;
        this._password = password;
        this._ssh = new SSHUtil(_host, _user, _password);
        this._client = null;
    }

    public void connect() throws Exception {
        String log = "Connecting to FTP server:- HOST: " + _host;
        // The port appears in the log only when it is positive.
        if (_port > 0) {
            log += ", PORT: " + _port;
        }
        log += ", USER: " + _user;
        logMessage(log);
        // On a repeat call the existing session is reused, and the client is fetched only if it is
        // still missing, so calling connect() more than once is harmless.
        if (!_ssh.isLogged()) {
            try {
                this._ssh.login();
                this._client = this._ssh.getSftpClient();
                logMessage("Successfully connected to FTP Server:- HOST: "
                        + this._host + " as USER: " + this._user);
            } catch (Exception e) {
                // new Exception().getStackTrace()[0] yields the name of the enclosing method, here
                // "connect", which is passed to the logger as the source method; every catch block
                // below uses the same idiom.
                logException(e, (new Exception()).getStackTrace()[0]
                        .getMethodName());
                // Rethrown after logging, so callers still see the original failure.
                throw e;
            }
        } else {
            if (this._client == null) {
                this._client = this._ssh.getSftpClient();
            }
            logMessage("Already connected to FTP Server:- HOST: " + this._host
                    + " as USER: " + this._user + "!");
        }
    }

    public void disconnect() {
        logMessage("Exiting from FTP Server:- HOST: " + this._host + " as USER: "
                + this._user + "!");
        try {
            // Quitting the client and closing the SSH session sit in separate try blocks, so a
            // failed quit still lets the session close; both failures are only logged, never
            // thrown.
            this._client.quit();
            logMessage("Successfully exited from FTP Server:- HOST: "
                    + this._host + " as USER: " + this._user + "!");
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
        }
        try {
            this._ssh.disconnect();
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
        }
    }

    public String getConnectedHostName() throws Exception {
        return _ssh.getConnectedHostName();
    }

    /**
     * Returns the plain file names of the current remote directory in the order the client lists
     * them; a null listing returns null and skips the closing log line.
     */
    public String[] listDir() throws Exception {
        logMessage("Listing content of current directory");
        String[] result = null;
        List list = null;
        try {
            list = this._client.ls();
            if (list == null) {
                return null;
            }
            result = new String[list.size()];
            Iterator itr = list.iterator();
            int cnt = 0;
            while (itr.hasNext()) {
                SftpFile obj = (SftpFile) itr.next();
                result[cnt] = obj.getFilename();
                cnt++;
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Content of current directory: "
                + StringParseUtility.convertStringArrayToString(result, ", "));
        return result;
    }

    /**
     * Existence is decided by stat: any non-null FileAttributes counts as present.
     */
    public boolean doesFileOrDirExists(String fileOrDirName) throws Exception {
        boolean result = false;
        logMessage("Checking if file/dir exists: " + fileOrDirName);
        try {
            FileAttributes attr = this._client.stat(fileOrDirName);
            if (attr != null) {
                result = true;
            }
        } catch (IOException e) {
            // A "No such file" error from the server means the path is absent
            if (!NO_SUCH_FILE.equalsIgnoreCase(String.valueOf(e.getMessage()).trim())) {
                logException(e, (new Exception()).getStackTrace()[0]
                        .getMethodName());
                throw e;
            } else {
                result = false;
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("File/dir exists?: " + result);
        return result;
    }

    /**
     * Splits the argument at its last PATH_SEPARATOR into pre (directory part, separator kept) and
     * post (name prefix), lists pre, and reports whether any entry starts with post. If the
     * separator is "/", "in/data_" gives pre "in/" and post "data_".
     */
    public boolean doesFileOrDirStartingWithExists(String fileOrDirNameStartingWith)
            throws Exception {
        boolean result = false;
        logMessage("Checking if any file/dir exists whose name starts with: "
                + fileOrDirNameStartingWith);
        String pre = "";
        String post = "";
        try {
            if (fileOrDirNameStartingWith.indexOf(PATH_SEPARATOR) != -1) {
                pre = fileOrDirNameStartingWith.substring(0, fileOrDirNameStartingWith.lastIndexOf(PATH_SEPARATOR)
                                + PATH_SEPARATOR.length());
                post = fileOrDirNameStartingWith.substring(fileOrDirNameStartingWith.lastIndexOf(PATH_SEPARATOR)
                        + PATH_SEPARATOR.length());
            } else {
                pre = "";
                post = fileOrDirNameStartingWith;
            }
            // Without a separator, pre is empty, so the listing is of listDir("").
            String[] tmp = listDir(pre);
            for (int i = 0; i < tmp.length; i++) {
                // An empty post matches every entry, so an argument ending in the separator, such
                // as "in/", is true whenever that directory has any entry.
                if (tmp[i].startsWith(post)) {
                    result=true;
                    break;
                }
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Any file/dir exists whose name starts with: "
                + fileOrDirNameStartingWith + "?: " + result);
        return result;
    }

    /**
     * Applies the same split and prefix match, but requires exactly one match. For "in/data_" with
     * entries data_1 and data_2 it throws the "Too many" exception; with neither it throws the "No
     * such" one.
     */
    public String getFileOrDirStartingWith(String fileOrDirNameStartingWith)
            throws Exception {
        String result = null;
        logMessage("Getting name of file/dir whose name starts with: "
                + fileOrDirNameStartingWith);
        String pre = "";
        String post = "";
        try {
            if (fileOrDirNameStartingWith.indexOf(PATH_SEPARATOR) != -1) {
                pre = fileOrDirNameStartingWith.substring(0, fileOrDirNameStartingWith.lastIndexOf(PATH_SEPARATOR)
                                + PATH_SEPARATOR.length());
                post = fileOrDirNameStartingWith.substring(fileOrDirNameStartingWith.lastIndexOf(PATH_SEPARATOR)
                        + PATH_SEPARATOR.length());
            } else {
                pre = "";
                post = fileOrDirNameStartingWith;
            }
            String[] tmp = listDir(pre);
            List list = new ArrayList();
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].startsWith(post)) {
                    list.add(tmp[i]);
                }
            }
            if (list.size() != 1) {
                if (list.size() < 1) {
                    throw new Exception("No such file or directory name starting with: "
                            + fileOrDirNameStartingWith + " exists");
                } else {
                    throw new Exception("Too many files or directories name starting with: "
                            + fileOrDirNameStartingWith + " exists");
                }
            }
            // pre is put back in front, so the result is a path such as "in/data_1" that can be
            // passed to stat, get or rename.
            result = pre+ (String) list.iterator().next();
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Name of file/dir whose name starts with: "
                + fileOrDirNameStartingWith + ":- " + result);
        return result;
    }

    /**
     * Like getFileOrDirStartingWith but returns every match, each prefixed with pre; no match
     * gives an empty array instead of an exception.
     */
    public String[] getFileOrDirsStartingWith(String fileOrDirNameStartingWith)
            throws Exception {
        String[] result = null;
        logMessage("Getting names of files and/or dir whose name starts with: "
                + fileOrDirNameStartingWith);
        String pre = "";
        String post = "";
        try {
            if (fileOrDirNameStartingWith.indexOf(PATH_SEPARATOR) != -1) {
                pre = fileOrDirNameStartingWith.substring(0,
                        fileOrDirNameStartingWith.lastIndexOf(PATH_SEPARATOR)
                                + PATH_SEPARATOR.length());
                post = fileOrDirNameStartingWith.substring(fileOrDirNameStartingWith.lastIndexOf(PATH_SEPARATOR)
                        + PATH_SEPARATOR.length());
            } else {
                pre = "";
                post = fileOrDirNameStartingWith;
            }
            String[] tmp = listDir(pre);
            List list = new ArrayList();
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].startsWith(post)) {
                    list.add(tmp[i]);
                }
            }
            result = new String[list.size()];
            int cnt = 0;
            for (Iterator itr = list.iterator(); itr.hasNext();) {
                result[cnt] = pre + (String) itr.next();
                cnt++;
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Names of files and/or dir whose name starts with: "
                + fileOrDirNameStartingWith + ":- "
                + StringParseUtility.convertStringArrayToString(result, ", "));
        return result;
    }

    public Date getLastModificationTime(String remoteFile) throws Exception {
        Date date = null;
        logMessage("Getting last modification date for remote file: "
                + remoteFile);
        try {
            FileAttributes attr = this._client.stat(remoteFile);
            // The stat modified time is in seconds, and Date expects milliseconds, so 1,500
            // seconds becomes 1,500,000 ms.
            date = new Date(attr.getModifiedTime().longValue() * 1000);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Last modification date for remote file " + remoteFile
                + ": "+date);
        return date;
    }

    public void rename(String from, String to) throws Exception {
        logMessage("Renaming file from: " + from + " to: " + to);
        try {
            this._client.rename(from, to);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully renamed file from: " + from + " to: " + to);
    }

    /**
     * Returns LINK, DIRECTORY or FILE from one stat. The checks run in that order and the first
     * true one wins; a type that is none of these throws "Unknown type".
     */
    public String isFileDirOrLink(String name) throws Exception {
        logMessage("Checking if following path represents a file, directory or link: "
                +name);
        String result = null;
        try {
            FileAttributes files = this._client.stat(name);
            if (files == null) {
                throw new Exception("No such file or directory found with name: "
                        + name);
            }
            if (files.isLink()) {
                result = LINK;
            } else {
                if (files.isDirectory()) {
                    result = DIRECTORY;
                } else {
                    if (files.isFile()) {
                        result = FILE;
                    } else {
                        throw new Exception("Unknown type");
                    }
                }
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Path "+name+" represents: "+result);
        return result;
    }

    /**
     * Used only for log text; any other value, LINK_ONLY included, is described as "UNKNOWN".
     */
    private static String getFilterDescription(int num) {
        String result = "UNKNOWN";
        if (num == DIR_ONLY) {
            result = "DIRECTORY ONLY";
        } else if (num == FILE_ONLY) {
            result = "FILE ONLY";
        } else if (num == DIR_AND_FILE) {
            result = "FOR FILE AND DIRECTORY";
        }
        return result;
    }

    /**
     * filter decides which entries' names are kept: DIR_ONLY, FILE_ONLY, DIR_AND_FILE (entries
     * that are neither file nor directory are dropped) or LINK_ONLY. Any other value throws before
     * a result is built.
     */
    public String[] listDir(int filter, String directory) throws Exception {
        String[] result = null;
        logMessage("Listing content of directory: " + directory
                + " with filter: " + getFilterDescription(filter));
        String tmp = "";
        try {
            List list = this._client.ls(directory);
            List list1 = new ArrayList();
            Iterator itr = list.iterator();
            switch (filter) {
                case DIR_ONLY: {
                    while (itr.hasNext()) {
                        SftpFile file = (SftpFile) itr.next();
                        if (file.isDirectory()) {
                            list1.add(file.getFilename());
                        }
                    }
                    break;
                }
                case FILE_ONLY: {
                    while (itr.hasNext()) {
                        SftpFile file = (SftpFile) itr.next();
                        if (file.isFile()) {
                            list1.add(file.getFilename());
                        }
                    }
                    break;
                }
                case DIR_AND_FILE: {
                    while (itr.hasNext()) {
                        SftpFile file = (SftpFile) itr.next();
                        if ((file.isFile()) || (file.isDirectory())) {
                            list1.add(file.getFilename());
                        }
                    }
                    break;
                }
                case LINK_ONLY: {
                    while (itr.hasNext()) {
                        SftpFile file = (SftpFile) itr.next();
                        if (file.isLink()) {
                            list1.add(file.getFilename());
                        }
                    }
                    break;
                }
                default: {
                    throw new Exception("Invalid filter: " + filter);
                }
            }
            // Copies the kept names into an array, keeping the listing order.
            result = new String[list1.size()];
            Iterator itr1 = list1.iterator();
            int cnt = 0;
            while (itr1.hasNext()) {
                result[cnt] = (String) itr1.next();
                cnt++;
            }
            for(int i=0;i<result.length;i++) {
                System.out.println(result[i]);
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Content of directory: " + directory + " with filter: "
                + getFilterDescription(filter) + ":- "
                + StringParseUtility.convertStringArrayToString(result, ", "));
        return result;
    }

    public String[] listDir(int filter) throws Exception {
        // Passes "" as the directory, so the listing is of whatever the client returns for an
        // empty path.
        return listDir(filter, "");
    }

    public String getWorkingDirectory() throws Exception {
        String result = null;
        logMessage("Getting current working directory");
        try {
            result = this._client.pwd();
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Current working directory: " + result);
        return result;
    }

    public void createDirectory(String directory) throws Exception {
        logMessage("Creating remote directory: " + directory);
        try {
            this._client.mkdirs(directory);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully created remote directory: " + directory);
    }

    /**
     * The whole byte array is converted to text and written into the log message, so large
     * payloads make equally large log entries. With append, appendTo may first download the remote
     * file.
     */
    public void put(byte[] bytes, String remoteFileName, boolean append)
            throws Exception {
        logMessage("Putting following content to remote file: "
                + remoteFileName + ", do Append: " + append + " \n "
                + ByteUtility.convertBytesToString(bytes));
        InputStream is = null;
        try {
            is = appendTo(remoteFileName, append, new ByteArrayInputStream(bytes));
            this._client.put(is, remoteFileName);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully put content of byte array to remote file: "
                + remoteFileName + ", do Append: " + append);
    }

    public void put(InputStream istream, String remoteFileName, boolean append)
            throws Exception {
        logMessage("Putting content of inputstream: " + istream
                + " to remote file: " + remoteFileName + ", do Append: "
                + append);
        try {
            // istream is handed to the client and is not closed here; the caller keeps ownership
            // of it.
            this._client.put(appendTo(remoteFileName, append, istream), remoteFileName);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully put content of inputstream: " + istream
                + " to remote file: " + remoteFileName + ", do Append: "
                + append);
    }

    public void put(String localFilePath, String remoteFileName, boolean append)
            throws Exception {
        logMessage("Putting local file: " + localFilePath
                + " to remote file: " + remoteFileName + ", do Append: "
                + append);
        try {
            // Without append, the library copies straight from the local path. With append, the
            // local file is opened as a stream, prefixed with the remote content, and closed by
            // try-with-resources once the upload returns.
            if (append) {
                try (InputStream is = new FileInputStream(localFilePath)) {
                    this._client.put(appendTo(remoteFileName, true, is), remoteFileName);
                }
            } else {
                this._client.put(localFilePath, remoteFileName);
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully put local file: " + localFilePath
                + " to remote file: " + remoteFileName + ", do Append: "
                + append);
    }

    /**
     * SFTP here writes whole files only: to append, the remote file's present content is sent
     * again ahead of the new content.
     */
    private InputStream appendTo(String remoteFileName, boolean append, InputStream content)
            throws Exception {
        // If append is false or the remote file is absent, content is returned unchanged, so
        // appending to a new file simply creates it. With remote content "ab" and new content
        // "cd", the upload sends "abcd".
        if (append && doesFileOrDirExists(remoteFileName)) {
            // The entire remote file is read into memory by get() before the upload starts,
            // costing a stat and a full download on top of the upload.
            return new SequenceInputStream(new ByteArrayInputStream(get(remoteFileName)), content);
        }
        return content;
    }

    /**
     * Downloads into a ByteArrayOutputStream, so the whole file is held in memory before the array
     * is returned.
     */
    public byte[] get(String remoteFile) throws Exception {
        logMessage("Getting content of following file as byte array: "
                + remoteFile);
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutput = null;
        try {
            byteArrayOutput = new ByteArrayOutputStream();
            this._client.get(remoteFile, byteArrayOutput);
            result = byteArrayOutput.toByteArray();
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully got content of following file as byte array: "
                + remoteFile);
        return result;
    }

    /**
     * Takes the local path first and the remote path second, which is the reverse of the order
     * used by the client call below.
     */
    public void get(String localFile, String remoteFile) throws Exception {
        logMessage("Getting content of remote file: " + remoteFile
                + " to local file: " + localFile);
        try {
            this._client.get(remoteFile, localFile);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully got content of remote file: " + remoteFile
                + " to local file: " + localFile);
    }

    /**
     * Same as listDir() but for the given directory; a null listing likewise returns null without
     * the closing log line.
     */
    public String[] listDir(String directory) throws Exception {
        logMessage("Listing content of directory: " + directory);
        String[] result = null;
        List list = null;
        try {
            list = this._client.ls(directory);
            if (list == null) {
                return null;
            }
            result = new String[list.size()];
            Iterator itr = list.iterator();
            int cnt = 0;
            while (itr.hasNext()) {
                SftpFile obj = (SftpFile) itr.next();
                result[cnt] = obj.getFilename();
                cnt++;
            }
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Content of directory: " + directory + " :- "
                + StringParseUtility.convertStringArrayToString(result, ", "));
        return result;
    }

    public void changeDir(String dir) throws Exception {
        logMessage("Changing directory to: " + dir);
        try {
            this._client.cd(dir);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully changed directory to: " + dir);
    }

    public void changeDirUp() throws Exception {
        logMessage("Changing directory to one level up");
        try {
            // ".." is resolved by the server relative to the current remote directory.
            this._client.cd("..");
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully changed directory to one level up");
    }

    public void delete(String remoteFile) throws Exception {
        logMessage("Deleting remote file: " + remoteFile);
        try {
            this._client.rm(remoteFile);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully deleted remote file: " + remoteFile);
    }

    public void deleteDir(String remoteDir) throws Exception {
        logMessage("Deleting remote directory: " + remoteDir);
        try {
            // Uses the same client rm call as delete(), so files and directories are removed the
            // same way.
            this._client.rm(remoteDir);
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully deleted remote directory: " + remoteDir);
    }

    public long getFileSize(String remoteFile) throws Exception {
        // -1 is only a starting value: a stat failure is rethrown, so a returned value always
        // comes from the attributes.
        long result = -1;
        logMessage("Getting file size of remote file: " + remoteFile);
        try {
            FileAttributes attr = this._client.stat(remoteFile);
            result = attr.getSize().longValue();
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("File size of remote file: " + remoteFile + " :- " + result);
        return result;
    }

    public void changeToRootDir() throws Exception {
        logMessage("Changing directory to root directory");
        try {
            // Goes through changeDir, so a failure is logged twice, once there and once here,
            // before it propagates.
            changeDir("/");
        } catch (Exception e) {
            logException(e, (new Exception()).getStackTrace()[0]
                    .getMethodName());
            throw e;
        }
        logMessage("Successfully changed directory to root directory");
    }

    public SftpClient getSecureFTPClient() {
        // Null until connect() has run.
        return _client;
    }

    private static void logException(Exception e, String sourceMethod) {
        if ((_doLogging) && (_logger != null)) {
            // Logger.throwing records at FINER level, so a logger left at the default INFO level
            // shows the info messages but not these exceptions; "FTPUtil" is passed as the source
            // class name.
            _logger.throwing("FTPUtil", sourceMethod, e);
        }
    }

    private static void logMessage(String msg) {
        if ((_doLogging) && (_logger != null)) {
            _logger.info(msg);
        }
    }

    private static void logError(String error) {
        if ((_doLogging) && (_logger != null)) {
            _logger.severe(error);
        }
    }

    /**
     * Only the first non-null logger takes effect, and later calls are ignored; passing null
     * leaves the field unset, so a later call can still set it.
     */
    public static void setLogger(Logger logger) {
        if (_logger == null) {
            _logger = logger;
        }
    }

    public static void doLogging(boolean log) {
        // Static flag, so switching it affects logging for every instance at once.
        _doLogging = log;
    }
}
