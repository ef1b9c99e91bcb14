package org.velronix.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.velronix.util.StringParseUtility;

/**
 * Main driver to identify database calls being made from Java code.
 * 
 * Usage: java org.velronix.database.DbAnalysis <PropertyFileName>
 * 
 */
public class DbAnalysis {

	/**
	 * A simple DB Connection.
	 */
	private Connection _analysisConn = null;

	/**
	 * DB Login User for standard DB Connection.
	 */
	private String _analysisDbUser = null;

	/**
	 * DB Password for standard DB Connection.
	 */
	private String _analysisPassword = null;

	/**
	 * URL for DB (can be thin client / RAC / Failover etc.).
	 */
	private String _analysisDbUrl = null;

	/**
	 * DB Driver.
	 */
	private static final String _driver = "oracle.jdbc.driver.OracleDriver";

	/**
	 * Pakage names that need to be filtered from the databse.
	 */
	private String[] _packages = null;

	/**
	 * Writer for standard analysis result file.
	 */
	private Writer _analysisWriter = null;

	/**
	 * Version of the application for which analysis is being performed.
	 */
	private String _versionNum = null;

	/**
	 * Backup files for result directory.
	 */
	private String _resultBackupDir = null;

	/**
	 * Result directory where analysis output queries will be stored.
	 */
	private String _resultDir = null;

	/**
	 * Result file name where analysis output queries will be stored.
	 */
	private String _resultFileName = null;

	/**
	 * Full Result file name with path.
	 */
	private String _fullResultFileName = null;

	/**
	 * Flag indicating whether to run the DbAnalysis at all or not.
	 */
	private boolean _executeDbAnalysis = true;

	/**
	 * Database user names for which analysis has to be performed.
	 */
	private String[] _userNames = null;

	/**
	 * Custom filters that need to be applied.
	 */
	private String[] _customFilters = null;

	/**
	 * Database user names for which package filtering has to be performed.
	 */
	private String[] _packageUsersOnly = null;

	/**
	 * Database user names for which master table filtering has to be performed.
	 */
	private String[] _tableUsersOnly = null;

	/**
	 * Object identifying database state before the action is performed.
	 */
	private DbAnalysisPart preRes[] = null;

	/**
	 * Object identifying database state after the action is performed.
	 */
	private DbAnalysisPart postRes[] = null;

	/**
	 * Filter type to be applied for package name / table name / none.
	 */
	private int _smartFilterType = -1;

	/**
	 * Filter type to be applied for package name / table name / none as String
	 * indicator.
	 */
	private String _filterTypeAsString = null;

	/**
	 * Name of action for which database calls are being analyzed.
	 */
	private String _actionName = null;

	/**
	 * Resource bundle for reading in properties from properties file.
	 */
	private ResourceBundle _resource = null;

	/**
	 * Delimiter used for parsing strings.
	 */
	private static String _delimiter = ",";

	/**
	 * Simple Date format for building default result file name and backup
	 * directory.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
	"yyyyMMdd_HHmmss");

	/**
	 * Date obejcts for identifying the date associated with the file name for
	 * default result file name and backup directory.
	 */
	private Date date = new Date(System.currentTimeMillis());

	/**
	 * Logger for logging all statements.
	 */
	private static Logger _logger = null;

	/**
	 * Log all statements to file if set to true.
	 */
	private static boolean _doLogging = true;

	/**
	 * Static block to initialize logging for this class.
	 */
	static {
		// Logging settings come from DbAnalysisPart. The log helpers check both the flag and the
		// logger, so a null logger only silences logging.
		_doLogging = DbAnalysisPart.isLogging();
		_logger = DbAnalysisPart.getLogger();
	}

