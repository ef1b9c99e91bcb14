/*
 * SSHClient runs remote shell commands and SCP copies over one trilead SSH connection. login must
 * come first: it opens the connection and authenticates with a password or a key file, and every
 * later call uses that connection. executeCommand opens a fresh session for each command, prefixes
 * a cd to the directory remembered from earlier "cd" commands, and reads stdout fully, then
 * stderr, into strings and an optional Writer. The results go into one shared two-slot output
 * array. A blocking command runs the same code on a BlockingCommandThread, and stopBlockingCommand
 * ends it through a volatile flag that the read loops check between lines.
 */
package org.velronix.util;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SCPClient;
import com.trilead.ssh2.Session;
import com.trilead.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.StringTokenizer;

public class SSHClient {

	private String _user = null;
	private String _host = null;
	private String _password = null;
	private int _port = -1;
	private Connection _connection = null;
	private final static int DEFAULT_SSH_PORT = 22;
	private boolean _loggedIn = false;
	private Session _session = null;
	private InputStream _stdout = null;
	private InputStream _stderr = null;
	private BufferedReader _stdOutReader = null;
	private BufferedReader _stdErrReader = null;
    /**
     * Slot 0 holds stdout and slot 1 holds stderr of the latest command. executeCommand returns
     * this same array, so an array a caller got earlier is overwritten by the next command.
     */
    private String[] output = new String[2];
	/**
	 * Volatile because stopBlockingCommand sets it on the caller's thread while the read loops of
	 * the BlockingCommandThread read it.
	 */
	private volatile boolean _stopBlockingCommand = false;
	/**
	 * Null means commands run in the session's default directory.
	 */
	private String _workingDir = null;
	private BlockingCommandThread _blockingCommand = null;
	private String _keyPassword = null;
	private String _keyPath = null;

	private SCPClient _scp = null;

	public SSHClient(String hostName, String userName, String password) {
		_host = hostName;
		_user = userName;
		_password = password;
		_port = DEFAULT_SSH_PORT;
	}

	public SSHClient(String hostName, int port, String userName, String password) {
		_host = hostName;
		_user = userName;
		_password = password;
		_port = port;
	}

	public SSHClient(String hostName, int port, String userName, String keyPassword, String keyPath) {
		_host = hostName;
		_user = userName;
		_keyPassword = keyPassword;
		_port = port;
		_keyPath = keyPath;
	}

	// Key based login; without a key path $HOME/.ssh/id_rsa is used
	public SSHClient(String hostName, String userName, String keyPassword, String keyPath) {
		_host = hostName;
		_user = userName;
		_keyPassword = keyPassword;
		_port = DEFAULT_SSH_PORT;
		_keyPath = keyPath;
	}

	/**
	 * The Connection object is created only on the first login and reused after that. Password
	 * login is used when both user and password are set. Otherwise a public key from _keyPath, or
	 * $HOME/.ssh/id_rsa, is used. _loggedIn becomes true only when authentication returns true.
	 */
	public void login() throws Exception {
		// connect.
		if (_connection == null) {
			_connection = new Connection(_host, _port);
		}

		_connection.connect();

		// authenticate.
		boolean isAuthenticated = false;
		if (_user != null) {
			if (_password != null) {
				isAuthenticated = _connection.authenticateWithPassword(_user, _password);
			} else {
				File keyfile = null;
				if (_keyPath != null) {
					keyfile = new File(_keyPath);
				} else {
					keyfile = new File(System.getProperty("user.home") + "/.ssh/id_rsa");
				}

				System.out.println(keyfile.getAbsolutePath());
				isAuthenticated = _connection.authenticateWithPublicKey(_user, keyfile, _keyPassword);
			}
		} else {
			File keyfile = null;
			if (_keyPath != null) {
				keyfile = new File(_keyPath);
			} else {
				keyfile = new File(System.getProperty("user.home") + "/.ssh/id_rsa");
			}
			// With no user given, the local account name is sent as the remote user.
			String tmpUser = System.getProperty("user.name");

			isAuthenticated = _connection.authenticateWithPublicKey(tmpUser, keyfile, _keyPassword);
		}
		if (isAuthenticated == false) {
			throw new Exception("Authentication failed.");
		}
		_loggedIn = true;
	}

