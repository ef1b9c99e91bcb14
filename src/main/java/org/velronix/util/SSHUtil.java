/*
 * Runs commands in one remote shell over a single SSH connection with the j2ssh library, and moves
 * files and ports over that same connection. A login method connects, authenticates, starts a
 * shell session and stores its stdin, stdout and stderr streams along with scp and sftp clients.
 * Most file and directory helpers build a shell command line and pass it to executeCommand.
 * executeCommand adds a marker echo on both output streams, reads each stream until the marker
 * appears, and keeps the text before it in _outPut and _error. Callers then read that text through
 * hasError, getResultAsList or the getters. Because the shell lives for the whole connection, its
 * working directory carries over between calls, and no command can be sent before a login has set
 * the streams.
 */
package org.velronix.util;

import com.sshtools.j2ssh.ScpClient;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.forwarding.ForwardingClient;
import com.sshtools.j2ssh.session.SessionChannelClient;

import com.sshtools.j2ssh.transport.publickey.SshPrivateKey;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Every command overwrites the stored stdout and stderr, so a caller must read the results of one
 * command before sending the next on the same instance.
 */
public class SSHUtil {

    /**
     * Created in the constructor and never replaced, so disconnecting and then logging in again
     * reuses this same client object.
     */
    private SshClient _client = null;
    private String _user = null;
    private String _host = null;
    private String _password = null;
    /**
     * Stays -1 when the three-argument constructor is used; the login methods pass the port to
     * connect only when it is greater than zero, and otherwise call connect with the host alone.
     */
    private int _port=-1;
    private SessionChannelClient _session = null;
    /**
     * Echoed after each command on stdout and on stderr to mark where that command's output ends;
     * output that itself contains this text is cut at its first occurrence.
     */
    private static final String COMMAND_RETURN = "AUTO_COMP";
    private OutputStream _out = null;
    private InputStream _in = null;
    private InputStream _err = null;
    /**
     * Trimmed stdout of the last command; null before any command runs and again after disconnect.
     */
    private String _outPut = null;
    /**
     * Trimmed stderr of the last command; hasError treats any non-empty value as failure.
     */
    private String _error = null;
    private String _lastCommand = null;
    private static final String _PERMISSION_DENIED = "Permission denied";
    /**
     * Stderr text that dirOrFileExists reads as "path is missing" rather than as an error to
     * throw.
     */
    private static final String _DOESNOTEXIST = "No such file or directory";
    private ForwardingClient _forwardingClient = null;
    private ScpClient _scp = null;
    private SftpClient _ftp = null;
    private boolean _isConnected = false;
    private static boolean _useSecureFtp = true;
    /**
     * Cache for getConnectedHostName: filled on first use, set to "UNKNOWN" when the command
     * throws, and reset to null when the client is not logged in.
     */
    private String _realConnectedHostName = null;
    /**
     * When true, each scp method makes one more attempt on a freshly opened ScpClient after its
     * first attempt fails.
     */
    private boolean _fixScp = true;
    /**
     * FILE, DIRECTORY and LINK are the only values isFileOrDirOrLink returns, and the isFile,
     * isDir and isLink checks compare against them.
     */
    public static final String FILE = "FILE";
    public static final String DIRECTORY = "DIRECTORY";
    public static final String LINK = "LINK";

    /**
     * Static, so every instance logs through the same logger and obeys the same _doLogging switch.
     */
    private static Logger _logger = null;
    /**
     * Global switch for all instances; messages are logged only when this is true and a logger has
     * been set.
     */
    private static boolean _doLogging = true;

    /**
     * Only stores the credentials and creates the client; no network traffic happens until one of
     * the login methods is called.
     */
    public SSHUtil(String host, String user, String password) {
        _host = host;
        _user = user;
        _password = password;
        _client = new SshClient();
    }

    /**
     * The port is used only if it is greater than zero; zero or a negative value falls back to the
     * client's default connect.
     */
    public SSHUtil(String host, int port, String user, String password) {
        _host = host;
        _port = port;
        _user = user;
        _password = password;
        _client = new SshClient();
    }


    /**
     * True only when the transport is connected and authentication has also completed; a
     * connection whose login failed reports false.
     */
    public boolean isLogged() throws Exception {

        boolean result = _client.isConnected() && _client.isAuthenticated();

        return result;
    }

    /**
     * Changes only the locally stored password that the next call to login() sends; nothing on the
     * remote host is changed.
     */
    public void changePassword(String newpasswd) {
        _password = newpasswd;
    }

    /**
     * Exposes the underlying client, so callers can open their own channels on the same
     * connection.
     */
    public SshClient getClient() {
        return _client;
    }