	/**
	 * Constructor for the main administrator for DbAnalysis class. Reads all
	 * properties and initializes all member variables appropriately.
	 * 
	 * @param propertyFileName
	 *            the name of the property file (within the classpath
	 *            specified when running application).
	 */
	public DbAnalysis(final String propertyFileName) {
		try {
			logMessage("Starting Database Calls Analysis....");

			String tmpProp = null;
			// ResourceBundle.getBundle takes a base name without the ".properties" suffix, so it
			// is stripped, e.g. "dbanalysis.properties" gives "dbanalysis". Any other dots are
			// kept and act as package separators in the lookup.
			if (propertyFileName.endsWith(".properties")) {
				tmpProp = propertyFileName.substring(0, propertyFileName
						.lastIndexOf("."));
			} else {
				tmpProp = propertyFileName;
			}

			logMessage("Using property file: " + tmpProp);

			// A missing bundle or any missing required key throws. The outer catch then exits with
			// status 1.
			_resource = ResourceBundle.getBundle(tmpProp);

			logMessage("Property file location: "
					+ StringParseUtility.getFullPathToFile(tmpProp
							+ ".properties"));
			logMessage("Properties in property file: \n"
					+ printProperties(_resource));

			_versionNum = _resource
			.getString("org.velronix.database.appversionnumber");
			try {
				String execAnal = _resource
				.getString("org.velronix.database.executedbanalysis");
				// Any value other than "false" (case-insensitive), including a missing property,
				// runs the analysis.
				if ("true".equalsIgnoreCase(execAnal)) {
					_executeDbAnalysis = true;
				} else if ("false".equalsIgnoreCase(execAnal)) {
					_executeDbAnalysis = false;
				} else {
					_executeDbAnalysis = true;
					System.out.println("Uknown parameter "
							+ execAnal
							+ " passed for property "
							+ "org.velronix.database.executedbanalysis. "
							+ "Only true or false are allowed. Performing "
							+ "DbAnalysis as default");
				}
			} catch (Exception e) {
				_executeDbAnalysis = true;
				System.out
				.println("Could not find value for property " +
						"org.velronix.database.executedbanalysis. Performing " +
				"DbAnalysis as default");
			}
			// The driver is loaded even when analysis is disabled, and a failure here aborts
			// startup.
			Class.forName(_driver);
			// When analysis is disabled, none of the connection, result or filter fields are set
			// and they stay null. The flag is still passed into every DbAnalysisPart call.
			if (_executeDbAnalysis) {
				_analysisDbUrl = _resource
				.getString("org.velronix.database.dburl");
				_analysisDbUser = _resource
				.getString("org.velronix.database.dbuser");
				_analysisPassword = _resource
				.getString("org.velronix.database.dbpassword");

				try {
					// The version is appended with no separator, so the configured value needs its
					// own trailing separator, e.g. "backup/" with "1.2" gives "backup/1.2". The
					// default includes a timestamp.
					_resultBackupDir = _resource
					.getString("org.velronix.database.resultbackupdir") +
					_versionNum;
				} catch (Exception e) {
					_resultBackupDir = generateDefaultBackUpDir();
					System.out
					.println("Could not find value for property " +
							"org.velronix.database.resultbackupdir. Using default" +
							" backup directory as "
							+ _resultBackupDir);
				}

				try {
					_resultDir = _resource
					.getString("org.velronix.database.htmlresultdir");
				} catch (Exception e) {
					_resultDir = generateDefaultOutputDir();
					System.out
					.println("Could not find value for property " +
							"org.velronix.database.htmlresultdir. Using default " +
							"html result directory as "
							+ _resultDir);
				}

				try {
					String resFilename = _resource
					.getString("org.velronix.database.htmlresultfilename");
					// Only the last extension is replaced and the version goes before ".html",
					// e.g. "result.htm" with version "1.2" gives "result1.2.html". A name without
					// a dot only gets ".html" appended.
					if (resFilename.indexOf(".") != -1) {
						_resultFileName = resFilename.substring(0,
								resFilename.lastIndexOf(".")) +
								_versionNum + ".html";
					} else {
						_resultFileName = resFilename +
						".html";
					}
				} catch (Exception e) {
					_resultFileName = generateDefaultOutputFileName(_versionNum);
					System.out
					.println("Could not find value for property " +
							"org.velronix.database.htmlresultfilename. Using " +
							"default html result fila name as "
							+ _resultFileName);
				}

				_fullResultFileName = _resultDir + File.separator
				+ _resultFileName;

				// The connection is opened before the result file is created, so a failure in file
				// creation reaches the outer catch with an open connection to close.
				_analysisConn = DbAnalysisPart.createConnection(
						_analysisDbUrl, _analysisDbUser, _analysisPassword,
						_executeDbAnalysis);

				File resultFile = DbAnalysisPart.createFile(_resultDir,
						_resultFileName);

				_analysisWriter = DbAnalysisPart.getWriterToFile(resultFile);

				// This property is required. It has no fallback, unlike the optional ones around
				// it.
				_userNames = DbAnalysisPart.parseStringValues(_resource
						.getString("org.velronix.database.dbuserstobemonitored"),
						_delimiter);

				try {
					_customFilters = DbAnalysisPart
					.parseStringValues(
							_resource
							.getString("org.velronix.database.customfilters"),
							_delimiter);
					// An empty filter list is normalised to null, so "no custom filters" has a
					// single representation and prints as "None".
					if (_customFilters.length == 0) {
						_customFilters = null;
					}
				} catch (Exception e) {
					System.out.println("Could not find value for property " +
							"org.velronix.database.customfilters. Using default " +
					"value of no custom filters");
					_customFilters = null;
				}

				// The filter type is required. A missing key or an unknown value propagates to the
				// outer catch and stops the program. Codes: 1 package, 2 table, 3 both, 4 none.
				try {
					String filterType = _resource
					.getString("org.velronix" +
					".database.filteronpackageandortable");
					if ("package".equalsIgnoreCase(filterType)) {
						_smartFilterType = DbAnalysisPart.FILTERPACKAGEONLY;
						_filterTypeAsString = "Package Only";
					} else if ("table".equalsIgnoreCase(filterType)) {
						_smartFilterType = DbAnalysisPart.FILTERTABLEONLY;
						_filterTypeAsString = "Table Only";
					} else if ("packageandtable".equalsIgnoreCase(filterType)) {
						_smartFilterType = DbAnalysisPart.FILTERBOTHPACKAGEANDTABLE;
						_filterTypeAsString = "Both Package And Table";
					} else if ("none".equalsIgnoreCase(filterType)) {
						_smartFilterType = DbAnalysisPart.FILTERNONE;
						_filterTypeAsString = "None";
					} else {
						throw new Exception("Uknown value for property " +
								"org.velronix.database.filteronpackageandortable: " +
								filterType +
								". Only values allowed are package, table, " +
								"packageandtable and none.");
					}
				} catch (Exception e) {
					throw e;
				}

				// Each mode requires a non-empty user list for the filters it uses. The list for a
				// mode not selected stays null when passed to getSmartDbFilterNames.
				if (_smartFilterType == DbAnalysisPart.FILTERPACKAGEONLY) {
					try {
						_packageUsersOnly = DbAnalysisPart
						.parseStringValues(
								_resource
								.getString("org.velronix." +
										"database.packageusersonly"),
										_delimiter);
						if (_packageUsersOnly.length == 0) {
							throw new Exception(
									"Since package filter was " +
									"selected, there must be at least " +
									"one user whose package names have " +
									"to be filtered. Please set value of " +
									"org.velronix.database.packageusersonly " +
									"properly e.g. user1,user2,user3 etc");
						}
					} catch (Exception e) {
						throw e;
					}

					_packages = DbAnalysisPart.getSmartDbFilterNames(_analysisConn,
							_smartFilterType, _packageUsersOnly, _tableUsersOnly,
							_customFilters);
				} else if (_smartFilterType == DbAnalysisPart.FILTERTABLEONLY) {
					try {
						_tableUsersOnly = DbAnalysisPart
						.parseStringValues(
								_resource
								.getString("org.velronix.database.tableusersonly"),
								_delimiter);
						if (_tableUsersOnly.length == 0) {
							throw new Exception(
									"Since table filter was " +
									"selected, there must be at least " +
									"one user whose table names have " +
									"to be filtered. Please set value of " +
									"org.velronix.database.tableusersonly " +
									"properly e.g. user1,user2,user3 etc");
						}
					} catch (Exception e) {
						throw e;
					}

					_packages = DbAnalysisPart.getSmartDbFilterNames(_analysisConn,
							_smartFilterType, _packageUsersOnly, _tableUsersOnly,
							_customFilters);
				} else if (_smartFilterType == DbAnalysisPart.FILTERBOTHPACKAGEANDTABLE) {
					try {
						_packageUsersOnly = DbAnalysisPart
						.parseStringValues(
								_resource
								.getString("org" +
										".velronix.database.packageusersonly"),
										_delimiter);
						if (_packageUsersOnly.length == 0) {
							throw new Exception(
									"Since package filter was " +
									"selected, there must be at least " +
									"one user whose package names have " +
									"to be filtered. Please set value of " +
									"org.velronix.database.packageusersonly " +
									"properly e.g. user1,user2,user3 etc");
						}
					} catch (Exception e) {
						throw e;
					}

					try {
						_tableUsersOnly = DbAnalysisPart
						.parseStringValues(
								_resource
								.getString("org.velronix.database.tableusersonly"),
								_delimiter);
						if (_tableUsersOnly.length == 0) {
							throw new Exception("Since table filter was" +
									" selected, there must be at least " +
									"one user whose table names have to" +
									" be filtered. Please set value of " +
									"org.velronix.database.tableusersonly " +
									"properly e.g. user1,user2,user3 etc");
						}
					} catch (Exception e) {
						throw e;
					}

					_packages = DbAnalysisPart.getSmartDbFilterNames(_analysisConn,
							_smartFilterType, _packageUsersOnly, _tableUsersOnly,
							_customFilters);
				} else {
					// With filter type "none", getDbState receives null filter names.
					_packages = null;
				}
			}
		} catch (Exception e) {
			// Any setup failure ends the process with status 1. _analysisConn is still null if the
			// failure happened before it was opened.
			e.printStackTrace();
			DbAnalysisPart.closeConnection(_analysisConn);
			System.exit(1);
		}
	}