	private void closeSession() {
		try {
			_session.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each close has its own try, so a failure closing the session (none is open before the first
	 * command) still lets the connection close.
	 */
	public void logout() {
		try {
			_session.close();
		} catch (Exception e) {
			// ignored
		}
		try {
			_connection.close();
		} catch (Exception e) {
			// ignored
		}
		_loggedIn = false;
	}

	/**
	 * This method copies the file specified by sourceFile to the destination specified by destinationDir
	 * 
	 * @param sourceFile
	 * @param destinationDir
	 * @throws Exception
	 */
	public void copyFrom(String sourceFile, String destinationDir) throws Exception {
		// Each copy creates a new SCPClient on the logged-in connection. Before login, _connection
		// is null.
		_scp = _connection.createSCPClient();
		_scp.get(sourceFile, destinationDir);
	}

	/**
	 * This method copies list of files specified by sourceFiles to the destination specified by destinationDir
	 * 
	 * @param sourceFiles
	 * @param destinationDir
	 * @throws Exception
	 */
	public void copyFrom(String[] sourceFiles, String destinationDir) throws Exception {
		_scp = _connection.createSCPClient();
		_scp.get(sourceFiles, destinationDir);
	}

	/**
	 * This method copies the file pointed to by sourceFile to outStream
	 * 
	 * @param sourceFile
	 * @param outStream
	 * @throws Exception
	 */
	public void copyFrom(String sourceFile, OutputStream outStream) throws Exception {
		_scp = _connection.createSCPClient();
		_scp.get(sourceFile, outStream);
	}

	/**
	 * This method copies the local file sourceFile to the remote ssh location destinationDir
	 * 
	 * @param sourceFile
	 * @param destinationDir
	 * @throws Exception
	 */
	public void copyTo(String sourceFile, String destinationDir) throws Exception {
		_scp = _connection.createSCPClient();
		_scp.put(sourceFile, destinationDir);
	}

	public String[] executeCommand(String cmd) throws Exception {
		return executeCommand(cmd, null, true, true);
	}

	public String[] executeCommand(String cmd, Writer writer, boolean monitorOutPut) throws Exception {
		return executeCommand(cmd, writer, monitorOutPut, true);
	}

	/**
	 * checkIfBlocking is false only when called from BlockingCommandThread.run, which would
	 * otherwise see its own running flag and throw.
	 */
	private String[] executeCommand(String cmd, Writer writer, boolean monitorOutPut, boolean checkIfBlocking)
			throws Exception {
		checkLoggedIn();
		if (checkIfBlocking) {
			checkBlockingCommand();
		}

		output[0] = null;
		output[1] = null;

		// A bare "cd" clears the remembered directory, so later commands start in the session's
		// default directory. "cd dir" stores the second token, joined to the remembered directory
		// when it is relative. The command itself runs in the directory remembered before it.
		String previousDir = _workingDir;
		if ("cd".equals(cmd.trim())) {
			_workingDir = null;
		} else if (cmd.trim().startsWith("cd ")) {
			StringTokenizer st = new StringTokenizer(cmd);
			st.nextToken();
			String dir = st.nextToken();
			// Only the second token counts. For example, with _workingDir "/opt", "cd logs" gives
			// "/opt/logs", while "cd /var" or "cd ~/x" replaces it.
			_workingDir = (previousDir == null || dir.startsWith("/") || dir.startsWith("~")) ? dir : previousDir + "/" + dir;
		}

		_session = _connection.openSession();
		_stdout = new StreamGobbler(_session.getStdout());
		_stderr = new StreamGobbler(_session.getStderr());
		_stdOutReader = new BufferedReader(new InputStreamReader(_stdout));
		_stdErrReader = new BufferedReader(new InputStreamReader(_stderr));
		String result = null;
		String result1 = null;

		try {
			// If current working directory is set then we first go to that directory
			String tmpCmd = "";
			// For example, with previousDir "/opt", "ls" runs as "cd /opt && ls".
			if (previousDir != null) {
				tmpCmd = "cd " + previousDir + " && " + cmd;
			} else {
				tmpCmd = cmd;
			}
			_session.execCommand(tmpCmd);

			String line = null;

			// Stdout is drained to its end before stderr is read. The first line is always kept.
			// Later lines are appended only when monitorOutPut is true, so with false only the
			// first line is returned, yet the writer still receives every line.
			while (true) {
				if (_stopBlockingCommand) {
					break;
				}
				line = _stdOutReader.readLine();
				if (line == null) {
					break;
				}

				if (result == null) {
					result = line;
					writeUsingWriter(writer, line);
					continue;
				}
				if (monitorOutPut) {
					result = result + "\n" + line;
				}
				writeUsingWriter(writer, "\n" + line);

			}

			// Stderr follows the same rules as stdout. Stderr reading begins only after stdout
			// reports end of stream.
			while (true) {
				if (_stopBlockingCommand) {
					break;
				}
				line = _stdErrReader.readLine();
				if (line == null) {
					break;
				}

				if (result1 == null) {
					result1 = line;
					writeUsingWriter(writer, line);
					continue;
				}
				if (monitorOutPut) {
					result1 = result1 + "\n" + line;
				}
				writeUsingWriter(writer, "\n" + line);
			}

			// After a stop, the flag is cleared here so the next command is not cut short.
			if (_stopBlockingCommand) {
				closeSession();
				_stopBlockingCommand = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession();
		}
		// A stream that produced no lines leaves its slot null.
		output[0] = result;
		output[1] = result1;
		return output;

	}

	public String getStdOutOfLastCommand() {
		return output[0];
	}

	private void checkBlockingCommand() throws Exception {
		if (_blockingCommand != null) {
			if (_blockingCommand.isRunning()) {
				throw new Exception(
						"Blocking command is running. You mus call stopBlockingCommand() before you can execute another command.");
			}
		}

	}

	private void checkLoggedIn() throws Exception {
		if (_loggedIn == false) {
			throw new Exception("You must login by calling login() method first.");
		}

	}

	public String getStdErrOfLastCommand() {
		return output[1];

	}

	/**
	 * This is true whenever any stderr line was read, even a warning. The exit status is never
	 * checked.
	 */
	public boolean lastCommandHadError() {
		return output[1] != null;

	}

	/**
	 * Returns at once, because the thread's constructor starts it. Only one blocking command may
	 * run, and executeCommand refuses to run while it does.
	 */
	public void executeBlockingCommand(String cmd, Writer writer, boolean monitorOutPut) throws Exception {
		checkBlockingCommand();
		_blockingCommand = new BlockingCommandThread(cmd, writer, monitorOutPut);
	}

	public void stopBlockingCommand() {
		if (_blockingCommand != null) {
			_stopBlockingCommand = true;
			// Polls every 100 ms until run() has finished, which happens at the next line boundary
			// or at end of stream.
			while (_blockingCommand.isRunning()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			// A command that had already ended did not see the flag; it must not stop the next.
			_stopBlockingCommand = false;
		}
	}

	public void blockForBlockingCommand() {
		if (_blockingCommand != null) {
			// Checks every 10 seconds, so this can return up to 10 seconds after the command ends.
			while (_blockingCommand.isRunning()) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Errors from the writer are swallowed. Flushing after each write lets the writer see output
	 * as it arrives.
	 */
	private static void writeUsingWriter(Writer writer, String text) {
		if (writer != null) {
			try {
				writer.write(text);
				writer.flush();
			} catch (Exception e) {

			}
		}
	}

	public class BlockingCommandThread extends Thread {

		private String _cmd = null;
		// true from creation: the constructor starts the thread, and callers look at it at once
		private volatile boolean _isRunning = true;
		private Writer _writer = null;
		private boolean _monitorOut = true;

		public BlockingCommandThread(String cmd, Writer writer, boolean monitorOutPut) {
			_cmd = cmd;
			_writer = writer;
			_monitorOut = monitorOutPut;

			start();
		}

		/**
		 * This constructor leaves the writer null and keeps monitorOut true, so the output is only
		 * collected.
		 */
		public BlockingCommandThread(String cmd) {
			_cmd = cmd;
			start();
		}

		public void run() {
			try {
				executeCommand(_cmd, _writer, _monitorOut, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after the command returns or throws, so the waiting loops in
			// stopBlockingCommand and blockForBlockingCommand end either way.
			_isRunning = false;
		}

		public boolean isRunning() {
			return _isRunning;
		}

	}

}