    /**
     * Calling this while already logged in only logs an error and returns, so the session, streams
     * and scp client are never opened twice.
     */
    public void login() throws Exception {

        logMessage("Connecting to host: " + _host + ", as user: " + _user);

        try {

            if (!isLogged()) {

                // The connect step is skipped when the transport is already up, so only the
                // authentication step runs again.
                if (!_client.isConnected()) {
                    if (_port > 0) {
                        _client.connect(_host, _port);
                    } else {
                        _client.connect(_host);
                    }
                }

                // Authenticate the user using password authentication
                PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
                pwd.setUsername(_user);
                pwd.setPassword(_password);

                // Any state other than COMPLETE, including a partial success, is treated as a
                // failed login.
                int result = _client.authenticate(pwd);

                if (result != AuthenticationProtocolState.COMPLETE) {
                    throw new Exception("Login unsuccessful for user: " + _user);
                }

                // The session is opened only after authentication, because the channel requires an
                // authenticated connection.
                _session = _client.openSessionChannel();

                // Starting a shell, rather than running one command per channel, is what lets
                // later commands share working directory and environment.
                _session.startShell();

                _out = _session.getOutputStream();

                _in = _session.getInputStream();

                _err = _session.getStderrInputStream();

                _scp = _client.openScpClient();

                // A failure to open sftp is swallowed so that the login still succeeds; _ftp then
                // stays unset and getSftpClient tries to open it later.
                try {
                    _ftp = _client.openSftpClient();
                } catch (Exception ex) {
                }

                // Only this flag gates the scp, sftp and forwarding methods; it is set after every
                // stream and client above has been opened.
                _isConnected = true;

            } else {
                logError("Already connected!");
            }
        } catch (Exception e) {
            // Closes whatever was already opened before the exception is rethrown, so a
            // half-finished login does not leave a live connection behind.
            disconnect();
            // The first stack frame of a new exception is the current method, so the logged source
            // name is this method's own name.
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }
    }

   /**
    * Same flow as login(), but authenticates as the local operating-system user with the key file
    * under that user's home directory; _user appears only in log and error messages.
    */
   public void loginWithPublicKey() throws Exception {

        logMessage("Connecting to host: " + _host + ", as user: " + _user);

        try {

            if (!isLogged()) {

                if (!_client.isConnected()) {
                    if (_port > 0) {
                        _client.connect(_host, _port);
                    } else {
                        _client.connect(_host);
                    }
                }

                // Authenticate the local user with the default private key
                PublicKeyAuthenticationClient pk = new PublicKeyAuthenticationClient();
                pk.setUsername(System.getProperty("user.name"));
                SshPrivateKeyFile file = SshPrivateKeyFile.parse(new File(System.getProperty("user.home") + "/.ssh/id_rsa"));
                // No passphrase is passed when the key is converted.
                SshPrivateKey key = file.toPrivateKey(null);
                pk.setKey(key);

                int result = _client.authenticate(pk);

                if (result != AuthenticationProtocolState.COMPLETE) {
                    throw new Exception("Login unsuccessful for user: " + _user);
                }

                _session = _client.openSessionChannel();

                _session.startShell();

                _out = _session.getOutputStream();

                _in = _session.getInputStream();

                _err = _session.getStderrInputStream();

                _scp = _client.openScpClient();

                try {
                    _ftp = _client.openSftpClient();
                } catch (Exception ex) {
                }

                _isConnected = true;

            } else {
                logError("Already connected!");
            }
        } catch (Exception e) {
            disconnect();
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }
    }

    /**
     * Same flow as login(), but the account name and key file are given by the caller; the stored
     * _user and _password are not sent.
     */
    public void loginWithPublicKey(String connectingUserName, String keyFilePath) throws Exception {

        logMessage("Connecting to host: " + _host + ", as user: " + _user);

        try {

            if (!isLogged()) {

                if (!_client.isConnected()) {
                    if (_port > 0) {
                        _client.connect(_host, _port);
                    } else {
                        _client.connect(_host);
                    }
                }

                // Authenticate the given user with the given private key file
                PublicKeyAuthenticationClient pk = new PublicKeyAuthenticationClient();
                pk.setUsername(connectingUserName);
                SshPrivateKeyFile file = SshPrivateKeyFile.parse(new File(keyFilePath));
                SshPrivateKey key = file.toPrivateKey(null);
                pk.setKey(key);

                int result = _client.authenticate(pk);

                if (result != AuthenticationProtocolState.COMPLETE) {
                    throw new Exception("Login unsuccessful for user: " + _user);
                }

                _session = _client.openSessionChannel();

                _session.startShell();

                _out = _session.getOutputStream();

                _in = _session.getInputStream();

                _err = _session.getStderrInputStream();

                _scp = _client.openScpClient();

                try {
                    _ftp = _client.openSftpClient();
                } catch (Exception ex) {
                }

                _isConnected = true;

            } else {
                logError("Already connected!");
            }
        } catch (Exception e) {
            disconnect();
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }
    }