	/**
	 * Main driver for DbAnalysis; creates instance of DbAnalysis. Checks if
	 * user wishes to perform analysis. Performs analysis from preRes to post
	 * result.
	 * 
	 * @param args
	 *            takes only one argument which is property file name.
	 */
	public static void main(final String[] args) {
		String propFileName = null;
		// A wrong argument count prints usage and exits with status 0, not an error status.
		if (args.length < 1) {
			System.out.println("No property file name specified.");
			System.out.println(
			"Usage: java org.velronix.database.DbAnalysis <PropertyFileName>");
			System.exit(0);
		} else if (args.length > 1) {
			System.out.println("Too many arguments provided.");
			System.out.println(
			"Usage: java org.velronix.database.DbAnalysis <PropertyFileName>");
			System.exit(0);
		} else {
			propFileName = args[0];
		}

		DbAnalysis dbanalysis = null;
		try {
			dbanalysis = new DbAnalysis(propFileName);
			// Begin tags are written once before the prompt loop and end tags once after it, so
			// every analysed action in this run goes into one HTML file.
			DbAnalysisPart.writeHtmlBeginTags(dbanalysis._analysisWriter, false,
					dbanalysis._executeDbAnalysis);

			dbanalysis.printDbAnalysisInfo();

			String reply = "yes";

			String quesText = "Do you want to run the DbAnalysis: "
				+ "(yes/no)";

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					System.in));

			// The loop continues while reply is "yes". An unrecognised answer is reset to "yes" so
			// the question is asked again, and only "no" ends the loop.
			while ("yes".equalsIgnoreCase(reply)) {
				System.out.println(quesText);
				// If standard input ends, readLine returns null and trim throws. The catch below
				// then skips the end tags and the index.
				reply = rd.readLine().trim();
				if ("yes".equalsIgnoreCase(reply)) {
					quesText = "Do you want to run the DbAnalysis again: "
						+ "(yes/no)";
					dbanalysis._actionName = null;
					System.out
					.println("Please provide a brief description of the "
							+ "action you are performing e.g. Login, "
							+ "Upload One Picture etc.:");
					dbanalysis._actionName = rd.readLine().trim();
					dbanalysis.preRes = null;
					dbanalysis.postRes = null;
					// The "before" snapshot is taken as soon as the action name is read, so the
					// user must not start the action until asked whether it is done.
					dbanalysis.preRes = DbAnalysisPart.getDbState(
							dbanalysis._analysisConn, dbanalysis._userNames,
							dbanalysis._packages, dbanalysis._executeDbAnalysis);
					String readyReply = "yes";
					// Answering "no" drops this "before" snapshot and returns to the outer prompt.
					// An unrecognised answer asks again without taking a new snapshot.
					while ("yes".equalsIgnoreCase(readyReply)) {
						System.out.println("Are you done performing your "
								+ "action \"" + dbanalysis._actionName
								+ "\"? (yes/no)");
						readyReply = rd.readLine().trim();
						if ("yes".equalsIgnoreCase(readyReply)) {
							dbanalysis.postRes = DbAnalysisPart
							.getDbState(dbanalysis._analysisConn,
									dbanalysis._userNames, dbanalysis._packages,
									dbanalysis._executeDbAnalysis);
							// The backup file name is the action name with spaces removed,
							// lowercased, plus ".txt", e.g. "Upload One Picture" gives
							// "uploadonepicture.txt". Only spaces are stripped, and two actions
							// with the same name map to the same file in the backup directory.
							DbAnalysisPart.diffDbStates(dbanalysis.preRes,
									dbanalysis.postRes,
									dbanalysis._resultBackupDir,
									(dbanalysis._actionName.replaceAll(" ", "") + ".txt")
									.toLowerCase(), dbanalysis._actionName,
									dbanalysis._analysisWriter,
									dbanalysis._executeDbAnalysis);
							readyReply = "no";
						} else if ("no".equalsIgnoreCase(readyReply)) {
							System.out.println(
									"Not analyzing action \""
									+ dbanalysis._actionName
									+ "\" as you are not ready. Moving to next action");
							readyReply = "no";
						} else {
							System.out.println("Sorry but I do not understand you reply \""
									+ readyReply
									+ "\". Please answer either yes or no.");
							readyReply = "yes";
						}
					}
				} else if ("no".equalsIgnoreCase(reply)) {
					reply = "no";
					System.out
					.println("It seems from your reply, you are done with all database analysis. "
							+ "If you are not, run me again.");
					// The settings are printed again on exit so the result file and backup
					// locations are visible at the end of the session.
					dbanalysis.printDbAnalysisInfo();
				} else {
					System.out.println("Sorry but I do not understand you reply \""
							+ reply + "\". Please answer either yes or no.");
					reply = "yes";
				}
			}
			DbAnalysisPart.writeHtmlEndTags(dbanalysis._analysisWriter,
					dbanalysis._executeDbAnalysis);
			// The index is built after the end tags, from the same full path the writer was
			// created for.
			DbAnalysisPart.createIndexToResultFile(dbanalysis._fullResultFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generate the default output file name.
	 * 
	 * @param versionNumber
	 *            Version number.
	 * @return the default output file name
	 */
	private String generateDefaultOutputFileName(final String versionNumber) {
		// Format: "dbanalysis_result_<version>_yyyyMMdd_HHmmss.html". The timestamp is taken once
		// when the instance is created, so this name and the default backup directory share it.
		return "dbanalysis_result_" + versionNumber + "_"
		+ simpleDateFormat.format(date) + ".html";
	}

	/**
	 * Generate the default backup directory name.
	 * 
	 * @return default backup directory name.
	 */
	private String generateDefaultBackUpDir() {
		String dirName = "dbanalysisbackup_" + _versionNum + "_"
		+ simpleDateFormat.format(date);
		// A relative name, resolved against the current working directory.
		return new File(dirName)
		.getAbsolutePath();
	}

	/**
	 * Generates default result output directory name based on version number.
	 * 
	 * @return default result output directory name.
	 */
	private String generateDefaultOutputDir() {
		// This name has no timestamp, so runs for the same version share the directory.
		return new File("dbanalysis_htmlresult_" + _versionNum)
		.getAbsolutePath();
	}

	/**
	 * Prints useful information about DbAnalysis back to the user,
	 * specifically version number, file names for results etc.
	 */
	public void printDbAnalysisInfo() {
		System.out.println("\n\n*****************************************************************");
		System.out.println("** Version number of application is: " + _versionNum);
		System.out.println("** Database URL for which database calls is being monitored: "
				+ _analysisDbUrl);
		System.out.println("** Database User being used for database calls monitoring: "
				+ _analysisDbUser);
		System.out.println("** Executing Database Calls Analysis: "
				+ _executeDbAnalysis);
		System.out.println("** Result Html File Name is: " + _fullResultFileName);
		System.out.println("** Result Backup Directory Name is: "
				+ _resultBackupDir);

		System.out.println("** Database Users whose calls are being monitored: "
				+ convertArrayToString(_userNames));
		System.out.println("** Standard filtering being used: "
				+ _filterTypeAsString);
		System.out.println("** Database users whose packages are being filtered: "
				+ convertArrayToString(_packageUsersOnly));
		System.out.println("** Database users whose tables are being filtered: "
				+ convertArrayToString(_tableUsersOnly));
		System.out.println("** Custom filters being used: "
				+ convertArrayToString(_customFilters));

		System.out.println("*****************************************************************\n\n");
	}

	/**
	 * Used for printing the array of packages.
	 * 
	 * @return String output representation of package array.
	 */
	private String convertPackageArrayToString() {
		String result = "";
		if (_packages == null) {
			result = "None";
			return result;
		}
		for (int i = 0; i < _packages.length; i++) {
			if (i == _packages.length - 1) {
				result = result + _packages[i];
			} else if ((i + 1) % 25 == 0) {
				result = result + _packages[i] + ", \n";
			} else {
				result = result + _packages[i] + ", ";
			}
		}
		return result;
	}

	/**
	 * Used for printing the array of strings.
	 * 
	 * @param strs
	 *            Array of strings to be printed.
	 * @return String output representation of string array.
	 */
	private static String convertArrayToString(final String[] strs) {
		// Null gives "None" and an empty array gives an empty string. The list is joined with ", "
		// and has no trailing separator.
		String result = "";
		if (strs == null) {
			result = "None";
			return result;
		}
		for (int i = 0; i < strs.length; i++) {
			if (i == strs.length - 1) {
				result = result + strs[i];
			} else {
				result = result + strs[i] + ", ";
			}
		}
		return result;
	}

	/**
	 * Logs exceptions.
	 * 
	 * @param e
	 *            Exception to be logged
	 * @param sourceMethod
	 *            Method that generated exception
	 */
	private static void logException(final Exception e, final String sourceMethod) {
		if (_doLogging && _logger != null) {
			_logger.throwing("PmDbUtils", sourceMethod, e);
		}
	}

	/**
	 * Logs message to the log file.
	 * 
	 * @param msg
	 *            message to be logged
	 */
	private static void logMessage(final String msg) {
		if (_doLogging && _logger != null) {
			_logger.info(msg);
		}
	}

	/**
	 * Logs severe error to the log file.
	 * 
	 * @param msg
	 *            message to be logged.
	 */
	private static void logError(final String msg) {
		if (_doLogging && _logger != null) {
			_logger.severe(msg);
		}
	}

	/**
	 * Util method to print properties from a resource bundle. Password values
	 * are masked.
	 * 
	 * @param bundle
	 *            ResourceBundle from which properties are printed
	 * 
	 * @return String representation of all properties in resource bundle
	 */
	private static String printProperties(final ResourceBundle bundle) {
		Enumeration em = bundle.getKeys();
		String result = "";
		while (em.hasMoreElements()) {
			String prop = (String) em.nextElement();
			String val = bundle.getString(prop);
			// Any key containing "password", in any case, is masked, which covers
			// org.velronix.database.dbpassword. This output is logged before any property is read.
			if (prop.toLowerCase().indexOf("password") != -1) {
				val = "********";
			}
			result = result + prop + "=" + val + "\n";
		}

		return result;
	}

}