    /**
     * The directory string goes straight into the shell command, and only stdout becomes the list;
     * stderr is left in _error for getError or hasError.
     */
    public List ls(String directory) throws Exception {

        logMessage("ls " + directory);

        try {
            executeCommand("ls " + directory.trim());
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("ls " + directory + " successful");

        // The returned list holds one trimmed string per line of the trimmed stdout.
        return getResultAsList();
    }

    /**
     * Sends "ls " with an empty argument, which lists the shell's current working directory, the
     * one set by chdir, cd or cdToPreviousDir.
     */
    public List ls() throws Exception {
        return ls("");
    }

    public String getUserName() {
        return _user;
    }

    /**
     * Turns the single scp retry on or off for every scp method.
     */
    public void setFixScpClientIssue(boolean fix) {
        _fixScp = fix;
    }

    public boolean getFixScpClientIssue() {
        return _fixScp;
    }

    /**
     * $HOME is expanded by the remote shell, so the result is the login account's home as that
     * shell sees it.
     */
    public String getHomeDir() throws Exception {

        logMessage("Getting home directory for user: " + _user);

        executeCommand("echo $HOME");

        logMessage("Home directory for user " + _user + ": " + _outPut);

        return _outPut;
    }

    /**
     * Returns false rather than throwing when the command writes anything to stderr; a null
     * content throws before anything is sent.
     */
    public boolean appendOrReplaceTextFileContent(String content, String fileName, boolean append) throws Exception {

        boolean result = true;

        try {
            if (content == null) {
                throw new Exception("File content can not be null");
            }

            logMessage("Creating/changing file: " + fileName + " with content: " + content + ", Append if file exists?: " + append);

            // close, escape and reopen single quotes so the content stays one shell word
            String quoted = content.replace("'", "'\\''");

            // echo adds a newline after the content. ">>" adds to an existing file or creates a
            // new one, while ">" first empties the file. Example: content it's becomes 'it'\''s',
            // which the shell joins back into it's.
            if (append) {
                executeCommand("echo '" + quoted + "' >> " + fileName);
            } else {
                executeCommand("echo '" + quoted + "' > " + fileName);
            }

            // Only stderr is checked; the shell's exit status is never read.
            if (hasError()) {
                result = false;
            }

            logMessage("Creating/changing file: " + fileName + " was successful?: " + result);

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        return result;
    }

    /**
     * Three outcomes: empty stderr gives true; stderr containing "No such file or directory" gives
     * false; any other stderr, such as a permission error, is thrown as an exception carrying that
     * text.
     */
    public boolean dirOrFileExists(String dirOrFile) throws Exception {

        boolean result = true;

        logMessage("Checking if following file or directory exists: " + dirOrFile);

        // -d makes ls describe a directory itself instead of listing what is in it, so an empty
        // directory still counts as existing.
        executeCommand("ls -ld " + dirOrFile.trim());

        try {
            if (hasError()) {
                if (_error.indexOf(_DOESNOTEXIST) == -1) {
                    throw new Exception(_error);
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("File or directory " + dirOrFile + " exists?: " + result);

        return result;
    }

    /**
     * Anything that is neither a directory nor a symbolic link counts as a file here, and a
     * missing path throws instead of returning false.
     */
    public boolean isFile(String file) throws Exception {

        logMessage("Checking if following is a file: " + file);

        boolean result = FILE.equals(isFileOrDirOrLink(file));

        logMessage("If " + file + " is a file?: " + result);

        return result;
    }

    public boolean isDir(String dir) throws Exception {

        logMessage("Checking if following is a directory: " + dir);

        boolean result = DIRECTORY.equals(isFileOrDirOrLink(dir));

        logMessage("If " + dir + " is a directory?: " + result);


        return result;

    }

    public boolean isLink(String link) throws Exception {

        logMessage("Checking if following is a link: " + link);

        boolean result = LINK.equals(isFileOrDirOrLink(link));

        logMessage("If " + link + " is a link?: " + result);

        return result;
    }

    /**
     * Reads the first character of the ls -ld long listing. Example: "drwxr-xr-x 2 u g ..." gives
     * DIRECTORY, "lrwxrwxrwx ..." gives LINK, and anything else gives FILE.
     */
    public String isFileOrDirOrLink(String file) throws Exception {

        String result = null;

        logMessage("Checking if following path represents a file, directory or link: " + file);

        // -d keeps ls from listing a directory's contents, and ls -l reports a link itself without
        // following it, so a link to a directory comes back as LINK.
        executeCommand("ls -ld " + file.trim());

        try {
            if (hasError()) {
                throw new Exception(_error);
            }

            // Any stderr output was already thrown above, including for a missing path, so this
            // point is reached only with a listing.
            if (_outPut.startsWith("d")) {
                result = DIRECTORY;
            } else if (_outPut.startsWith("l")) {
                result = LINK;
            } else {
                result = FILE;
            }
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Path " + file + " represents: " + result);

        return result;

    }

    /**
     * Returns the directory of the shared shell session, which reflects every earlier cd sent
     * through this instance.
     */
    public String pwd() throws Exception {

        logMessage("Getting current working directory");

        executeCommand("pwd");

        logMessage("Found current working directory: " + _outPut);

        return _outPut;

    }

    /**
     * The cd runs in the shared shell, so relative paths in all later commands resolve against the
     * new directory; any stderr output gives false.
     */
    public boolean chdir(String directory) throws Exception {

        boolean result = true;

        logMessage("Changing directory to: " + directory);

        executeCommand("cd " + directory.trim());

        if (hasError()) {
            result = false;
        }

        logMessage("Changing directory to: " + directory + " was successful?: " + result);

        return result;

    }

    /**
     * cd with no argument goes to the home directory of the shell's user.
     */
    public boolean cd() throws Exception {

        boolean result = true;

        logMessage("Changing directory to home directory");

        executeCommand("cd");

        if (hasError()) {
            result = false;
        }

        logMessage("Changing directory to home directory was successful?: " + result);

        return result;

    }

    /**
     * "cd -" returns to the directory the shell was in before its last directory change.
     */
    public boolean cdToPreviousDir() throws Exception {

        boolean result = true;

        logMessage("Changing directory to previous directory");

        executeCommand("cd -");

        if (hasError()) {
            result = false;
        }

        logMessage("Changing directory to previous directory was successful?: " + result);

        return result;

    }

    /**
     * Throws with the stderr text if there is any; otherwise returns stdout, trimmed like all
     * executeCommand output, so leading and trailing blank lines and spaces in the file are lost.
     */
    public String cat(String file) throws Exception {

        logMessage("Cat file: " + file);

        executeCommand("cat " + file.trim());

        if (hasError()) {
            throw new Exception(_error);
        }

        return _outPut;

    }

    /**
     * -p creates missing parent directories and does not report an error when the directory
     * already exists, so both cases return true.
     */
    public boolean mkdir(String directory) throws Exception {

        boolean result = true;

        logMessage("Creating directory: " + directory);

        executeCommand("mkdir -p " + directory);

        if (hasError()) {
            result = false;
        }

        logMessage("Creating directory " + directory + " was successful? " + result);

        return result;

    }

    /**
     * -f makes rm silent for a missing file, so deleting a file that does not exist returns true.
     */
    public boolean rm(String file) throws Exception {

        boolean result = true;

        logMessage("Deleting file: " + file);

        executeCommand("rm -f " + file);

        if (hasError()) {
            result = false;
        }

        logMessage("Deleting file " + file + " was successful? " + result);

        return result;

    }

    /**
     * A path that does not exist throws from isFileOrDirOrLink instead of returning false, and a
     * link to a directory is reported as LINK, so it is rejected here.
     */
    public boolean rmdir(String directory) throws Exception {

        boolean result = true;

        logMessage("Deleting file: " + directory);

        try {
            if (!isDir(directory)) {
                throw new Exception(directory + " is not a directory");
            }

            // -r removes the directory with its whole contents, and -f suppresses prompts and
            // missing-file errors.
            executeCommand("rm -rf " + directory);

            if (hasError()) {
                result = false;
            }
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Deleting directory " + directory + " was successful? " + result);

        return result;
    }

    /**
     * Skips the type check done by rmdir and deletes files, links or whole directory trees alike.
     */
    public boolean rmFileOrDir(String fileOrDir) throws Exception {

        boolean result = true;

        logMessage("Deleting file/directory: " + fileOrDir);

        executeCommand("rm -rf " + fileOrDir);

        if (hasError()) {
            result = false;
        }

        logMessage("Deleting file/directory " + fileOrDir + " was successful? " + result);

        return result;
    }

    /**
     * Returns null when the client is not logged in. Otherwise it returns the cached name, running
     * "hostname -f" only on the first call; stderr from that command is not checked.
     */
    public String getConnectedHostName() {

        try {
            if (!isLogged()) {
                throw new Exception("Client is not connected");
            }

            if (_realConnectedHostName == null) {
                try {
                    executeCommand("hostname -f");
                    _realConnectedHostName = _outPut;
                } catch (Exception e) {
                    logException(e, new Exception().getStackTrace()[0].getMethodName());
                    // Caching "UNKNOWN" means later calls return it without running the command
                    // again, until a logged-out call resets the cache.
                    _realConnectedHostName = "UNKNOWN";
                }
            }
        } catch (Exception e) {
            _realConnectedHostName = null;
        }

        return _realConnectedHostName;

    }

    /**
     * -r lets directories be copied as well as files; both paths are trimmed, and any stderr
     * output gives false.
     */
    public boolean cp(String from, String to) throws Exception {

        logMessage("Copy from: " + from + ", To: " + to);

        boolean result = true;

        executeCommand("cp -r " + from.trim() + " " + to.trim());

        if (hasError()) {
            result = false;
        }

        logMessage("Copy from: " + from + ", To: " + to + " successful?: " + result);

        return result;

    }

    /**
     * Both paths are trimmed before being joined into the command line; any stderr output gives
     * false.
     */
    public boolean mv(String from, String to) throws Exception {

        boolean result = true;

        logMessage("Move from: " + from + ", To: " + to);

        executeCommand("mv " + from.trim() + " " + to.trim());

        if (hasError()) {
            result = false;
        }

        logMessage("Move from: " + from + ", To: " + to + " successful?: " + result);

        return result;

    }

    /**
     * Needs a command to have run first, since a null _outPut cannot be read. Empty output gives
     * an empty list, and blank lines inside the output stay as empty strings.
     */
    public List getResultAsList() throws Exception {

        List result = new ArrayList();

        BufferedReader br = new BufferedReader(new StringReader(_outPut));

        try {
            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                result.add(line);
            }
        } finally {
            try {
                br.close();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Each close sits in its own try block, so a failure or a null field, as before any login,
     * does not stop the steps that follow.
     */
    public void disconnect() {

        _outPut = null;
        _error = null;

        try {
            _out.close();
        } catch (Exception e) {
        }
        try {
            _in.close();
        } catch (Exception e) {
        }
        try {
            _err.close();
        } catch (Exception e) {
        }
        try {
            _session.close();
        } catch (Exception e) {
        }
        try {
            _client.disconnect();
        } catch (Exception e) {
        }

        // Clearing the forwarding client makes initiateForwardingClient fetch a new one after the
        // next login.
        _scp = null;
        _forwardingClient = null;
        _isConnected = false;

    }

    /**
     * Example: the command pwd is sent as: pwd; echo "AUTO_COMP"; echo "AUTO_COMP" >&2; followed
     * by a newline. The newline makes the shell run the line, and the markers tell the reader
     * where the output of this command ends.
     */
    public String executeCommand(String command) throws Exception {

        String result = null;

        logMessage("Executing command: " + command);

        try {

            _lastCommand = command;

            // echo a marker on stdout and stderr so the end of the command's output can be detected
            String modifiedCommand = command + "; echo \"" + COMMAND_RETURN + "\"; echo \"" + COMMAND_RETURN + "\" >&2;\n";

            // getBytes uses the platform default charset to encode the command.
            _out.write(modifiedCommand.getBytes());

            // The flush pushes the command to the remote side before the blocking read below waits
            // for its output.
            _out.flush();

            // Blocks until the marker has arrived on stdout or the stream ends.
            result = ByteUtility.convertBytesToString(contentOfInputStream(_in));

            // Example: "/home/u\nAUTO_COMP\n" becomes "/home/u". If the stream ended without the
            // marker, indexOf returns -1 and substring throws, which is logged and rethrown below.
            result = result.substring(0, result.indexOf(COMMAND_RETURN)).trim();

            _outPut = result;

            logMessage("Std Out: " + _outPut);

            // Stderr is read only after stdout has been fully read; it carries its own marker and
            // is cut the same way.
            String error = ByteUtility.convertBytesToString(contentOfInputStream(_err));

            error = error.substring(0, error.indexOf(COMMAND_RETURN)).trim();

            _error = error;

            logMessage("Std Err: " + _error);

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Done Executing command: " + command);


        return result;
    }

    /**
     * Same protocol as executeCommand, but whitespace around the output is kept.
     */
    public String executeCommandWithoutTrimmingResult(String command) throws Exception {

        String result = null;

        logMessage("Executing command: " + command);

        try {

            _lastCommand = command;

            String modifiedCommand = command + "; echo \"" + COMMAND_RETURN + "\"; echo \"" + COMMAND_RETURN + "\" >&2;\n";

            _out.write(modifiedCommand.getBytes());

            _out.flush();

            result = ByteUtility.convertBytesToString(contentOfInputStream(_in));

            // Example: "a\n\nAUTO_COMP\n" gives "a\n\n", because the newline before the marker is
            // not trimmed away.
            result = result.substring(0, result.indexOf(COMMAND_RETURN));

            _outPut = result;

            logMessage("Std Out: " + _outPut);

            String error = ByteUtility.convertBytesToString(contentOfInputStream(_err));

            error = error.substring(0, error.indexOf(COMMAND_RETURN));

            _error = error;

            logMessage("Std Err: " + _error);

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Done Executing command: " + command);


        return result;
    }

    /**
     * Needs a command to have run, since _error is null before the first command and after
     * disconnect. Any stderr text counts as an error, warnings included.
     */
    public boolean hasError() {

        logMessage("Checking if last command: " + _lastCommand + " had any error?");

        boolean result = _error.length() == 0 ? false : true;

        logMessage("Found error for command: " + _lastCommand + "?: " + result);

        return result;
    }

    public String getError() {

        return _error;
    }

    public String getOutPut() {
        return _outPut;
    }

    /**
     * Checks the flag set by login rather than the live connection state.
     */
    public void initiateForwardingClient() throws Exception {
        try {
            logMessage("Trying to initiate port forwarding client");

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            // Fetched once per connection and reused for every forwarding added later.
            if (_forwardingClient == null) {
                _forwardingClient = _client.getForwardingClient();
            } else {
                logMessage("Port forwarding client already initiated");
            }
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }
    }

    /**
     * The forwarding is first registered under uniqueName and then started;
     * removeLocalPortForwarding needs the same name to stop and remove it.
     */
    public void addLocalPortForwarding(String uniqueName, String addressToBind, int portToBind, String hostToConnect, int portToConnect) throws Exception {
        try {
            logMessage("Trying to local port forward with configuration: NAME: " + uniqueName + ", LOCAL ADDRESS: " + addressToBind
                    + ", LOCAL PORT: " + portToBind + ", REMOTE HOST: " + hostToConnect + ", REMOTE PORT: " + portToConnect);

            initiateForwardingClient();

            _forwardingClient.addLocalForwarding(uniqueName, addressToBind, portToBind, hostToConnect, portToConnect);

            _forwardingClient.startLocalForwarding(uniqueName);

            logMessage("Successfully local port forwarding with configuration: NAME: " + uniqueName + ", LOCAL ADDRESS: " + addressToBind
                    + ", LOCAL PORT: " + portToBind + ", REMOTE HOST: " + hostToConnect + ", REMOTE PORT: " + portToConnect);

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

    }

    /**
     * Same as the local version, but registers and starts a remote forwarding; the log text reuses
     * the local and remote labels.
     */
    public void addRemotePortForwarding(String uniqueName, String addressToBind, int portToBind, String hostToConnect, int portToConnect) throws Exception {
        try {
            logMessage("Trying to remote port forward with configuration: NAME: " + uniqueName + ", LOCAL ADDRESS: " + addressToBind
                    + ", LOCAL PORT: " + portToBind + ", REMOTE HOST: " + hostToConnect + ", REMOTE PORT: " + portToConnect);

            initiateForwardingClient();

            _forwardingClient.addRemoteForwarding(uniqueName, addressToBind, portToBind, hostToConnect, portToConnect);

            _forwardingClient.startRemoteForwarding(uniqueName);

            logMessage("Successfully remote port forwarding with configuration: NAME: " + uniqueName + ", LOCAL ADDRESS: " + addressToBind
                    + ", LOCAL PORT: " + portToBind + ", REMOTE HOST: " + hostToConnect + ", REMOTE PORT: " + portToConnect);

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }
    }

    /**
     * Needs initiateForwardingClient to have run earlier, since no forwarding client is fetched
     * here.
     */
    public void removeLocalPortForwarding(String uniqueName) throws Exception {

        logMessage("Trying to stop and remove local port forward with configuration: NAME: " + uniqueName);

        try {
            // A failed stop is only logged, so an entry that was never started or was already
            // stopped can still be removed.
            _forwardingClient.stopLocalForwarding(uniqueName);
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
        }

        // Unlike the stop step, a failure here is rethrown to the caller.
        try {
            _forwardingClient.removeLocalForwarding(uniqueName);
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successfully stopped and removed local port forward with configuration: NAME: " + uniqueName);

    }

    /**
     * Needs a forwarding client from an earlier add call; a failed stop is ignored without
     * logging, and only a failed removal is rethrown.
     */
    public void removeRemotePortForwarding(String uniqueName) throws Exception {

        logMessage("Trying to stop and remove remote port forward with configuration: NAME: " + uniqueName);

        try {
            _forwardingClient.stopRemoteForwarding(uniqueName);
        } catch (Exception ex) {
        }

        try {
            _forwardingClient.removeRemoteForwarding(uniqueName);
        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successfully stopped and removed remote port forward with configuration: NAME: " + uniqueName);
    }

    /**
     * Returns the client opened during login, or opens one here if that first attempt failed.
     */
    public SftpClient getSftpClient() throws Exception {

        logMessage("Trying to create Secure Ftp client");

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            if (_ftp == null) {
                _ftp = _client.openSftpClient();

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successfully created Secure Ftp client");

        return _ftp;

    }

    /**
     * Copies a local file to the remote path; the true argument asks scp to copy recursively.
     */
    public void scpTo(String localFile, String remoteFile) throws Exception {

        logMessage("Scp To:- Local: " + localFile + ", Remote: " + remoteFile);

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            // If this attempt fails and _fixScp is set, _scp is replaced by a newly opened client
            // and the copy is tried once more; a second failure goes to the caller.
            try {
                _scp.put(localFile, remoteFile, true);
            } catch (Exception ex) {

                if (!_fixScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                _scp.put(localFile, remoteFile, true);
            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successful Scp To:- Local: " + localFile + ", Remote: " + remoteFile);
    }

    /**
     * Same retry rule as the single-file version, with several local files sent to one remote
     * target.
     */
    public void scpTo(String[] localFiles, String remoteFile) throws Exception {

        logMessage("Scp To:- Local: " + StringParseUtility.convertStringArrayToString(localFiles, ", ") + ", Remote: " + remoteFile);

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            try {
                _scp.put(localFiles, remoteFile, true);
            } catch (Exception ex) {

                if (!_fixScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                _scp.put(localFiles, remoteFile, true);

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successful Scp To:- Local: " + StringParseUtility.convertStringArrayToString(localFiles, ", ") + ", Remote: " + remoteFile);
    }


    /**
     * The content is read into memory once, so the retry can resend the same bytes, because the
     * caller's stream cannot be read a second time.
     */
    public void scpTo(InputStream is, String remoteFile) throws Exception {

        logMessage("Scp content of inputstream: " + is + " to remote file: " + remoteFile);

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            // scp sends the length first, and available() may be less than what the stream holds,
            // so the whole content is read first.
            byte[] content = ByteUtility.readBytes(is);
            try {
                _scp.put(new ByteArrayInputStream(content), content.length, null, remoteFile);
            } catch (Exception ex) {

                if (!_fixScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                // The retry wraps the same buffered array in a new ByteArrayInputStream, because
                // the first stream may already have been partly consumed.
                _scp.put(new ByteArrayInputStream(content), content.length, null, remoteFile);

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successfully scp content of inputstream: " + is + " to remote file: " + remoteFile);

    }

    /**
     * Argument order is local first and remote second, the same as scpTo, even though data flows
     * from remote to local.
     */
    public void scpFrom(String localFile, String remoteFile) throws Exception {

        logMessage("Scp From:- Remote: " + remoteFile + ", Local: " + localFile);

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            try {
                // If this attempt fails and _fixScp is set, the copy is tried once more on a newly
                // opened client.
                _scp.get(localFile, remoteFile, true);
            } catch (Exception ex) {
                if (!_fixScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                _scp.get(localFile, remoteFile, true);

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successful Scp From:- Remote: " + remoteFile + ", Local: " + localFile);
    }

    /**
     * Fetches several remote files into one local target, with the same single retry rule.
     */
    public void scpFrom(String localFile, String[] remoteFiles) throws Exception {

        logMessage("Scp From:- Remote: " + StringParseUtility.convertStringArrayToString(remoteFiles, ", ") + ", Local: " + localFile);

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            try {
                _scp.get(localFile, remoteFiles, true);
            } catch (Exception ex) {

                if (!_fixScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                _scp.get(localFile, remoteFiles, true);

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successful Scp From:- Remote: " + StringParseUtility.convertStringArrayToString(remoteFiles, ", ") + ", Local: " + localFile);
    }

    /**
     * Returns the whole remote file as a byte array, read in chunks of 1024 bytes until read
     * returns zero or less.
     */
    public byte[] scpFrom(String remoteFile) throws Exception {

        logMessage("Scp From:- Remote: " + remoteFile);

        byte[] result = null;

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            // The flag separates a failure while opening the transfer, which may be retried, from
            // a failure while reading, which is rethrown, since part of the data has already been
            // consumed by then.
            boolean problemInScp = true;

            try {
                InputStream is = _scp.get(remoteFile);

                problemInScp = false;

                ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();

                int numbytes;

                byte[] buf = new byte[1024];

                while ((numbytes = is.read(buf)) > 0) {
                    byteArrayOutput.write(buf, 0, numbytes);
                }

                result = byteArrayOutput.toByteArray();
                is.close();

            } catch (Exception ex) {
                logException(ex, new Exception().getStackTrace()[0].getMethodName());

                // Example: if get itself throws, problemInScp is still true and, with _fixScp set,
                // the transfer is retried; if read throws later, the flag is false and the
                // exception is rethrown.
                if (!_fixScp || !problemInScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                InputStream is = _scp.get(remoteFile);

                ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();

                int numbytes;

                byte[] buf = new byte[1024];

                while ((numbytes = is.read(buf)) > 0) {
                    byteArrayOutput.write(buf, 0, numbytes);
                }

                result = byteArrayOutput.toByteArray();
                is.close();

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successful Scp From:- Remote: " + remoteFile);

        return result;
    }


    /**
     * Same retry rule as the byte-array version, but writes the content to the caller's writer and
     * flushes it without closing it, so the writer stays owned by the caller.
     */
    public void scpFrom(String remoteFile, Writer writer) throws Exception {
        logMessage("Scp From:- Remote: " + remoteFile);

        try {

            if (!_isConnected) {
                throw new Exception("SSH Client is not connected");
            }

            boolean problemInScp = true;

            try {
                InputStream is = _scp.get(remoteFile);

                problemInScp = false;

                ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();

                int numbytes;

                byte[] buf = new byte[1024];

                while ((numbytes = is.read(buf)) > 0) {
                    byteArrayOutput.write(buf, 0, numbytes);
                }

                // toString decodes the bytes with the platform default charset.
                String res = byteArrayOutput.toString();
                is.close();
                
                // A newline is added after the content, so the writer receives one more character
                // than the file holds.
                writer.write(res + '\n');
                
                writer.flush();

            } catch (Exception ex) {
                logException(ex, new Exception().getStackTrace()[0].getMethodName());

                if (!_fixScp || !problemInScp) {
                    throw ex;
                }

                _scp = _client.openScpClient();

                InputStream is = _scp.get(remoteFile);

                ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();

                int numbytes;

                byte[] buf = new byte[1024];

                while ((numbytes = is.read(buf)) > 0) {
                    byteArrayOutput.write(buf, 0, numbytes);
                }

                String res = byteArrayOutput.toString();
                is.close();
                
                writer.write(res + '\n');
                
                writer.flush();

            }

        } catch (Exception e) {
            logException(e, new Exception().getStackTrace()[0].getMethodName());
            throw e;
        }

        logMessage("Successful Scp From:- Remote: " + remoteFile);
    }

    // Reads until the end marker has arrived and no more data is pending, or the stream ends
    private static byte[] contentOfInputStream(InputStream is) throws Exception {

        // Returns everything read so far, including the marker and anything after it;
        // executeCommand then cuts the text at the marker.
        int numbytes;

        ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();

        try {

            byte[] buf = new byte[1024];

            // A read of zero or less, meaning the stream has ended, stops the loop and returns
            // what has been gathered.
            while ((numbytes = is.read(buf)) > 0) {
                byteArrayOutput.write(buf, 0, numbytes);
                // The marker is looked for only when no more bytes are waiting. The whole buffer
                // is copied and searched each time, so a marker split across two reads is still
                // found.
                if (is.available() == 0) {
                    if (ByteUtility.indexOfBytes(byteArrayOutput.toByteArray(), COMMAND_RETURN.getBytes()) != -1) {
                        // Waits 200 ms after the marker is found before returning, which adds that
                        // delay to every command.
                        Thread.sleep(200L);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // The stack trace is printed to standard error as well as rethrown, whatever the
            // logging settings are.
            e.printStackTrace();
            throw e;
        } 

        return byteArrayOutput.toByteArray();
    }

    /**
     * Logger.throwing records at FINER level, so these entries appear only if the logger and its
     * handlers accept FINER.
     */
    private static void logException(Exception e, String sourceMethod) {
        if (_doLogging && _logger != null) {
            _logger.throwing("SSHUtil", sourceMethod, e);
        }
    }

    /**
     * Logs at INFO, and only when logging is switched on and a logger has been set.
     */
    private static void logMessage(String msg) {
        if (_doLogging && _logger != null) {
            _logger.info(msg);
        }
    }

    private static void logError(String error) {
        if (_doLogging && _logger != null) {
            _logger.severe(error);
        }
    }


    /**
     * Only the first logger set is kept, and later calls are ignored; because the field is static,
     * that one logger serves every instance.
     */
    public static void setLogger(Logger logger) {
        if (_logger == null) {
            _logger = logger;
        }
    }

    /**
     * Affects every instance at once, since the flag is static.
     */
    public static void doLogging(boolean log) {
        _doLogging = log;
    }
}
