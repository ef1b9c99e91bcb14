package org.velronix.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velronix.util.StringParseUtility;

/**
 * This class represents a database analysis. This analysis (or monitoring) of database consists of DB calls made.
 * These calls are made to execute a given action. DB actions can be classified into the action they
 * perform on the database e.g. select, insert, create etc. Perform these actions as the individual parts of DbAnalysisPart.
 * This class specifically attempts to answer "How many times the given query or action was executed in the database".
 * One may find this answer by comparing the values of the executions/NumOfExec parts with the expected common knowledge.
 * Other parts represent number of times data was retrieved from disk, number of times data was retrieved from memory (or buffer)
 * and the number of times data was retrieved from buffer as compared to the number data was retrieved from the disk.
 * DB actions can be grouped in functional blocks e.g. placing an order or creating an account. One functional block
 * consists of various DB actions. In this class, this class can be seen as storage of parts where each part is a part of a
 * {@link #DbAnalysisPart(long, long, long, double, long, long, String, String) DbAnalysisPart} created 
 * to monitor (or analyze) database state pre-action and post-action. When two parts are compared for 
 * each database action made as a part of a given functional block, one can 
 * attempt to answer a question such as "Does the code change which is being tested makes a DB 
 * call that is <i>not needed</i> at all?" OR "Whether the performance of functional block
 * will be better if the same data is being retrieved from memory / buffer instead of disk?"
 * OR "Whether a given DB action called actually retrieving the data ?" by analyzing 
 * (or monitoring) the number of times a given query (or action) was executed and the number of 
 * times did the data was retrieved from buffer as compared to the disk.<br><br> In short, 
 * this analysis answers two basic questions: 
 * <ul>
 * <li> How many times the DB actions were 
 * made (or called) by the application functionality (or block) being tested using the new code?
 * <li> How accurate is the performance impact analysis of the code changes made 
 * by measuring the <i>actual</i> DB calls made as compared to assuming the number of 
 * database calls?
 * </ul>
 * There are different methods in this class for doing analysis of two DbAnalysisPart parts.
 * In short, any method that calls/executes and compares the number of database calls are
 * created to execute this analysis. For eg. {@link #compareBuilds(String, String, String, Writer, String, String, String, boolean) 
 * compareBuilds} method is used to make two build comparison by comparing two set of DbAnalysisPart objects. 
 * On the other hand, {@link #diffDbStates(DbAnalysisPart[], DbAnalysisPart[], String, String, String, Writer, String, int, boolean) 
 * diffDbStates} method executes analysis on 
 * database state where it finds any database calls made between two set of DbAnalysisPart objects and 
 * are passed as arguments (pre and post action) to this method as plain arrays with no relations between considering the
 * execution or local state loss such as hash_values etc.
 * 
 * <br><br> To understand in more detail, here are some examples, 
 *  <br> Lets consider a hypothetical example where an action requires a transaction to be 
 * committed in order to successfully get the transaction recorded in the database. 
 * Also suppose this action (S) was tested using product code prior to the code change. Also 
 * consider some related DB actions (XYZ) listed below are made as a part of this transaction, 
 * <br><br>
 * {
 *   <br>
 *   &nbsp;&nbsp; S: UPDATE / SELECT FOR UPDATE / ETC
 *   <br><br>
 *   &nbsp;&nbsp; X: SELECT SOMETHING1 FROM SOMETABLE_1
 *   <br>
 *   &nbsp;&nbsp; Y: SELECT SOMETHING2 FROM SOMETABLE_2
 *   <br>
 *   &nbsp;&nbsp; Z: SELECT SOMETHING3 FROM SOMETABLE_3
 *   <br><br>
 * }
 * <br>
 * Also consider for, 
 * <br>
 * DB action <b> X </b> 
 * <br>
 * Executions = e1
 * <br>
 * Buffer Gets = b1
 * <br>
 * Disk Reads = d1
 * <br><br>
 * DB action <b> Y </b>
 * <br>
 * Executions = e2
 * <br>
 * Buffer Gets = b2
 * <br> 
 * Disk Reads = d2
 * <br><br>
 * DB action <b> Z </b>
 * <br>
 * Executions = e3
 * <br>
 * Buffer Gets = b3
 * <br>
 * Disk Reads = d3
 * <br><br>
 * After the code change made to fix this problem the transaction S has to be tested using 
 * latest product code. Suppose, now after the code change made the transaction S can be 
 * tested to have a better performance as it <b>now calls</b> 
 * S executes less number of <b>disk reads (d1)</b> and also spends less of buffer retrievals (b1) 
 * for its related DB actions. Lets say, after the code change with its related DB actions the 
 * code becomes stable when the same data gets retrieved from it <b>now calls</b> S executes 
 * zero number of <b>disk reads (d)</b>  and also spends less of buffer retrievals (b) for its related DB actions
 * <br><br>
 * Performance can better be estimated by taking into account the <i>actual</i> DB calls. As shown above, one can just 
 * compare the number of disk reads made before and after the code change to get an idea of the performance. Disk reads
 * are the ones that takes most of the time in processing a DB action. Also by increase or decrease in the number of
 * buffer retrievals will affect the capacity planning. If the same data can be retrieved from memory (or buffer) instead of disk
 * from DB then more number of concurrent users can be handled.
 */

public class DbAnalysisPart {

	/**
	 * Number of Executions 
	 */
	private long _executions = -1;

	/**
	 * Disk Reads 
	 */
	private long _diskReads = -1;

	/**
	 * Buffer Gets 
	 */
	private long _bufferGets = -1;

	/**
	 * Buffer Gets Per Execution 
	 */
	private double _bufferGetsPerExecution = -1;	

	/**
	 * SQL Text 
	 */
	private String _sqlText = null;

	/**
	 * Elapsed Time 
	 */
	private long _elapsedTime = -1;

	/**
	 * Cpu Time 
	 */
	private long _cpuTime = -1;

	/**
	 * Database User Name 
	 */
	private String _userName = null;

	/*
	 * Number of columns in the ResultSet 
	 */
	private static final int _NUMBER_OF_COLUMNS = 10;

    /*
     * Number of columns in the analysis result
     */
	private static final int _NUMBER_OF_COLUMNS_IN_RESULT = 8;
	
	/*
	 * Column names used to query database 
	 */
	private static final String _EXECUTIONS = "EXECUTIONS";

	/**
	 * These names must equal the column names the driver reports for the analysis query.
	 * getColumnPositionInResultSet matches them exactly, including case.
	 */
	private static final String _DISKREADS = "DISK_READS";

	private static final String _BUFFERGETS = "BUFFER_GETS";

	/**
	 * The query selects the expression BUFFER_GETS/EXECUTIONS with no alias. The column lookup
	 * therefore finds it only if the driver reports this exact text as the column name. The query
	 * also keeps only rows with EXECUTIONS > 0, so the database never divides by zero here.
	 */
	private static final String _BUFFERGETSPEREXECUTION = _BUFFERGETS + "/"
	+ _EXECUTIONS;

	private static final String _SQLTEXT = "SQL_TEXT";

	private static final String _HASHVALUE = "HASH_VALUE";

	private static final String _ELAPSEDTIME = "ELAPSED_TIME";

	private static final String _CPUTIME = "CPU_TIME";

	private static final String _USERNAME = "USERNAME";

	/**
	 * PIECE orders the rows that together hold one statement's text. getDbAnalysisParts joins
	 * their SQL_TEXT values in that order.
	 */
	private static final String _PIECE = "PIECE";

	/*
	 * Query used to get distinct stored procedures 
	 */
	private static final String _PACKAGE_QUERY = "select distinct name from ALL_SOURCE where " + 
	"type = 'PACKAGE' and owner in (";

	/*
	 * Query used to get distinct tables
	 */
	private static final String _TABLE_QUERY = "select distinct table_name || '##' || owner from " +
	"all_tables where owner in (";


	/*
	 * Query used to get DB analysis based on Database 
	 * state 
	 */
	private static final String _ANALYSIS_QUERY_BEGIN = "SELECT " 
		+ _EXECUTIONS + ", "
		+ _DISKREADS + ", "
		+ _BUFFERGETS + ", "
		+ _BUFFERGETSPEREXECUTION + ", SQ."
		+ _ELAPSEDTIME + ", SQ."
		+ _CPUTIME + ", DUS."
		+ _USERNAME + ", TEXT." 
		+ _SQLTEXT + ", " 
		+ " TEXT." + _HASHVALUE + ", "
		+ _PIECE + " FROM V$SQLTEXT TEXT, "
		+ "V$SQL SQ, DBA_USERS DUS WHERE "
		+ "TEXT." + _HASHVALUE + " = " 
		+ "SQ." + _HASHVALUE 
		+ " AND " + _EXECUTIONS + " > 0 AND TEXT.ADDRESS = SQ.ADDRESS "
		+ "AND DUS.USER_ID = SQ.PARSING_USER_ID AND SQ.PARSING_USER_ID IN (SELECT DISTINCT USER_ID FROM DBA_USERS WHERE USERNAME IN (";

	/**
	 * This closes both the IN list of user names and the subquery. Rows come sorted by hash value,
	 * then by parsing user, then by piece, and getDbAnalysisParts depends on that order: it starts
	 * a new part whenever the hash value or user changes and appends each later piece to the
	 * current text. The query returns ten columns, matching _NUMBER_OF_COLUMNS; HASH_VALUE and
	 * PIECE are used only for grouping and are not kept in a part.
	 */
	private static final String _ANALYSIS_QUERY_END = ")) ORDER BY SQ."
		+ _HASHVALUE + ", SQ."
		+ "PARSING_USER_ID, " 
		+ _PIECE;

	/*
	 * Default delimiter used in to create DbAnalysisPart from a string 
	 */
	private static final String _PART_DELIMITER = "\t";

	/*
	 * Constant used to consider if difference between two database calls is a sign
	 * of performance degradation
	 */
	private static final String _DEGRADATION = "degrad";

	/*
	 * Constant used to consider if difference between two database calls is a sign
	 * of performance improvement
	 */
	private static final String _IMPROVEMENT = "improve";

	/*
	 * Constant - The tolerance level for buffer gets per execution
	 */
	private static final int _BUFFER_GETS_PER_EXECUTION_TOLERANCE = 100;

	/*
	 * Constant used to get comparison result with no possible performance issues 
	 */
	private static final String _NO_TD_CLASS = "none";
	
	/*
	 * Default Oracle database driver 
	 */
	private static final String _DEFAULT_ORACLE_JDBC_DRIVER = "oracle.jdbc.driver.OracleDriver";
	
	/*
	 * Logging Related 
	 */
	private static Logger _logger = null;
	
	/**
	 * This static switch is shared by every caller in the JVM. When it is false, logMessage,
	 * logError and logException write nothing.
	 */
	private static boolean _doLogging = true;

	/*
	 * Part Delimiter used to write the analysis results to File 
	 */
	public static final String DEFAULT_PART_DELIMITER = _PART_DELIMITER;

	/*
	 * Constants used to indicate the sort order of the results
	 */
	public static final int SORT_HIGH_TO_LOW = 0;
	
	/**
	 * Any value other than these three is handled like SORT_HIGH_TO_LOW by diffDbStatesCommon and
	 * printDbAnalysisPartsToFile.
	 */
	public static final int SORT_LOW_TO_HIGH = 1;
	
	public static final int SORT_NONE = 2;
	
	/*
	 * Constants used to get smart DB filters 
	 */
	public static final int FILTERPACKAGEONLY = 1;
	
	public static final int FILTERTABLEONLY = 2;
	
	public static final int FILTERBOTHPACKAGEANDTABLE = 3;
	
	/**
	 * getSmartDbFilterNames treats FILTERNONE, like any unknown value, as custom filters only.
	 */
	public static final int FILTERNONE = 4;
	
	static {
		// Make sure Oracle Jdbc driver is available
		try {
			// If the Oracle driver cannot be found, the error is only printed and does not stop
			// the class from loading.
			Class.forName(_DEFAULT_ORACLE_JDBC_DRIVER);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		try {
			// All output goes to the shared global logger, so other code using Logger.global also
			// writes into these files.
			_logger = Logger.global;
			// Parent handlers are turned off so that messages do not also reach the root logger's
			// console handler.
			_logger.setUseParentHandlers(false);			
			// %g is the FileHandler generation number, so the files rotate as dbanalysis.log.0,
			// dbanalysis.log.1 and so on.
			String logFilePattern = File.separator + "logs" + File.separator + "dbanalysis" + File.separator 
									+ "dbanalysis.log.%g";
			String originalLogFilePattern = logFilePattern;
			// A backslash separator means Windows, where the absolute path is put on drive C:,
			// giving C:\logs\dbanalysis\dbanalysis.log.%g.
			if("\\".equals(File.separator)) {
				logFilePattern = "C:" + logFilePattern;
			}
			// This is the directory part of the pattern, e.g. /logs/dbanalysis on other systems.
			File file = new File(logFilePattern.substring(0, logFilePattern.lastIndexOf(File.separator)));
			try {
				// Only an exception leads to the fallback below, such as the one thrown for a
				// directory that cannot be made or an existing one without write permission.
				if(!(file.exists())) {
					if (!file.mkdirs()) {
						throw new Exception("Could not create: " + file.getAbsolutePath());
					}
				}
				else if(!(file.canWrite())) {
					throw new Exception("No write permission for: " + file.getAbsolutePath());
				}
			}
			catch (Exception e) {
				System.out.println("Problem in creating file directory: " + logFilePattern.substring(0, 
											logFilePattern.lastIndexOf(File.separator)) + ". Creating logs in tmp directory" );
				e.printStackTrace();
				// %t is the FileHandler token for the system temporary directory. The pattern is
				// rebuilt from the original without the C: prefix.
				logFilePattern = "%t" + originalLogFilePattern;
				new File(System.getProperty("java.io.tmpdir") + originalLogFilePattern).getParentFile().mkdirs();
			}
			// Each file is capped at 10480000 bytes, up to 100 files rotate, and append=true keeps
			// earlier runs' output. If this throws, parent handlers are already off, so records
			// reach no output at all.
			Handler fileHandler = new FileHandler(logFilePattern, 10480000, 100, true);
			fileHandler.setFormatter(new SimpleFormatter());
			_logger.addHandler(fileHandler);
			// Level.ALL also lets through the FINER records written by logException.
			_logger.setLevel(Level.ALL);			
		} 
		catch (Exception e) {
			// Logging stays without a file handler if the setup fails
			e.printStackTrace();					
		}
	}

	/**
	 * Creates DbAnalysisPart from the given arguments 
	 * 
	 * @param executions number of executions 
	 * @param diskReads number of disk reads 
	 * @param bufferGets number of buffer gets
	 * @param bufferGetsPerExecution number of buffer gets per execution 
	 * @param elapsedTime elapsed time 
	 * @param cpuTime cpu time
	 * @param userName user name that executed the sql 
	 * @param sqlText text for the given query
	 * @throws Exception
	 */
	public DbAnalysisPart(long executions, long diskReads, long bufferGets,
			double bufferGetsPerExecution, long elapsedTime, long cpuTime, String userName, String sqlText) throws Exception {
		super();

		// Only the SQL text is checked. A null user name is accepted and appears as the text
		// "null" in equals keys and in output.
		if (sqlText == null) {
			throw new Exception(
			"Null SQL Text can not be allowed");
		}
		_executions = executions;
		_diskReads = diskReads;
		_bufferGets = bufferGets;
		_bufferGetsPerExecution = bufferGetsPerExecution;
		_sqlText = sqlText;
		_elapsedTime = elapsedTime;
		_cpuTime = cpuTime;
		_userName = userName;
	}
	
	/**
	 * Create DbAnalysisPart from the given arguments. The numeric arguments given
	 * as strings are parsed before an attempt is made to create
	 * a DbAnalysisPart with the given values. 
	 * 
	 * @param executions number of executions 
	 * @param diskReads number of disk reads 
	 * @param bufferGets number of buffer gets
	 * @param bufferGetsPerExecution number of buffer gets per execution 
	 * @param elapsedTime elapsed time 
	 * @param cpuTime cpu time
	 * @param userName user name that executed the sql 
	 * @param sqlText text for the given query
	 * @throws Exception
	 */
	public DbAnalysisPart(String executions, String diskReads, String bufferGets,
			String bufferGetsPerExecution, String elapsedTime, String cpuTime, String userName, String sqlText) throws Exception {
		super();

		if (sqlText == null) {
			throw new Exception(
			"Null SQL Text can not be allowed");
		}
		// Parsing happens after the null check, so a malformed number surfaces as a
		// NumberFormatException. The string form lets parts be built directly from ResultSet
		// values and from lines of a result file.
		_executions = Long.parseLong(executions);
		_diskReads = Long.parseLong(diskReads);
		_bufferGets = Long.parseLong(bufferGets);
		_bufferGetsPerExecution = Double.parseDouble(bufferGetsPerExecution);
		_sqlText = sqlText;
		_elapsedTime = Long.parseLong(elapsedTime);
		_cpuTime = Long.parseLong(cpuTime);
		_userName = userName;
	}
	
	/**
	 * Sets number of executions <code>numOfExecutions</code> for this objects.
	 * 
	 * @param numOfExecutions numbers of executions
	 */
	private void setExecutions(long numOfExecutions) {
		_executions = numOfExecutions;
	}

	/**
	 * Sets number of disk reads <code>numOfDiskReads</code> for this
	 * objects.
	 * 
	 * @param numOfDiskReads numbers of disk reads
	 */
	private void setDiskReads(long numOfDiskReads) {
		_diskReads = numOfDiskReads;
	}

	/**
	 * Sets number of buffer gets <code>numOfBufferGets</code> for this objects.
	 * 
	 * @param numOfBufferGets numbers of buffer gets
	 */
	private void setBufferGets(long numOfBufferGets) {
		_bufferGets = numOfBufferGets;
	}

	/**
	 * Sets number of buffer gets per execution <code>numOfBufferGetsPerExecution</code>
	 * for this objects.
	 * 
	 * @param numOfBufferGetsPerExecution numbers of buffer gets per execution 
	 */
	private void setBufferGetsPerExecution(long numOfBufferGetsPerExecution) {
		_bufferGetsPerExecution = numOfBufferGetsPerExecution;
	}
	
	/**
	 * Gets flag value indicating whether logging is enabled or disabled. Default is enabled
	 * @return
	 */
	public static boolean isLogging() {
		return _doLogging;
	}
	
	/**
	 * Sets flag value to enable or disable logging. 
	 * @param doLog
	 */
	public static void setLogging(boolean doLog) {
		_doLogging = doLog;
	}
	
	/**
	 * Returns the Logger being used
	 * @return
	 */
	public static Logger getLogger() {
		return _logger;
	}

	/**
	 * Sets <code>sqlText</code> for this objects.
	 * 
	 * @param sqlText SQL text
	 */
	private void setSqlText(String sqlText) {
		_sqlText = sqlText;
	}

	/**
	 * Sets <code>userName</code> for this objects.
	 * 
	 * @param userName User name string
	 */
	private void setUserName(String userName) {
		_userName = userName;
	}

	/**
	 * This method gets number of executions for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public long getExecutions() {
		return _executions;
	}

	/**
	 * This method gets user name for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public String getUserName() {
		return _userName;
	}

	/**
	 * This method gets number of disk reads for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public long getDiskReads() {
		return _diskReads;
	}

	/**
	 * This method gets number of buffer gets for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public long getBufferGets() {
		return _bufferGets;
	}

	/**
	 * This method gets number of buffer gets per execution for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public double getBufferGetsPerExecution() {
		return _bufferGetsPerExecution;
	}

	/**
	 * This method gets sql text for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public String getSqlText() {
		return _sqlText;
	}

	/**
	 * This method gets elapsed time for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public long getElapsedTime() {
		return _elapsedTime;
	}

	/**
	 * This method gets cpu time for this DbAnalysisPart object
	 * 
	 * @return
	 */
	public long getCpuTime() {
		return _cpuTime;
	}

	/**
	 * Indicates whether some other object is "equal to" this one. In order to
	 * consider two DbAnalysisPart objects as equal, their sqlText together with
	 * their user name should be equal, ignoring case.
	 * 
	 *  @param reference DbAnalysisPart to be compared with this DbAnalysisPart
	 *  @return true, if the <code>reference</code> object is equivalent
	 *  	to this DbAnalysisPart.
	 */
	public boolean equals(DbAnalysisPart reference) {
		boolean result = false;
		if (reference != null) {
			// The key is the SQL text followed by the user name, compared ignoring case, so
			// "SELECT 1" by "app" equals "select 1" by "APP". This overloads Object.equals rather
			// than overriding it, and hashCode is not overridden, so collections such as
			// List.contains still compare parts by identity.
			result = (_sqlText + getUserName()).equalsIgnoreCase(reference.getSqlText() + reference.getUserName());
		}
		return result;
	}

	/**
	 * Takes the difference between database analysis part values for the two given parts <code>referencePart</code> 
	 * and <code>comparedPart</code>
	 * NOTE: parts have same sqltext before the differentiation
	 * 
	 * difference(part1, part2) will have executions = part2.executions - part1.executions 
	 * 
	 * @param referencePart database analysis part with values subtracted from the values of <code>comparedPart</code> 
	 * @param comparedPart database analysis part with values with which <code>referencePart</code> is to be compared 
	 * @return database analysis part with difference of the values 
	 * @throws Exception
	 */
	private static DbAnalysisPart diffDbAnalysisPart(DbAnalysisPart referencePart, DbAnalysisPart comparedPart) 
	throws Exception {
		// Used for build comparison. Returns null when the two parts differ in SQL text or user.
		// Unlike compareDbAnalysisPartForExecution, it still produces a part when the executions
		// are unchanged.
		DbAnalysisPart result =  null;

		try {
			if (referencePart.equals(comparedPart)) { 
				long numOfDiffExecutions =  comparedPart.getExecutions() - referencePart.getExecutions();
				double diffBuffGetsPerExecution = 0;

				/* 
				 * The difference of buffer gets per execution between the 
				 * previous state and latest state of DB are not the 
				 * same as the ones in reverse. For example, consider the 
				 * following 
				 * number of executions in previous state, e_p in current state e_c
				 * buffer gets per execution in previous state, b_p in current state, 
				 * b_c
				 * 
				 * therefore, 
				 * diff_buff_gets_per_execution (t_p, t_c) = 
				 * 		(e_c*b_c - e_p*b_p) / |e_c - e_p|
				 */
				if (numOfDiffExecutions != 0) {
					// Divides by the absolute change in executions. Example: 10 executions at 5.0
					// before and 14 at 6.0 after give (84 - 50) / 4 = 8.5 buffer gets per added
					// execution. With the builds swapped the result is (50 - 84) / 4 = -8.5, so
					// the sign follows the change in total buffer gets.
					diffBuffGetsPerExecution = 
						(comparedPart.getExecutions() * comparedPart.getBufferGetsPerExecution() - 
								referencePart.getExecutions() * referencePart.getBufferGetsPerExecution()) 
								/ getPositiveNumber(numOfDiffExecutions);
				}
				else {
					// With no change in executions the formula would divide by zero, so the plain
					// difference of the averages is used instead, e.g. 6.0 - 5.0 = 1.0.
					diffBuffGetsPerExecution = 
						comparedPart.getBufferGetsPerExecution() -  referencePart.getBufferGetsPerExecution();
				}

				long diffBufferGets = comparedPart.getBufferGets() - referencePart.getBufferGets();
				long diffDiskReads = comparedPart.getDiskReads() - referencePart.getDiskReads();
				long diffElapsedTime = comparedPart.getElapsedTime() - referencePart.getElapsedTime();
				long diffCpuTime = comparedPart.getCpuTime() - referencePart.getCpuTime();

				// User and text come from the compared part; equals has already shown they match
				// the reference, ignoring case.
				String commonUser = comparedPart.getUserName();
				String commonSqlText = comparedPart.getSqlText();

				result = new DbAnalysisPart (numOfDiffExecutions, diffDiskReads, 
						diffBufferGets, diffBuffGetsPerExecution, diffElapsedTime, diffCpuTime, commonUser, commonSqlText);
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Takes the difference between database analysis part values for the two given parts <code>referencePart</code> 
	 * and <code>comparedPart</code>
	 * 
	 * difference(part1, part2) will have executions = part2.executions - part1.executions 
	 * 
	 * @param referencePart database analysis part with values subtracted from the values of <code>comparedPart</code> 
	 * @param comparedPart database analysis part with values with which <code>referencePart</code> is to be compared 
	 * @return database analysis part with difference of the values, or null if the number of executions did not change
	 */
	private static DbAnalysisPart compareDbAnalysisPartForExecution(DbAnalysisPart referencePart, DbAnalysisPart comparedPart) 
	{
		// Used for snapshots. A null result means either the parts do not match or the statement
		// ran no more times between the two states, and callers then leave it out.
		DbAnalysisPart result =  null;

		if (referencePart.equals(comparedPart)) { 
			// Example for the division below, which uses the signed change. 10 executions at 5.0
			// in the first state and 14 at 6.0 in the second give (84 - 50) / 4 = 8.5 per added
			// execution. If executions drop from 14 to 10, the result is (50 - 84) / -4 = 8.5,
			// while the execution difference is -4.
			long numOfDiffExecutions =  comparedPart.getExecutions() - referencePart.getExecutions();
			// Returning here also keeps the division below from ever seeing zero.
			if (numOfDiffExecutions == 0) {
				// There is no use comparing this part
				result = null;
				return result;
			}
			
			/* 
			 * The difference of buffer gets per execution between the 
			 * previous state and latest state of DB are not the 
			 * same as the ones in reverse. For example, consider the 
			 * following 
			 * number of executions in previous state, e_p in current state e_c
			 * buffer gets per execution in previous state, b_p in current state, 
			 * b_c
			 * 
			 * therefore, 
			 * diff_buff_gets_per_execution (t_p, t_c) = 
			 * 		(e_c*b_c - e_p*b_p) / (e_c - e_p)
			 */
			double diffBuffGetsPerExecution = 
				(comparedPart.getExecutions() * comparedPart.getBufferGetsPerExecution() - 
						referencePart.getExecutions() * referencePart.getBufferGetsPerExecution()) 
						/ numOfDiffExecutions;

			long diffBufferGets = comparedPart.getBufferGets() - referencePart.getBufferGets();
			long diffDiskReads = comparedPart.getDiskReads() - referencePart.getDiskReads();
			String commonSqlText = comparedPart.getSqlText();
			long diffElapsedTime = comparedPart.getElapsedTime() - referencePart.getElapsedTime();
			long diffCpuTime = comparedPart.getCpuTime() - referencePart.getCpuTime();
			String commonUserName = comparedPart.getUserName();

			try {
				result = new DbAnalysisPart (numOfDiffExecutions, diffDiskReads, 
						diffBufferGets, diffBuffGetsPerExecution, diffElapsedTime, diffCpuTime, commonUserName, commonSqlText);
			} catch (Exception e) {
				// The sql text comes from an existing part, so it is never null here
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Creates new DbAnalysisPart object from a line passed as <code>lineWithParts</code>.
	 * 
	 * @param lineWithParts line with parts used to create DbAnalysisPart object
	 * @param partDelimiter delimiter used to separate parts in <code>lineWithParts</code>
	 * @throws Exception
	 */
	private static DbAnalysisPart createDbAnalysisPartFromString(String lineWithParts, String partDelimiter)
	throws Exception
	{
		/*
		 *	Validation	
		 */

		DbAnalysisPart result = null;

		// Builds one part from a line written by toString(String). The fields are executions, disk
		// reads, buffer gets, buffer gets per execution, elapsed time, CPU time, user name and SQL
		// text, in that order.
		if (lineWithParts == null) {
			throw new Exception(
			"Null line used to create new DbAnalysisPart object");
		}

		if (partDelimiter == null) {
			throw new Exception(
			"Null delimiter can not be used to parse DbAnalysisPart object from a given String");
		}

		int tokenCounts = -1;
		try {
			// StringTokenizer treats every character of partDelimiter as a separator and skips
			// empty fields. An empty field, or SQL text containing the delimiter, changes the
			// token count, and the line is rejected.
			StringTokenizer st = new StringTokenizer(lineWithParts, partDelimiter);
			tokenCounts = st.countTokens();
			if (tokenCounts != _NUMBER_OF_COLUMNS_IN_RESULT) {
				throw new Exception("Number of tokens " +
						"found in the line used to create new DbAnalysisPart object " +
						"does not matches the number of parts in DbAnalysisPart object");
			}

			String[] tokens = new String[_NUMBER_OF_COLUMNS_IN_RESULT];
			for (int i=0; i<tokens.length; i++) {
				// Because of the trim, leading and trailing spaces of the SQL text do not survive
				// a round trip through a file.
				tokens[i] = st.nextToken().trim();
			}
			result = new DbAnalysisPart(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], tokens[5], tokens[6], tokens[7]);
			return result;
		} catch (Exception e) {
			throw e;
		}

	}
	
	/**
	 * Creates array of DbAnalysisPart objects from the parts in the file <b>file</b> with each 
	 * part being delimited by <b>partDelimiter</b>. Basically, the file will have more than
	 * one line in all probability and each line represents one DbAnalysisPart
	 * 
	 * @param file file object with DbAnalysisPart parts in each line 
	 * @param partDelimiter delimiter for each part in a line
	 * @return array of DbAnalysisPart objects created from the file
	 * @throws Exception
	 */
	public static DbAnalysisPart[] createDbAnalysisPartsFromFile (File file,
			String partDelimiter) throws Exception {
		// Returns null, not an empty array, when the file has no data lines. One malformed line
		// aborts the whole read with an exception.
		if (file == null) {
			throw new Exception("Can not create DbAnalysisPart objects" +
			" from null file");
		}
		if (partDelimiter == null) {
			throw new Exception("Null delimiter can not be used to parse DbAnalysisPart object from a given String");
		}
		
		DbAnalysisPart[] result = null;
		List resultList = new ArrayList();
		boolean foundResult = false;
		try (FileReader reader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(reader)) {
			String line = null;
			
			while ((line = bufferedReader.readLine()) != null) {		
				// This skips the header line that diffDbStatesCommon writes at the top of each
				// output file.
				if (!(line.startsWith("#"))) {
					// Lines starting with # are comments
					DbAnalysisPart tmpDbAnalysisPart = createDbAnalysisPartFromString(line, partDelimiter);
					if (tmpDbAnalysisPart != null) {
						resultList.add(tmpDbAnalysisPart);
						foundResult = true;
					}
				}
			}
			
			if (foundResult) {
				Object[] tmpObject = resultList.toArray();	
				result = new DbAnalysisPart[tmpObject.length];
				for (int i=0; i<tmpObject.length; i++) {
					result[i] = (DbAnalysisPart)tmpObject[i];
				}
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	
	/**
	 * Creates array of DbAnalysisPart objects from the parts in the file <b>file</b> with each 
	 * part being delimited by <b>partDelimiter</b>. Basically, the file will have more than
	 * one line in all probability and each line represents one DbAnalysisPart.<br>
	 * <b>NOTE</b>: This implementation exists just for a utility purpose, where <b>execute</b> 
	 * can be passed as <b>false</b> to avoid executing this method.
	 * 
	 * @param file file object with DbAnalysisPart parts in each line 
	 * @param partDelimiter  delimiter for each part in a line
	 * @param execute set it <b>true</b> in order to execute this method, else set it to <b>false</b> to suppress this implementation
	 * @return  array of DbAnalysisPart objects created from the file 
	 * @throws Exception
	 */
	public static DbAnalysisPart[] createDbAnalysisPartsFromFile (File file,
			String partDelimiter, boolean execute) throws Exception 
	{
		// false gives null, the same value a real call returns for a file without data, so callers
		// cannot tell the two apart.
		if (execute) {
			return createDbAnalysisPartsFromFile(file, partDelimiter);
		}
		else { // not executed
			return null;
		}
	}

	/**
	 * This method is used to make a build comparison for the database calls made in the
	 * first and second build. A formatted (in form of tables) text is then written to the
	 * text file represented by <b>overallResultFileWriter</b>
	 * 
	 * @param firstBuildResultFile file name with results for first build
	 * @param secondBuildResultFile file name with results for second build
	 * @param actionDescription description of the actions for which comparison is to be made
	 * @param overallResultFileWriter writer to the file that has formatted results
	 * @throws Exception
	 */
	public static void compareBuilds (String firstBuildResultFile, String secondBuildResultFile,
			String actionDescription, Writer overallResultFileWriter)
	throws Exception {
		// Without build numbers the report says FIRST BUILD and SECOND BUILD. Those headings read
		// "IN TWO BUILDS" and lack the "IN BUILDS" text that createIndexToComparisonResultFile
		// searches for, so they are left out of its index.
		compareBuildsCommon (firstBuildResultFile, secondBuildResultFile,
				actionDescription, overallResultFileWriter, _PART_DELIMITER, null, null);
	}
	
	/**
	 * This method is used to make a build comparison for the database calls made in the
	 * first and second build. A formatted (in form of tables) text is then written to the
	 * text file represented by <b>overallResultFileWriter</b>. 
	 * <br><b>NOTE</b>: This implementation exists just for a utility purpose,
	 * where <b>execute</b> can be passed as <b>false</b> to avoid executing this method.
	 * 
	 * @param firstBuildResultFile file name with results for first build
	 * @param secondBuildResultFile file name with results for second build
	 * @param actionDescription description of the actions for which comparison is to be made
	 * @param overallResultFileWriter writer to the file that has formatted results
	 * @param execute
	 * set it <b>true</b> in order to execute this method, else set it to
	 * <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void compareBuilds(String firstBuildResultFile,
			String secondBuildResultFile, String actionDescription,
			Writer overallResultFileWriter, boolean execute)
			throws Exception {
		if (execute) {
			compareBuildsCommon(firstBuildResultFile, secondBuildResultFile,
					actionDescription, overallResultFileWriter, _PART_DELIMITER, null, null);
		}
	}
	
	/**
	 * This method is used to make a build comparison for the database calls made in the
	 * first and second build. A formatted (in form of tables) text is then written to the
	 * text file represented by <b>overallResultFileWriter</b>
	 * 
	 * @param firstBuildResultFile file name with results for first build
	 * @param secondBuildResultFile file name with results for second build
	 * @param actionDescription description of the actions for which comparison is to be made
	 * @param overallResultFileWriter writer to the file that has formatted results
	 * @param firstBuildNumber First build number used in the results
	 * @param secondBuildNumber Second build number used in the results
	 * @throws Exception
	 */
	public static void compareBuilds (String firstBuildResultFile, String secondBuildResultFile,
			String actionDescription, Writer overallResultFileWriter, String firstBuildNumber,
			String secondBuildNumber)
	throws Exception {
		compareBuildsCommon (firstBuildResultFile, secondBuildResultFile,
				actionDescription, overallResultFileWriter, _PART_DELIMITER, firstBuildNumber, secondBuildNumber);
	}

	/**
	 * This method is used to make a build comparison for the database calls made in the
	 * first and second build. A formatted (in form of tables) text is then written to the
	 * text file represented by <b>overallResultFileWriter</b>
	 * 
	 * @param firstBuildResultFile file name with results for first build
	 * @param secondBuildResultFile file name with results for second build
	 * @param actionDescription description of the actions for which comparison is to be made
	 * @param overallResultFileWriter writer to the file that has formatted results
	 * @param partDelimiter Part delimiter used to parse data from files
	 * @param firstBuildNumber First build number used in the results
	 * @param secondBuildNumber Second build number used in the results
	 * @throws Exception
	 */
	public static void compareBuilds (String firstBuildResultFile, String secondBuildResultFile,
			String actionDescription, Writer overallResultFileWriter, String partDelimiter,
			String firstBuildNumber, String secondBuildNumber)
	throws Exception {
		compareBuildsCommon (firstBuildResultFile, secondBuildResultFile,
				actionDescription, overallResultFileWriter, partDelimiter, firstBuildNumber, secondBuildNumber);
	}
	
	/**
	 * This method is used to make a build comparison for the database calls made in the
	 * first and second build. A formatted (in form of tables) text is then written to the
	 * text file represented by <b>overallResultFileWriter</b>
	 * <br><b>NOTE</b>: This implementation exists just for a utility purpose,
	 * where <b>execute</b> can be passed as <b>false</b> to avoid executing this method.
	 * 
	 * @param firstBuildResultFile file name with results for first build
	 * @param secondBuildResultFile file name with results for second build
	 * @param actionDescription description of the actions for which comparison is to be made
	 * @param overallResultFileWriter writer to the file that has formatted results
	 * @param partDelimiter Part delimiter used to parse data from files
	 * @param firstBuildNumber First build number used in the results
	 * @param secondBuildNumber Second build number used in the results
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void compareBuilds (String firstBuildResultFile, String secondBuildResultFile,
			String actionDescription, Writer overallResultFileWriter, String partDelimiter,
			String firstBuildNumber, String secondBuildNumber, boolean execute)
	throws Exception {
		if (execute) {
			compareBuildsCommon (firstBuildResultFile, secondBuildResultFile,
				actionDescription, overallResultFileWriter, partDelimiter, firstBuildNumber, secondBuildNumber);	
		}
	}
	
	/**
	 * Common implementation of build comparison. All methods in DbAnalysisPart
	 * used to make build comparisons call this implementation
	 * 
	 * @param firstBuildResultFile file name with results for first build
	 * @param secondBuildResultFile file name with results for second build
	 * @param actionDescription description of the actions for which comparison is to be made
	 * @param comparisonResultsFileWriter writer to the file that has formatted results
	 * @param partDelimiter Part delimiter used to parse data from files
	 * @param firstBuildNumber First build number used in the results
	 * @param secondBuildNumber Second build number used in the results
	 * @throws Exception
	 */
	private static void compareBuildsCommon (String firstBuildResultFile, String secondBuildResultFile,
			String actionDescription, Writer comparisonResultsFileWriter, String partDelimiter,
			String firstBuildNumber, String secondBuildNumber)
	throws Exception {
		// Either file name may be null or point to a missing file, as long as the other file
		// exists; the missing side is then reported in the output instead of failing. The
		// description, writer and delimiter are validated only after the file checks.
		try {
			boolean firstBuildFileExists = false;
			boolean secondBuildFileExists = false;
			if (firstBuildResultFile == null && secondBuildResultFile == null) {
				throw new Exception("File name with results for both first build or second build can not be null");
			}
			logMessage("Comparing database calls between version " 
						+ firstBuildNumber + " and " + secondBuildNumber
						+ " for action: " 
						+ actionDescription);
			File firstBuildFile = null;
			File secondBuildFile = null;
			
			if (firstBuildResultFile != null) {
				firstBuildFile = new File (firstBuildResultFile);
				firstBuildFileExists = firstBuildFile.exists();
				if (firstBuildFileExists) {
					logMessage("Data file for " + firstBuildNumber + " for action " 
							+ actionDescription + ": " 
							+ firstBuildFile.getAbsolutePath());
				}
				else {
					logMessage("Data file for " + firstBuildNumber + " for action " 
							+ actionDescription + ": "
							+ "DOES NOT EXIST");					
				}
			}
				
			if (secondBuildResultFile != null) {
				secondBuildFile = new File (secondBuildResultFile);
				secondBuildFileExists = secondBuildFile.exists();
				if (secondBuildFileExists) {
					logMessage("Data file for " + secondBuildNumber + " for action " 
							+ actionDescription + ": " 
							+ secondBuildFile.getAbsolutePath());
				}
				else {
					logMessage("Data file for " + secondBuildNumber + " for action " 
							+ actionDescription + ": "
							+ "DOES NOT EXIST");					
				}
			}
			// Up to here a name may be null or missing on disk; from here on at least one of the
			// two files exists.
			if (!(firstBuildFileExists) && !(secondBuildFileExists)) {
				throw new Exception("File with results for both first build or second build not found");
			}	

			if (actionDescription == null) {
				throw new Exception("Action description can not be null as there wont be any way of knowing "
						+ "what is being compared");
			}

			if (comparisonResultsFileWriter == null) {
				throw new Exception("Writer to the result file can not be null");
			}

			if (partDelimiter == null) {
				throw new Exception(
				"Null delimiter can not be used to parse DbAnalysisPart object from a given String");
			}
	
			// Making build comparison here

			if (firstBuildFileExists && !(secondBuildFileExists)) {
				// Special case : If file with results for second build is not found
				
				DbAnalysisPart[] firstBuildParts = 
					DbAnalysisPart.createDbAnalysisPartsFromFile(firstBuildFile, partDelimiter);

				boolean foundFirstOnly = false;
				if (firstBuildParts != null && firstBuildParts.length > 0) {
					foundFirstOnly = true;
				}
				if (firstBuildNumber != null && secondBuildNumber != null) {
					// The anchor name is the action description with spaces removed and
					// lower-cased, so "Place Order" gives placeorder. The index built by
					// createIndexToComparisonResultFile links to it by the same rule.
					comparisonResultsFileWriter.write(" \n <H4> <a name=\"" 
							+  actionDescription.replaceAll(" ", "").toLowerCase() + "\"> "
							+ "COMPARISON BETWEEN DATABASE CALLS MADE IN BUILDS "
							+ firstBuildNumber + " AND " + secondBuildNumber 
							+ " FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
					comparisonResultsFileWriter.write("<H4> NO DATA TO BE COMPARED WAS FOUND FOR BUILD "
							+ secondBuildNumber 
							+ " FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");					
				}
				else {
					comparisonResultsFileWriter.write("\n <H4> <a name=\"" 
							+ actionDescription.replaceAll(" ", "").toLowerCase() + "\"> "
							+ "COMPARISON BETWEEN DATABASE CALLS MADE IN TWO BUILDS "
							+ "FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");	
					comparisonResultsFileWriter.write("<H4> NO DATA TO BE COMPARED WAS FOUND FOR "
							+ "SECOND BUILD FOR ACTION: <font color=\"blue\">" 
							+ actionDescription + "</font> </H4> \n ");
				}
				// A first file with no data lines ends the section here, after writing its closing
				// rule.
				if (!foundFirstOnly) {
					if (firstBuildNumber != null && secondBuildNumber != null) {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS WERE FOUND FOR "
								+ "THE FUNCTIONALITY IN EITHER BUILD "
								+ firstBuildNumber + " OR " + secondBuildNumber + " </td> \n </tr> \n </table> \n");
					}
					else {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS WERE FOUND FOR "
								+ "THE FUNCTIONALITY IN ANY OF THE BUILDS BEING COMPARED </td> \n </tr> \n </table> \n");
					}
					comparisonResultsFileWriter.write("<br> <br> <hr> <br>\n");
					comparisonResultsFileWriter.flush();
					return;
				}
				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write("<br> \n <H5> DATABASE CALLS MADE ONLY IN BUILD " 
							+ firstBuildNumber +  ":</H5> \n ");
				}
				else {
					comparisonResultsFileWriter.write("<br> \n <H5> DATABASE CALLS MADE ONLY IN FIRST BUILD:</H5> \n ");
				}

				if (foundFirstOnly) {
					// The table name is the anchor plus 1 here and plus 2 in the second-build
					// case, so the sort script can address each table separately.
					comparisonResultsFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									firstBuildParts, _NO_TD_CLASS, actionDescription.replaceAll(" ", "").toLowerCase() + 1));
					comparisonResultsFileWriter.flush();
				}
			}
			else if (!(firstBuildFileExists) && secondBuildFileExists) {
				// Special case : If file with results for first build is not found
				
				DbAnalysisPart[] secondBuildParts = 
					DbAnalysisPart.createDbAnalysisPartsFromFile(secondBuildFile, partDelimiter);

				boolean foundSecondOnly = false;
				if (secondBuildParts != null && secondBuildParts.length > 0) {
					foundSecondOnly = true;
				}
				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write(" \n <H4> <a name=\"" 
							+  actionDescription.replaceAll(" ", "").toLowerCase() + "\"> "
							+ "COMPARISON BETWEEN DATABASE CALLS MADE IN BUILDS "
							+ firstBuildNumber + " AND " + secondBuildNumber 
							+ " FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
					comparisonResultsFileWriter.write("<H4> NO REFERENCE DATA FOR COMPARISON WAS "
							+ "FOUND FOR BUILD " + firstBuildNumber
							+ " FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
				}
				else {
					comparisonResultsFileWriter.write(" \n <H4> <a name=\"" 
							+ actionDescription.replaceAll(" ", "").toLowerCase() + "\"> "
							+ "COMPARISON BETWEEN DATABASE CALLS MADE IN TWO BUILDS "
							+ "FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
					comparisonResultsFileWriter.write("<H4> NO REFERENCE DATA FOR COMPARISON "
							+ "WAS FOUND FOR SECOND BUILD FOR "
							+ "ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
				}
				if (!foundSecondOnly) {
					if (firstBuildNumber != null && secondBuildNumber != null) {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS WERE FOUND FOR "
								+ "THE FUNCTIONALITY BUILD: " 
								+ secondBuildNumber + " </td> \n </tr> \n </table> \n");
					}
					else {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS WERE FOUND FOR "
								+ "THE FUNCTIONALITY IN SECOND BUILD </td> \n </tr> \n </table> \n");
					}
					comparisonResultsFileWriter.write("<br> <br> <hr> <br>\n");
					comparisonResultsFileWriter.flush();
					return;
				}
				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write("<br> <br> \n <H5> DATABASE CALLS MADE ONLY IN BUILD " 
						+ secondBuildNumber + ":</H5> \n ");
				}
				else {
					comparisonResultsFileWriter.write("<br> <br> \n <H5> DATABASE CALLS MADE ONLY IN SECOND BUILD:</H5> \n ");
				}


				if (foundSecondOnly) {
					comparisonResultsFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									secondBuildParts, _NO_TD_CLASS, actionDescription.replaceAll(" ", "").toLowerCase() + 2));
					comparisonResultsFileWriter.flush();
				}				
			}
			else {
				// Normal operation

				DbAnalysisPart[] firstBuildParts = 
					DbAnalysisPart.createDbAnalysisPartsFromFile(firstBuildFile, partDelimiter);
				DbAnalysisPart[] secondBuildParts = 
					DbAnalysisPart.createDbAnalysisPartsFromFile(secondBuildFile, partDelimiter);

				boolean foundFirstOnly = false;
				boolean foundSecondOnly = false;
				boolean foundCommon = false;
	
				DbAnalysisPart[] firstOnly = null;
				DbAnalysisPart[] secondOnly = null;
				DbAnalysisPart[] common = null;
	
				List firstOnlyList = new ArrayList();
				List secondOnlyList = new ArrayList();
				List commonList = new ArrayList();
				
				// createDbAnalysisPartsFromFile returns null for a file with no data lines, so
				// each side may be null on its own.
				if ((firstBuildParts == null) && ( secondBuildParts == null)) {
					// Do nothing
				}
				else if ((firstBuildParts == null) && ( secondBuildParts != null)) {
					secondOnly = secondBuildParts;
					foundSecondOnly = true;
					for (int i=0; i<secondBuildParts.length; i++) {
						secondOnlyList.add(secondBuildParts[i]);
					}
				}
				else if ((firstBuildParts != null) && ( secondBuildParts == null)) {
					firstOnly = firstBuildParts;
					foundFirstOnly = true;
					for (int i=0; i<firstBuildParts.length; i++) {
						firstOnlyList.add(firstBuildParts[i]);
					}
				}
				else { // Main Operation when both firstBuildParts and secondBuildParts are non-null
					DbAnalysisPart tmpDbAnalysisPart = null;
					// Each statement of the second build is looked up among the first build's
					// statements by SQL text and user. If several first-build parts match, the
					// last one's difference is kept.
					for (int i=0; i<secondBuildParts.length; i++) {
						boolean matchFound = false;
						for (int j=0; j<firstBuildParts.length; j++) {
							if (firstBuildParts[j].equals(secondBuildParts[i])) {
								matchFound = true;
								// Differences are second minus first, so positive values mean the
								// second build did more work.
								tmpDbAnalysisPart = DbAnalysisPart.diffDbAnalysisPart(firstBuildParts[j], secondBuildParts[i]);
							}
						}
						if (matchFound) {
							commonList.add(tmpDbAnalysisPart);
							foundCommon = true;
						}
						else {
							secondOnlyList.add(secondBuildParts[i]);
							foundSecondOnly = true;
						}
					}
					// This pass only collects statements the second build no longer makes.
					for (int i=0; i<firstBuildParts.length; i++) {
						boolean matchFound = false;
						for (int j=0; j<secondBuildParts.length; j++) {
							if (secondBuildParts[j].equals(firstBuildParts[i])) {
								matchFound = true;
								tmpDbAnalysisPart = DbAnalysisPart.compareDbAnalysisPartForExecution(firstBuildParts[i], secondBuildParts[j]);
							}
						}
						if (!(matchFound)) {
							foundFirstOnly = true;
							firstOnlyList.add(firstBuildParts[i]);
						}
					}
				}
				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write(" \n <H4> <a name=\"" 
							+  actionDescription.replaceAll(" ", "").toLowerCase() + "\"> "
							+ "COMPARISON BETWEEN DATABASE CALLS MADE IN BUILDS "
							+ firstBuildNumber + " AND " + secondBuildNumber 
							+ " FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
				}
				else {
					comparisonResultsFileWriter.write(" \n <H4> <a name=\"" 
							+ actionDescription.replaceAll(" ", "").toLowerCase() + "\"> "
							+ "COMPARISON BETWEEN DATABASE CALLS MADE IN TWO BUILDS "
							+ "FOR ACTION: <font color=\"blue\">" + actionDescription + "</font> </H4> \n ");
				}
				// Reached only when neither file had any data lines.
				if (!(foundFirstOnly) && !(foundSecondOnly) && !(foundCommon)) {
					if (firstBuildNumber != null && secondBuildNumber != null) {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS WERE FOUND FOR "
								+ "THE FUNCTIONALITY IN EITHER BUILD "
								+ firstBuildNumber + " OR " + secondBuildNumber + " </td> \n </tr> \n </table> \n");
					}
					else {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS WERE FOUND FOR "
								+ "THE FUNCTIONALITY IN ANY OF THE BUILDS BEING COMPARED </td> \n </tr> \n </table> \n");
					}
					comparisonResultsFileWriter.write("<br> <br> <hr> <br>\n");
					comparisonResultsFileWriter.flush();
					return;
				}
				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write("<br> \n <H5> DATABASE CALLS MADE ONLY IN BUILD " 
							+ firstBuildNumber +  ":</H5> \n ");
				}
				else {
					comparisonResultsFileWriter.write("<br> \n <H5> DATABASE CALLS MADE ONLY IN FIRST BUILD:</H5> \n ");
				}
				if (foundFirstOnly) {
					Object[] tmpObject = firstOnlyList.toArray();
					firstOnly = new DbAnalysisPart[tmpObject.length];				
					for (int i=0; i<tmpObject.length; i++) {
						firstOnly[i] = (DbAnalysisPart)tmpObject[i];
					}
					// Statements made only in the first build are shaded with the improvement
					// class, since the second build no longer runs them.
					comparisonResultsFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									firstOnly, _IMPROVEMENT, null));
					comparisonResultsFileWriter.flush();
				}
				else {
					if (firstBuildNumber != null && secondBuildNumber != null) {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
							+ "NO DATABASE CALLS FOUND FOR THE FUNCTIONALITY THAT WERE "
							+ "UNIQUE TO THE BUILD " + firstBuildNumber + " </td> \n </tr> \n </table> \n");
					}
					else {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
							+ "NO DATABASE CALLS FOUND FOR THE FUNCTIONALITY THAT WERE "
							+ "UNIQUE TO THE FIRST BUILD </td> \n </tr> \n </table> \n");
					}
					comparisonResultsFileWriter.flush();
				}

				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write("<br> <br> \n <H5> COMMON DATABASE CALLS MADE IN BOTH BUILD " 
							+ firstBuildNumber + " AND " + secondBuildNumber + ":</H5> \n ");
				}
				else {
					comparisonResultsFileWriter.write("<br> <br> \n <H5> COMMON DATABASE CALLS MADE IN BOTH BUILDS:</H5> \n ");
				}
				if (foundCommon) {
					Object[] tmpObject = commonList.toArray();
					common = new DbAnalysisPart[tmpObject.length];
					for (int i=0; i<tmpObject.length; i++) {
						common[i] = (DbAnalysisPart)(tmpObject[i]);
					}
					// Common statements are shown as differences; createHtmlTableRowForComparison
					// shades cells by the sign of each change.
					comparisonResultsFileWriter.write(
							DbAnalysisPart.createHtmlTableForComparison(common, null));
					comparisonResultsFileWriter.flush();
				}
				else {
					if (firstBuildNumber != null && secondBuildNumber != null) {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
							+ "NO DATABASE CALLS FOUND FOR THE FUNCTIONALITY "
							+ "THAT WERE COMMON TO BOTH BUILDS " + firstBuildNumber + " AND " + secondBuildNumber
							+ " </td> \n </tr> \n </table> \n");
					}
					else {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
							+ "NO DATABASE CALLS FOUND FOR THE FUNCTIONALITY "
							+ "THAT WERE COMMON TO BOTH THE BUILDS" + " </td> \n </tr> \n </table> \n");						
					}
					comparisonResultsFileWriter.flush();
				}

				if (firstBuildNumber != null && secondBuildNumber != null) {
					comparisonResultsFileWriter.write("<br> <br> \n <H5> DATABASE CALLS MADE ONLY IN BUILD " 
							+ secondBuildNumber  + ":</H5> \n ");
				}
				else {
					comparisonResultsFileWriter.write("<br> <br> \n <H5> DATABASE CALLS MADE ONLY IN SECOND BUILD:</H5> \n ");
				}
				if (foundSecondOnly) {
					Object[] tmpObject = secondOnlyList.toArray();
					secondOnly = new DbAnalysisPart[tmpObject.length];
		
					for (int i=0; i<tmpObject.length; i++) {
						secondOnly[i] = (DbAnalysisPart)(tmpObject[i]);
					}
					
					// Statements new in the second build are shaded with the degradation class.
					comparisonResultsFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									secondOnly, _DEGRADATION, null));
					comparisonResultsFileWriter.flush();
				}
				else {
					if (firstBuildNumber != null && secondBuildNumber != null) {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS FOUND FOR THE FUNCTIONALITY THAT WERE "
								+ "UNIQUE TO THE BUILD " + secondBuildNumber + " </td> \n </tr> \n </table> \n");
					}
					else {
						comparisonResultsFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
								+ "NO DATABASE CALLS FOUND FOR THE FUNCTIONALITY THAT WERE "
								+ "UNIQUE TO THE SECOND BUILD </td> \n </tr> \n </table> \n");
					}
					comparisonResultsFileWriter.flush();
				}
			}
			comparisonResultsFileWriter.write("<br> <br> <hr> <br>\n");
			comparisonResultsFileWriter.flush();
		} 
		catch (Exception e) {
            throw e;
		}		
	}

	/**
	 * Method to filter the DbAnalysisParts from the ResultSet <b>rset</b> 
	 * 
	 * @param rset ResultSet object
	 * @return array of DbAnalysisPart objects
	 * @throws Exception
	 */
	private static DbAnalysisPart[] getDbAnalysisParts (ResultSet rset) throws Exception {
		// Turns the rows of the analysis query into one part per statement and user. It relies on
		// the row order set by _ANALYSIS_QUERY_END: all pieces of one statement arrive together,
		// grouped by hash value, then by user, then ordered by piece.
		DbAnalysisPart[] result = null;
		ResultSetMetaData rsMetaData = null;
		List dbAnalysisList = new ArrayList();
		List alreadyDoneList = new ArrayList();
		boolean foundResult = false;
		
		try {
			rsMetaData = rset.getMetaData();
			int numberOfColumns = rsMetaData.getColumnCount();

			// Only the column count is checked here; each name is checked separately below.
			if (numberOfColumns != _NUMBER_OF_COLUMNS) {
				throw new Exception("Number of Columns in ResultSet is not equal as it should be in query to create DbAnalysisPart");
			}
			
			// Get positions of the columns for queries e.t.c
			int hashPosition = getColumnPositionInResultSet(rsMetaData, _HASHVALUE);
			int execPosition = getColumnPositionInResultSet(rsMetaData, _EXECUTIONS);
			int buffGetPosition = getColumnPositionInResultSet(rsMetaData, _BUFFERGETS);
			int buffGetPerExecPosition = getColumnPositionInResultSet(rsMetaData, _BUFFERGETSPEREXECUTION);
			int diskReadsPosition = getColumnPositionInResultSet(rsMetaData, _DISKREADS);
			int sqlTextPosition = getColumnPositionInResultSet(rsMetaData, _SQLTEXT);
			int cpuTimePosition = getColumnPositionInResultSet(rsMetaData, _CPUTIME);
			int elapsedTimePosition = getColumnPositionInResultSet(rsMetaData, _ELAPSEDTIME);
			int userPosition = getColumnPositionInResultSet(rsMetaData, _USERNAME);
			int piecePosition = getColumnPositionInResultSet(rsMetaData, _PIECE);
			
			// All rows are first copied column by column into lists. Each pass of the loop below
			// takes one value from every column iterator, so they all stay on the same row.
			// Skipping a next() call on any iterator would shift that column against the others.
			List[] columns = new List[numberOfColumns];
			for (int i=0; i<numberOfColumns; i++) {
				columns[i] = new ArrayList();
			}

			// Get the data from the rows
			while (rset.next()){
				Object obj = null;
				for (int i=0; i<numberOfColumns; i++){
					// getObject is 1-based, while the lists are 0-based.
					obj = rset.getObject(i+1);
					(columns[i]).add(obj);
				}
			}
			
			// Pick data here
			Iterator[] itr = new Iterator[columns.length];
			for (int i=0; i<columns.length; i++) {
				itr[i] = (columns[i]).iterator();
			}
			
			
			// Initialize various variables 
			String compValue = "-1";	
			
			DbAnalysisPart actualDbAnalysisPart = null;
			String sqlText = null;
			String executions = null;
			String diskReads = null;
			String bufferGets = null;
			String bufferGetsPerExecution = null;
			String elapsedTime = null;
			String cpuTime = null;
			String userName = null;
			int piece = 0;
			
			// Identical part handling variables
			int numberOfIdenticalPart = 0;
			boolean foundDuplicate = false;
			boolean foundNumberOfIdenticals = false;
			int tmpPiece = 0;
			List identicalList = null;
			int tmpCount = 0;
			DbAnalysisPart[] tmpParts = null;
			
			logMessage("Matching Regex pattern: NONE");
			String msg = "CALLS FOUND: " + "\n";
		
			// Every column list holds the same number of entries, so the first one decides when
			// the rows run out.
			while (itr[0].hasNext()) {
				foundResult = true;
				// Positions are 1-based column indexes, so 1 is subtracted to reach the matching
				// list.
				String hashValue = itr[hashPosition-1].next().toString();
				sqlText = (String)itr[sqlTextPosition-1].next();
				executions = itr[execPosition-1].next().toString();
				diskReads = itr[diskReadsPosition-1].next().toString();
				bufferGets = itr[buffGetPosition-1].next().toString();
				bufferGetsPerExecution = itr[buffGetPerExecPosition-1].next().toString();
				elapsedTime = itr[elapsedTimePosition-1].next().toString();
				cpuTime = itr[cpuTimePosition-1].next().toString();
				userName = itr[userPosition-1].next().toString();
				// The first row of a group creates the part, and tmpPiece is reset to 0. The
				// following rows are expected to carry pieces 1, 2 and so on.
				piece = Integer.parseInt(itr[piecePosition-1].next().toString());

				// A new hash value closes the previous statement. compValue starts as "-1", so the
				// first row always takes this branch.
				if (!(hashValue.equalsIgnoreCase(compValue))) {

					// Time to create the Part
					compValue = hashValue;
					
					// tmpParts holds the copies collected when a statement's pieces arrived more
					// than once. They are folded into one part, with executions, reads, gets and
					// times summed and the per-execution value recomputed.
					if (tmpParts != null) {
						actualDbAnalysisPart = addDbAnalysisParts(tmpParts);
						tmpParts = null;
					}
					if (actualDbAnalysisPart != null) { // This will not happen in the first iteration of the loop
						msg += "MATCH: " + actualDbAnalysisPart.toString()  + "\n";
						// The alreadyDoneList key is the SQL text plus the upper-cased user. A
						// statement with the same text and user under another hash value is logged
						// as a duplicate, and only the first one is kept.
						if (!alreadyDoneList.contains(actualDbAnalysisPart.getSqlText() + 
								actualDbAnalysisPart.getUserName().toUpperCase())) {
							dbAnalysisList.add(actualDbAnalysisPart);
							alreadyDoneList.add(actualDbAnalysisPart.getSqlText() + 
									actualDbAnalysisPart.getUserName().toUpperCase());
						}
						else {
							msg += "DUPLICATE CALLS: " + actualDbAnalysisPart.toString()  + "\n";
						}
					}
	
					// The current row starts the next part, and its first piece is the starting
					// text.
					actualDbAnalysisPart = new DbAnalysisPart (executions, diskReads, 
							bufferGets, bufferGetsPerExecution, elapsedTime, cpuTime, userName, sqlText);

					// Re-initialize identical part checking variables
					tmpPiece = 0;
					foundDuplicate = false;
					foundNumberOfIdenticals = false;
					tmpCount = 1;
					identicalList = null;
					tmpParts = null;
					numberOfIdenticalPart = 1;
				}
				else { // same hash value = same sql
					// The same hash value and the same user means this row is another piece of the
					// statement being built.
					if (actualDbAnalysisPart.getUserName().equalsIgnoreCase(userName)) { // Same State
						tmpCount++;

						// Special handling when same SQL is fetched twice incompletely - Start
						if (piece != (tmpPiece+1)) {
							
							// A piece number that does not follow the previous one means the
							// pieces for this hash value and user start again from the beginning.
							// The part built so far is set aside in identicalList, and a new part
							// is started from this row. All copies so far are kept as tmpParts, so
							// they are folded even when no later piece follows.
							if (!foundNumberOfIdenticals) { // this is the first duplicate
								foundDuplicate = true;
								numberOfIdenticalPart++;
								if (identicalList == null) {
									identicalList = new ArrayList();
								}
								identicalList.add(actualDbAnalysisPart);
								
								actualDbAnalysisPart = new DbAnalysisPart (executions, diskReads, 
										bufferGets, bufferGetsPerExecution, elapsedTime, cpuTime, userName, sqlText);
								List copies = new ArrayList(identicalList);
								copies.add(actualDbAnalysisPart);
								tmpParts = getPartArrayFromList(copies);
							}
							else {
								// Once the number of repeats is known, the copies in tmpParts
								// receive pieces in turn. tmpCount counts the rows of this group,
								// and the remainder picks the copy that gets this piece.
								int tmpIndex = tmpCount % numberOfIdenticalPart;
								tmpParts[tmpIndex].setSqlText(tmpParts[tmpIndex].getSqlText() + sqlText);
							}
						}
						else {
							if (!foundDuplicate) {
								actualDbAnalysisPart.setSqlText(actualDbAnalysisPart.getSqlText() + sqlText);
							}
							else {
								// A piece that follows on after a restart fixes the number of
								// repeats, and later pieces are shared out among the copies in
								// tmpParts by tmpCount.
								foundNumberOfIdenticals = true;
								int tmpIndex = tmpCount % numberOfIdenticalPart;
								tmpParts[tmpIndex].setSqlText(tmpParts[tmpIndex].getSqlText() + sqlText);
							}
						}
						// Special handling when same SQL is fetched twice incompletely - End						
						tmpPiece = piece;
					}
					else { // State different but hash value same 
						// The same hash value under a different user is a separate statement. The
						// current part is closed just as if the hash value had changed.
						if (tmpParts != null) {
							actualDbAnalysisPart = addDbAnalysisParts(tmpParts);
							tmpParts = null;
						}
						if (actualDbAnalysisPart != null) {
							msg += "MATCH: " + actualDbAnalysisPart.toString()  + "\n";
							if (!alreadyDoneList.contains(actualDbAnalysisPart.getSqlText() 
									+ actualDbAnalysisPart.getUserName().toUpperCase())) {
								dbAnalysisList.add(actualDbAnalysisPart);		
								alreadyDoneList.add(actualDbAnalysisPart.getSqlText() 
										+ actualDbAnalysisPart.getUserName().toUpperCase());
							}
							else {
								msg += "DUPLICATE CALLS: " + actualDbAnalysisPart.toString()  + "\n";
							}
						}
						actualDbAnalysisPart = new DbAnalysisPart (executions, diskReads, 
								bufferGets, bufferGetsPerExecution, elapsedTime, cpuTime, userName, sqlText);

						// Re-initialize identical part checking variables
						tmpPiece = 0;
						foundDuplicate = false;
						foundNumberOfIdenticals = false;
						tmpCount = 1;
						identicalList = null;
						tmpParts = null;
						numberOfIdenticalPart = 1;
					}
				}
			}
			// The last part is closed as a new hash value closes the one before it.
			if (tmpParts != null) {
				actualDbAnalysisPart = addDbAnalysisParts(tmpParts);
			}
			if (actualDbAnalysisPart != null) {
				msg += "MATCH: " + actualDbAnalysisPart.toString()  + "\n";
				if (!alreadyDoneList.contains(actualDbAnalysisPart.getSqlText() + 
						actualDbAnalysisPart.getUserName().toUpperCase())) {
					dbAnalysisList.add(actualDbAnalysisPart);
				}
				else {
					msg += "DUPLICATE CALLS: " + actualDbAnalysisPart.toString()  + "\n";
				}
			}
			
			// foundResult is set by the first row, so an empty result set returns null rather than
			// an empty array.
			if (foundResult) {
				Object[] tmpObject = dbAnalysisList.toArray();	
				result = new DbAnalysisPart[tmpObject.length];
				for (int i=0; i<tmpObject.length; i++) {
					result[i] = (DbAnalysisPart)tmpObject[i];
				}
			}			
			logMessage(msg);
			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Filters DbAnalysisPart objects from the ResultSet <b>rset</b>.
	 * Filters only those objects which match <b>dbFilters</b>.
	 * 
	 * @param rset ResultSet (result of a query) to be filtered
	 * @param dbFilters filters for DbAnalysisPart
	 * @return array of DbAnalysisPart objects
	 * @throws Exception
	 */
	private static DbAnalysisPart[] getDbAnalysisParts (ResultSet rset, String[] dbFilters) throws Exception {
		// Make Regex pattern for filters
		if (dbFilters == null || dbFilters.length == 0) { // Just go with previous calls
			// Null or empty filters keep every statement, so the unfiltered version is used.
			return getDbAnalysisParts(rset);
		}
		DbAnalysisPart[] result = null;
		ResultSetMetaData rsMetaData = null;
		List dbAnalysisList = new ArrayList();
		List alreadyDoneList = new ArrayList();
		boolean foundResult = false;

		// A name that contains another filter adds nothing to the substring match built below, so
		// such names are dropped first.
		String[] uniqueFilters = getUniquePackageNames(dbFilters);
		try {
			String pattString = "(";
			
			// Each filter becomes .*NAME.*, with dots escaped and the name upper-cased, and the
			// filters are joined with |. Example: {"cm.om", "ORDERS##APP"} gives
			// (.*CM\.OM.*|.*ORDERS.*APP.*) once the ## is replaced below.
			for (int i=0; i<uniqueFilters.length-1; i++) { // First take care of any of them
				pattString += ".*" + uniqueFilters[i].replaceAll("\\.", "\\\\.").toUpperCase().trim() + ".*" + "|";
			}
			pattString += ".*" + uniqueFilters[uniqueFilters.length-1].replaceAll("\\.", "\\\\.").toUpperCase().trim() + ".*)";
			
			// Replace all ## to .* 
			pattString = pattString.replaceAll("##", ".*");			
			// A table filter written as TABLE##OWNER matches when the table name appears before
			// the owner name. The owner may match either inside the SQL text or in the user name
			// appended to the end of the tested string.
			logMessage("Matching Regex pattern: " + pattString);
			// DOTALL lets .* cross line breaks in multi-line SQL text. matches() must cover the
			// whole string, which the leading and trailing .* allow.
			Pattern patt = Pattern.compile(pattString, Pattern.DOTALL);
			Matcher match = null;
				
			rsMetaData = rset.getMetaData();
			int numberOfColumns = rsMetaData.getColumnCount();

			if (numberOfColumns != _NUMBER_OF_COLUMNS) {
				throw new Exception("Number of Columns in ResultSet is not equal as it should be in query to create DbAnalysisPart");
			}

			// Get positions of the columns for queries e.t.c
			int hashPosition = getColumnPositionInResultSet(rsMetaData, _HASHVALUE);
			int execPosition = getColumnPositionInResultSet(rsMetaData, _EXECUTIONS);
			int buffGetPosition = getColumnPositionInResultSet(rsMetaData, _BUFFERGETS);
			int buffGetPerExecPosition = getColumnPositionInResultSet(rsMetaData, _BUFFERGETSPEREXECUTION);
			int diskReadsPosition = getColumnPositionInResultSet(rsMetaData, _DISKREADS);
			int sqlTextPosition = getColumnPositionInResultSet(rsMetaData, _SQLTEXT);
			int cpuTimePosition = getColumnPositionInResultSet(rsMetaData, _CPUTIME);
			int elapsedTimePosition = getColumnPositionInResultSet(rsMetaData, _ELAPSEDTIME);
			int userPosition = getColumnPositionInResultSet(rsMetaData, _USERNAME);
			int piecePosition = getColumnPositionInResultSet(rsMetaData, _PIECE);
			
			List[] columns = new List[numberOfColumns];
			for (int i=0; i<numberOfColumns; i++) {
				columns[i] = new ArrayList();
			}

			// Get the data from the rows
			while (rset.next()){
				Object obj = null;
				for (int i=0; i<numberOfColumns; i++){
					obj = rset.getObject(i+1);
					(columns[i]).add(obj);
				}
			}
			
			// Pick data here
			Iterator[] itr = new Iterator[columns.length];
			for (int i=0; i<columns.length; i++) {
				itr[i] = (columns[i]).iterator();
			}
			
			// Initialize various variables 
			String compValue = "-1";
			
			DbAnalysisPart actualDbAnalysisPart = null;
			String sqlText = null;
			String executions = null;
			String diskReads = null;
			String bufferGets = null;
			String bufferGetsPerExecution = null;
			String elapsedTime = null;
			String cpuTime = null;
			String userName = null;
			int piece = 0;
			
			// Identical part handling variables
			int numberOfIdenticalPart = 0;
			boolean foundDuplicate = false;
			boolean foundNumberOfIdenticals = false;
			int tmpPiece = 0;
			List identicalList = null;
			int tmpCount = 0;
			DbAnalysisPart[] tmpParts = null;

			String msg = "CALLS FOUND: " + "\n";

			while (itr[0].hasNext()) {
				foundResult = true;
				String hashValue = itr[hashPosition-1].next().toString();
				sqlText = (String)itr[sqlTextPosition-1].next();
				executions = itr[execPosition-1].next().toString();
				diskReads = itr[diskReadsPosition-1].next().toString();
				bufferGets = itr[buffGetPosition-1].next().toString();
				bufferGetsPerExecution = itr[buffGetPerExecPosition-1].next().toString();
				elapsedTime = itr[elapsedTimePosition-1].next().toString();
				cpuTime = itr[cpuTimePosition-1].next().toString();
				userName = itr[userPosition-1].next().toString();
				piece = Integer.parseInt(itr[piecePosition-1].next().toString());

				if (!(hashValue.equalsIgnoreCase(compValue))) {

					// Time to create the Part
					compValue = hashValue;
					if (tmpParts != null) {
						actualDbAnalysisPart = addDbAnalysisParts(tmpParts);
						tmpParts = null;
					}
					if (actualDbAnalysisPart != null) { // This will not happen in the first iteration of the loop
						// The tested string is the upper-cased SQL text followed directly by the
						// upper-cased user name. For example, "select * from orders" run by app
						// gives "SELECT * FROM ORDERSAPP".
						match = patt.matcher(actualDbAnalysisPart.getSqlText().toUpperCase() + 
								actualDbAnalysisPart.getUserName().toUpperCase());
						if (match.matches()) {
							msg += "MATCH   : " + actualDbAnalysisPart.toString()  + "\n";
							if (!alreadyDoneList.contains(actualDbAnalysisPart.getSqlText() 
									+ actualDbAnalysisPart.getUserName().toUpperCase())) {
								dbAnalysisList.add(actualDbAnalysisPart);
								alreadyDoneList.add(actualDbAnalysisPart.getSqlText() 
										+ actualDbAnalysisPart.getUserName().toUpperCase());
							}
							else {
								msg += "DUPLICATE CALLS: " + actualDbAnalysisPart.toString()  + "\n";
							}
						}
						else {
							msg += "NO MATCH: " + actualDbAnalysisPart.toString()  + "\n";
						}
					}
					actualDbAnalysisPart = new DbAnalysisPart (executions, diskReads, 
							bufferGets, bufferGetsPerExecution, elapsedTime, cpuTime, userName, sqlText);

					// Re-initialize identical part checking variables
					tmpPiece = 0;
					foundDuplicate = false;
					foundNumberOfIdenticals = false;
					tmpCount = 1;
					identicalList = null;
					tmpParts = null;
					numberOfIdenticalPart = 1;
				}
				else { // same hash value = same sql
					if (actualDbAnalysisPart.getUserName().equalsIgnoreCase(userName)) { // Same State						
						tmpCount++;

						// Special handling when same SQL is fetched twice incompletely - Start
						if (piece != (tmpPiece+1)) {
							
							if (!foundNumberOfIdenticals) { // this is the first duplicate
								foundDuplicate = true;
								numberOfIdenticalPart++;
								if (identicalList == null) {
									identicalList = new ArrayList();
								}
								identicalList.add(actualDbAnalysisPart);
								actualDbAnalysisPart = new DbAnalysisPart (executions, diskReads, 
										bufferGets, bufferGetsPerExecution, elapsedTime, cpuTime, userName, sqlText);
								List copies = new ArrayList(identicalList);
								copies.add(actualDbAnalysisPart);
								tmpParts = getPartArrayFromList(copies);
							}
							else {
								int tmpIndex = tmpCount % numberOfIdenticalPart;
								tmpParts[tmpIndex].setSqlText(tmpParts[tmpIndex].getSqlText() + sqlText);
							}
						}
						else {
							if (!foundDuplicate) {
								actualDbAnalysisPart.setSqlText(actualDbAnalysisPart.getSqlText() + sqlText);
							}
							else { // In case same DbAnalysisPart has more than two duplicates
								foundNumberOfIdenticals = true;
								int tmpIndex = tmpCount % numberOfIdenticalPart;
								tmpParts[tmpIndex].setSqlText(tmpParts[tmpIndex].getSqlText() + sqlText);
							}
						}
						// Special handling when same SQL is fetched twice incompletely - End						
						tmpPiece = piece;
					}
					else { // State different but hash value same - with respect to the last DbAnalysisPart
						if (tmpParts != null) {
							actualDbAnalysisPart = addDbAnalysisParts(tmpParts);
							tmpParts = null;
						}
						if (actualDbAnalysisPart != null) {
							match = patt.matcher(actualDbAnalysisPart.getSqlText().toUpperCase() + 
									actualDbAnalysisPart.getUserName().toUpperCase());
							if (match.matches()) {
								msg += "MATCH   : " + actualDbAnalysisPart.toString()  + "\n";
								if (!alreadyDoneList.contains(actualDbAnalysisPart.getSqlText() 
										+ actualDbAnalysisPart.getUserName().toUpperCase())) {
									dbAnalysisList.add(actualDbAnalysisPart);
									alreadyDoneList.add(actualDbAnalysisPart.getSqlText() 
											+ actualDbAnalysisPart.getUserName().toUpperCase());
								}
								else {
									msg += "DUPLICATE CALLS: " + actualDbAnalysisPart.toString()  + "\n";
								}
							}
							else {
								msg += "NO MATCH: " + actualDbAnalysisPart.toString()  + "\n";
							}
						}
						
						actualDbAnalysisPart = new DbAnalysisPart (executions, diskReads, 
								bufferGets, bufferGetsPerExecution, elapsedTime, cpuTime, userName, sqlText);

						// Re-initialize identical part checking variables
						tmpPiece = 0;
						foundDuplicate = false;
						foundNumberOfIdenticals = false;
						tmpCount = 1;
						identicalList = null;
						tmpParts = null;
						numberOfIdenticalPart = 1;			
					}
				}
			}
			// The last part is closed as a new hash value closes the one before it.
			if (tmpParts != null) {
				actualDbAnalysisPart = addDbAnalysisParts(tmpParts);
			}
			if (actualDbAnalysisPart != null) {
				match = patt.matcher(actualDbAnalysisPart.getSqlText().toUpperCase() + 
						actualDbAnalysisPart.getUserName().toUpperCase());
				if (match.matches()) {
					msg += "MATCH   : " + actualDbAnalysisPart.toString()  + "\n";
					if (!alreadyDoneList.contains(actualDbAnalysisPart.getSqlText() 
							+ actualDbAnalysisPart.getUserName().toUpperCase())) {
						dbAnalysisList.add(actualDbAnalysisPart);
					}
					else {
						msg += "DUPLICATE CALLS: " + actualDbAnalysisPart.toString()  + "\n";
					}
				}
				else {
					msg += "NO MATCH: " + actualDbAnalysisPart.toString()  + "\n";
				}
			}
			
			if (foundResult) {
				Object[] tmpObject = dbAnalysisList.toArray();	
				result = new DbAnalysisPart[tmpObject.length];
				for (int i=0; i<tmpObject.length; i++) {
					result[i] = (DbAnalysisPart)tmpObject[i];
				}
			}			
			logMessage(msg);
			return result;
		} catch (Exception e) {
            throw e;
		}
	}

	/**
	 * Gets position of the given <code>columnName</code> column inside the 
	 * given <code>rsMetaData</code> ResultSetMetaData
	 * 
	 * @param rsMetaData ResultSetMetaData used to search for columnName
	 * @param columnName column name which is to be searched
	 * @return position of columnName
	 * @throws Exception
	 */
	private static int getColumnPositionInResultSet(ResultSetMetaData rsMetaData, String columnName)
	throws Exception {

		// Returns the 1-based position. Names are compared exactly, including case, and if a name
		// occurs twice the last position wins.
		int result = -1;
		try {
			int numberOfColumns = rsMetaData.getColumnCount();
			for (int i=0; i<numberOfColumns; i++){
				String tempColumnName = rsMetaData.getColumnName(i+1);
				if (columnName.equals(tempColumnName)) {
					result = i+1;
				}
			}
			if (result < 1) {
				throw new Exception("No Column With given name " + columnName + " found in the ResultSet");
			}
			return result;
		} catch (Exception e) {
            throw e;
		}

	}

	/**
	 * Gets database analysis state 
	 * This can help us as an indicator of the DB hits an action
	 * might be making.
	 * 
	 * @param connection Connection object used to connect to database
	 * @param userNames Database user names which are being used in this test
	 * @return array of DbAnalysisPart objects
	 * @throws Exception
	 */
	public static DbAnalysisPart[] getDbState (Connection connection, String[] userNames)  
	throws Exception {
		return getDbState(connection, userNames, null);
	}

	private static String convertArrayToString(String[] strs) {
		// Used only for log text. {"A", "B"} gives "A, B"; null gives "NONE", and an empty array
		// gives an empty string.
		String result = "";
		if (strs == null) {
			result = "NONE";
			return result;
		}
		for (int i=0; i<strs.length; i++) {
			result += strs[i] + ", ";
		}
		result = result.trim();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	/**
	 * Gets database analysis state 
	 * This can help us as an indicator of the DB hits an action
	 * might be making.
	 * 
	 * @param connection Connection object used to connect to database
	 * @param userNames Database user names which are being used in this test
	 * @param dbFilterNames filters with which DbAnalysisPart objects will be looked for
	 * @return array of DbAnalysisPart objects
	 * @throws Exception
	 */
	public static DbAnalysisPart[] getDbState (Connection connection, String[] userNames, String[] dbFilterNames) 
	throws Exception {

		// Validation started
		if (userNames == null) { 
				// At least one user name is needed, because an empty IN list would make the query
				// text invalid.
				throw new Exception("Db Usernames array cant be null");
		}
		
		if (userNames.length < 1) {
			throw new Exception("Db Usernames array cant be empty");
		}
		// Validation done

		String msg = "Taking Db snapshot. \nUSERS BEING MONITORED: " + convertArrayToString(userNames);
		if (dbFilterNames == null) {
			msg += "DATABASE FILTERS BEING USED: NONE" + "\n";
		}
		logMessage(msg);
		DbAnalysisPart[] result =  null;
		String query = _ANALYSIS_QUERY_BEGIN;

		// Add a bind placeholder for each db user name
		for (int i=0; i<userNames.length; i++) {
			// One ? per user name, so three users give ?, ?, ?, bound below.
			query += "?";
			if (i < userNames.length - 1) {
				query += ", ";
			}
		}
		query += _ANALYSIS_QUERY_END;

		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(query);
			for (int i=0; i<userNames.length; i++) {
				// The IN comparison is exact, so names are upper-cased and trimmed before binding
				// to match the USERNAME values.
				statement.setString(i + 1, userNames[i].toUpperCase().trim());
			}
			ResultSet rset = statement.executeQuery();
			// dbFilterNames may be null or empty, in which case every statement of the users is
			// kept.
			result = getDbAnalysisParts(rset, dbFilterNames);
			statement.close();
			return result;
		} catch (Exception e) {
			throw e;
		}		
	}

	/**
	 * This is like a stub for utility purpose. Just a simple delegate call
	 * to <b>getDbState</b> with <b>execute</b>. This one expects database analysis state
	 * and decides to execute it or not depending on the value of <b>execute</b>
	 * 
	 * @param connection Connection object used to connect to database
	 * @param userNames Database user names which are being used in this test
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @return array of DbAnalysisPart objects
	 * @throws Exception
	 */
	public static DbAnalysisPart[] getDbState (Connection connection, String[] userNames, boolean execute)
	throws Exception {
		if (execute) {
			return getDbState(connection, userNames);
		}
		return null;
	}

	/**
	 * This is like a stub for utility purpose. Just a simple delegate call
	 * to <b>getDbState</b> with <b>execute</b> and <b>filter</b>. This one 
	 * expects database analysis state with <b>filter</b> and decides to 
	 * execute it or not depending on the value of <b>execute</b>
	 * 
	 * @param connection Connection object used to connect to database
	 * @param userNames Database user names which are being used in this test
	 * @param dbFilterNames filters with which DbAnalysisPart objects will be looked for
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @return array of DbAnalysisPart objects
	 * @throws Exception
	 */
	public static DbAnalysisPart[] getDbState (Connection connection, String[] userNames, String[] dbFilterNames, boolean execute)
	throws Exception {
		if (execute) {
			return getDbState(connection, userNames, dbFilterNames);
		}
		return null;
	}

	/**
	 * Returns array of DbAnalysisPart objects containing difference of the
	 * DB calls made between pre and post DB states represented by <code>preDbState</code> and
	 * <code>postDbState</code>. Basically <code>postDbState</code> is compared with the
	 * <code>preDbState</code>.
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @return array of DbAnalysisPart objects representing the actual difference of the values 
	 * compared from pre and post database states passed in form of <code>preDbState</code> and
	 * <code>postDbState</code> to this method
	 */
	public static DbAnalysisPart[] diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState) {
		// Returns only what changed. Matched statements whose execution count changed appear as
		// post minus pre. Statements new in the post state appear with their full values, and
		// statements missing from it appear with their pre values. Matched statements whose
		// execution count is unchanged are left out.
		DbAnalysisPart[] result = null;
		logMessage("Finding difference between snapshots: ");
		boolean foundResult = false;
		List resultList = new ArrayList();
		if ((preDbState == null) &&
				(postDbState == null))
		{
			// Do nothing
			return null;
		}

		else if ((preDbState == null) &&
				( postDbState != null))
		{
			for (int i=0; i<postDbState.length; i++) {
				resultList.add(postDbState[i]);
				foundResult = true;
			}
		}

		else if ((preDbState != null) &&
				( postDbState == null))
		{
			for (int i=0; i<preDbState.length; i++) {
				resultList.add(preDbState[i]);
				foundResult = true;
			}
		}

		else { // Main Operation when both preDbState and postDbState are non-null
			DbAnalysisPart tmpDbAnalysisPart = null;
			for (int i=0; i<postDbState.length; i++) {
				boolean matchFound = false;
				for (int j=0; j<preDbState.length; j++) {
					// There is no break here, so if several pre parts match, the last one's
					// difference is kept.
					if (preDbState[j].equals(postDbState[i])) {
						matchFound = true;
						tmpDbAnalysisPart = DbAnalysisPart.compareDbAnalysisPartForExecution(preDbState[j], postDbState[i]);
					}
				}
				// A null difference means the executions did not change, so the statement is left
				// out.
				if (matchFound) {
					if (tmpDbAnalysisPart != null) {
						resultList.add(tmpDbAnalysisPart);
						foundResult = true;
					}
				}
				else {
					resultList.add(postDbState[i]);
					foundResult = true;
				}
			}

			// State lost cases
			for (int i=0; i<preDbState.length; i++) {
				// A statement present before but not after is reported with its pre values, not
				// negated.
				boolean matchFound = false;
				for (int j=0; j<postDbState.length; j++) {
					if (postDbState[j].equals(preDbState[i])) {
						matchFound = true;
						tmpDbAnalysisPart = DbAnalysisPart.compareDbAnalysisPartForExecution(preDbState[i], postDbState[j]);
					}
				}
				if (!(matchFound)) {
					foundResult = true;
					resultList.add(preDbState[i]);
				}
			}
		}

		String msg = "CALLS: " + "\n";
		if (foundResult) {
			Object[] tmpObject = resultList.toArray();	
			result = new DbAnalysisPart[tmpObject.length];
			for (int i=0; i<tmpObject.length; i++) {
				result[i] = (DbAnalysisPart)tmpObject[i];

			}
		}
		if (result != null) {
			for (int i=0; i<result.length; i++) {
				msg += result[i].toString() + "\n";
				// A negative execution count means the post count is lower than the pre count. It
				// is logged as an error but still returned.
				if (result[i].getExecutions() < 0) {
					logError("NEGATIVE VALUE FOUND: " + result[i].toString() + "\n");
				}
			}
		}

		return result;
	}
	
	/**
	 * This is like a stub for utility purpose. Just a simple delegate call
	 * to <b>diffDbStates</b> with <b>execute</b>. This one 
	 * decides to execute it or not depending on the value of <b>execute</b>
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param execute
	 * set it <b>true</b> in order to execute this method, else set it to
	 * <b>false</b> to suppress this implementation
	 * @return array of DbAnalysisPart objects difference between post and pre db states
	 */
	public static DbAnalysisPart[] diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, boolean execute) {
		if (execute) {
			return diffDbStates(preDbState, postDbState);
		}
		else {
			return null;
		}
	}

	/**
	 * Outputs difference of the given pre and post database states <code>preDbState</code>
	 * and <code>postDbState</code> respectively to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName, String actionDescription, 
			Writer overallResultFileWriter) throws Exception {
		diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
				overallResultFileWriter, _PART_DELIMITER, SORT_HIGH_TO_LOW);
	}


	/**
	 * Outputs difference of the given pre and post database states, <code>preDbState</code>
	 * and <code>postDbState</code> respectively, to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 * <br>
	 * <b>NOTE</b>: This method does nothing and returns if execute is false
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param execute
	 * set it <b>true</b> in order to execute this method, else set it to
	 * <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName, String actionDescription, 
			Writer overallResultFileWriter, boolean execute) throws Exception {
		if (execute) {
			diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
					overallResultFileWriter, _PART_DELIMITER, SORT_HIGH_TO_LOW);		
		}
	}
	
	/**
	 * Outputs difference of the given pre and post database states <code>preDbState</code>
	 * and <code>postDbState</code> respectively to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param sortOrder sort order of the results
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName, String actionDescription, 
			Writer overallResultFileWriter, int sortOrder) throws Exception {
		diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
				overallResultFileWriter, _PART_DELIMITER, sortOrder);
	}

	/**
	 * Outputs difference of the given pre and post database states, <code>preDbState</code>
	 * and <code>postDbState</code> respectively, to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 * <br>
	 * <b>NOTE</b>: This method does nothing and returns if execute is false
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param sortOrder sort order of the results
	 * @param execute
	 * set it <b>true</b> in order to execute this method, else set it to
	 * <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName, String actionDescription, 
			Writer overallResultFileWriter, int sortOrder, boolean execute) throws Exception {
		if (execute) {
			diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
					overallResultFileWriter, _PART_DELIMITER, sortOrder);		
		}
	}
	
	/**
	 * Outputs difference of the given pre and post database states, <code>preDbState</code>
	 * and <code>postDbState</code> respectively, to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param executionTime string representing the time taken for the execution of the action
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName, String actionDescription, 
			Writer overallResultFileWriter, String executionTime, boolean execute) throws Exception {
		// This is the only overload that passes executionTime, which adds a performance table
		// after the summary.
		if (execute) {
			diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName,
					actionDescription, overallResultFileWriter, _PART_DELIMITER, SORT_HIGH_TO_LOW, executionTime);		
		}
	}
	
	/**
	 * Outputs difference of the given pre and post database states <code>preDbState</code>
	 * and <code>postDbState</code> respectively to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 *  
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param partDelimiter Part delimiter used to write data to the output file
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName,String actionDescription, 
			Writer overallResultFileWriter, String partDelimiter) throws Exception {
		diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
				overallResultFileWriter, partDelimiter, SORT_HIGH_TO_LOW);
	}

	/**
	 * Outputs difference of the given pre and post database states <code>preDbState</code>
	 * and <code>postDbState</code> respectively to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 *  
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param partDelimiter Part delimiter used to write data to the output file
	 * @param sortOrder
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName,String actionDescription, 
			Writer overallResultFileWriter, String partDelimiter, int sortOrder) throws Exception {
		diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
				overallResultFileWriter, partDelimiter, sortOrder);
	}
	
	/**
	 * Outputs difference of the given pre and post database states, <code>preDbState</code>
	 * and <code>postDbState</code> respectively, to the given file <code>outPutFileDir</code>
	 * with file name <code>outPutFileName</code>
	 * 
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param overallResultFileWriter writer to file containing formatted results
	 * @param partDelimiter Part delimiter used to write data to the output file
	 * @param sortOrder
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void diffDbStates(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName,String actionDescription, 
			Writer overallResultFileWriter, String partDelimiter, int sortOrder, boolean execute) throws Exception {
		if (execute) {
			diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
					overallResultFileWriter, partDelimiter, sortOrder);
		}
	}
	
	/**
	 * Common implementation of build DbState difference to be used by 
	 * all other overloaded methods which calculate Db differences
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param resultFileWriter writer to file containing formatted results
	 * @param partDelimiter Part delimiter used to write data to the output file
	 * @param sortOrder
	 * @throws Exception
	 */
	
	private static void diffDbStatesCommon(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName,String actionDescription, 
			Writer resultFileWriter, String partDelimiter, int sortOrder) 
	throws Exception {
		diffDbStatesCommon(preDbState, postDbState, outPutFileDir, outPutFileName, actionDescription,
				resultFileWriter, partDelimiter, sortOrder, null);
	}
	
	/**
	 * Common implementation of build DbState difference to be used by 
	 * all other overloaded methods which calculate Db differences
	 * @param preDbState array of DbAnalysisPart object representing pre database state. This 
	 * parameter needs to be referred with parameter postDbState to evaluate this method 	  	
	 * @param postDbState array of DbAnalysisPart object representing post database state. This 
	 * parameter needs to be referred with parameter preDbState to evaluate this method
	 * @param outPutFileDir file directory to create file with results
	 * @param outPutFileName name of the file
	 * @param actionDescription action description to be written in the results
	 * @param resultFileWriter writer to file containing formatted results
	 * @param partDelimiter Part delimiter used to write data to the output file
	 * @param sortOrder sort order of the results
	 * @param executionTime string representing the time taken for the execution of the action, may be null
	 * @throws Exception
	 */
	private static void diffDbStatesCommon(DbAnalysisPart[] preDbState, DbAnalysisPart[] postDbState, 
			String outPutFileDir, String outPutFileName,String actionDescription, 
			Writer resultFileWriter, String partDelimiter, int sortOrder,
			String executionTime) throws Exception 
	{
		// Writes the result in two forms. Plain lines go through toString(partDelimiter) into
		// outPutFileDir/outPutFileName and can be read back by createDbAnalysisPartsFromFile with
		// the same delimiter. An HTML section goes through resultFileWriter. The plain file is
		// opened here and closed at the end, while resultFileWriter is only flushed and stays open
		// for its owner.
		DbAnalysisPart[] result =  null;
		boolean foundResult = false;

		// Validation		
		if (actionDescription == null) {
			throw new Exception("Action description can not be null as there wont be any way of knowing "
					+ "what is being compared");
		}
		
		if (partDelimiter == null) {
			throw new Exception("Null delimiter can not be used to write DbAnalysisPart objects to a file");
		}
		
		if (resultFileWriter == null) {
			throw new Exception("Writer to the result file can not be null");
		}
		
		logMessage("Finding difference between snapshots for action: " + actionDescription);	
		// Opening the writer replaces any existing file with the same name.
		File  outPutFile = createFile(outPutFileDir, outPutFileName);
		Writer outPutWriter = getWriterToFile(outPutFile);
		// The header starts with # so that createDbAnalysisPartsFromFile skips it when the file is
		// read back.
		outPutWriter.write("#Database calls made for Action: " + actionDescription + " " + "\n");
		outPutWriter.flush();

		// The anchor is the description with spaces removed and lower-cased.
		// createIndexToResultFile finds this heading by its "DATABASE CALLS MADE FOR ACTION: <font
		// color="blue">" text and links to the same anchor, so both must change together.
		resultFileWriter.write("\n <H4> <a name=\"" 
				+ actionDescription.replaceAll(" ", "").toLowerCase() 
				+ "\"> " + "DATABASE CALLS MADE FOR ACTION: "
				+ "<font color=\"blue\">" + actionDescription + "</font> </a> </H4> \n ");
		resultFileWriter.flush();
		
		List resultList = new ArrayList();
		
		if ((preDbState == null) && (postDbState == null)) {
			result =  null;
		}
		else if ((preDbState == null) && (postDbState != null)) {
			for (int i=0; i<postDbState.length; i++) {
				// set all values of the result array to the values from postDbState
				resultList.add(postDbState[i]);
				foundResult = true;
			}
		}
		else if ((preDbState != null) && (postDbState == null)) {
			for (int i=0; i<preDbState.length; i++) {
				// set all values of the result array to the values from preDbState
				resultList.add(preDbState[i]);
				foundResult = true;
			}
		}
		else { // normal cases when both preDbState and postDbState are non-null
			DbAnalysisPart tmpDbAnalysisPart = null;
			for (int i=0; i<postDbState.length; i++) {
				boolean matchFound = false;
				tmpDbAnalysisPart = null;
				for (int j=0; j<preDbState.length; j++) {
					if (preDbState[j].equals(postDbState[i])) {
						matchFound = true;
						tmpDbAnalysisPart = DbAnalysisPart.compareDbAnalysisPartForExecution(preDbState[j], postDbState[i]);
						// Unlike diffDbStates, this uses the first matching pre part.
						break;
					}
				}
				if (matchFound) {
					if (tmpDbAnalysisPart != null) {
						resultList.add(tmpDbAnalysisPart);
						foundResult = true;
					}
				}
				else {
					resultList.add(postDbState[i]);
					foundResult = true;
				}
			}

			// State lost cases
			for (int i=0; i<preDbState.length; i++) {
				// A statement present before the action but missing after it is reported with its
				// pre values unchanged.
				boolean matchFound = false;
				for (int j=0; j<postDbState.length; j++) {
					if (postDbState[j].equals(preDbState[i])) {
						matchFound = true;
						tmpDbAnalysisPart = DbAnalysisPart.compareDbAnalysisPartForExecution(preDbState[i], postDbState[j]);
					}
				}
				if (!(matchFound)) {
					foundResult = true;
					resultList.add(preDbState[i]);
				}
			}
		}

		if (foundResult) {
			Object[] tmpObject = resultList.toArray();	
			result = new DbAnalysisPart[tmpObject.length];
			for (int i=0; i<tmpObject.length; i++) {
				result[i] = (DbAnalysisPart)tmpObject[i];
			}
		}
		String msg = "CALLS: " + "\n";		
		if (result != null) {
			for (int i=0; i<result.length; i++) {
				msg += result[i].toString(partDelimiter) + "\n";
				if (result[i].getExecutions() < 0) {
					logError("NEGATIVE VALUE FOUND: " + result[i].toString(partDelimiter) + "\n");
				}
				// The plain file keeps the unsorted order; only the HTML table is sorted.
				outPutWriter.write(result[i].toString(partDelimiter) + "\n");
			}
			outPutWriter.flush();
			
			// sort and reverseSort reorder result in place before the summary is built; the
			// summary sums do not depend on order.
			switch(sortOrder) {
				case SORT_HIGH_TO_LOW: 
					resultFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									DbAnalysisPart.sort(result), 
									_NO_TD_CLASS, actionDescription.replaceAll(" ", "").toLowerCase() + 1));
					break;
				case SORT_LOW_TO_HIGH : 
					resultFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									DbAnalysisPart.reverseSort(result), 
									_NO_TD_CLASS, actionDescription.replaceAll(" ", "").toLowerCase() + 1));
					break;
				case SORT_NONE : 
					resultFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									result, 
									_NO_TD_CLASS, actionDescription.replaceAll(" ", "").toLowerCase() + 1));
					break;
				default :
					resultFileWriter.write(
							DbAnalysisPart.createHtmlTableForAnalysis(
									DbAnalysisPart.sort(result), 
									_NO_TD_CLASS, actionDescription.replaceAll(" ", "").toLowerCase() + 1));
					break;
			}			
			resultFileWriter.write(
					DbAnalysisPart.createHtmlTableForDbStateSummary(result));
			resultFileWriter.flush();
		}
		else { 
			msg += "No database calls found";
			resultFileWriter.write("<table border=\"1\" width=\"100%\"> \n <tr> \n <td> "
					+ "No Database Calls found for the given functionality</td> \n </tr> \n </table> \n");
			resultFileWriter.flush();
		}
		// executionTime is shown exactly as given, in its own table after the calls.
		if (executionTime != null) {
			resultFileWriter.write(
					DbAnalysisPart.createHtmlTableForExecutionTime(executionTime));
			resultFileWriter.flush();
		}

		resultFileWriter.write("<br> \n <br>\n  <hr> \n <br> \n");
		resultFileWriter.flush();
		outPutWriter.close();
		logMessage(msg);
	}

	/**
	 * Gets positive number of the given <code>number</code>
	 * @param number
	 * @return
	 */
	private static long getPositiveNumber(long number) {
		if (number < 0) {
			return -number;
		}
		return number;
	}

	/**
	 * Gets positive number of the given <code>number</code>
	 * @param number
	 * @return
	 */
	private static double getPositiveNumber(double number) {
		if (number < 0) {
			return -number;
		}
		return number;
	}

	/**
	 * Converts this object to string of parts delimited by <code>partDelmiter</code>
	 * @param partDelmiter delimiter used to delimit parts of this object 
	 * @return this object as string separated as parts by <code>partDelmiter</code>
	 */
	public String toString(String partDelmiter) {
		String result = null;
		// The field order matches the constructors and createDbAnalysisPartFromString, so a line
		// written with a delimiter can be read back with the same one. Example with a tab: 4, 0,
		// 34, 8.5, 120, 80, APP, then the SQL text.
		result = getExecutions() + 
		partDelmiter + getDiskReads() + 
		partDelmiter + getBufferGets() + 
		partDelmiter + getBufferGetsPerExecution() + 
		partDelmiter + getElapsedTime() + 
		partDelmiter + getCpuTime() + 
		partDelmiter + getUserName() + 
		partDelmiter + getSqlText();
		return result;	
	}
	
	/**
	 * <code> toString() </code> method of this class.
	 *  This method delegates to toString(String) by 
	 *  passing it "\t"
	 *  
	 *  @see #toString(String)
	 */
	@Override
	public String toString() {
		return toString(_PART_DELIMITER);
	}

	/**
	 * Loads the driver <b>driverName</b>
	 * 
	 * @param driverName Driver class name such as 
	 * 				<i>oracle.jdbc.driver.OracleDriver</i>
	 * 
	 * @throws Exception
	 */
	public static void loadDriver (String driverName) throws Exception {
		try {
			// Class.forName loads the class and runs its static initializer, which is how a JDBC
			// driver registers with DriverManager.
			Class.forName(driverName);
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 *  Creates connection to the given <b>dbUrl</b> with connection object
	 *  credentials <b>user</b> and <b>password</b>
	 * 
	 * @param dbUrl DB url of the instance with which a connection object is to 
	 * be created
	 * @param user DB user used to make a connection
	 * @param password Password of <b>user</b>
	 * @return connection object
	 * @throws Exception
	 */
	public static Connection createConnection (String dbUrl, String user, String password) 
		throws Exception {
		Connection result = null;
		try {
			result = DriverManager.getConnection (dbUrl, user, password);
			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 *  Creates connection to the given <b>dbUrl</b> with connection object
	 *  credentials <b>user</b> and <b>password</b>
	 *  
	 * @param dbUrl DB url of the instance with which a connection object is to 
	 * be created
	 * @param user DB user used to make a connection
	 * @param password Password of <b>user</b>
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @return connection object
	 * @throws Exception
	 */
	public static Connection createConnection (String dbUrl, String user, String password, boolean execute) 
		throws Exception {
		if (execute) {
			return createConnection(dbUrl, user, password);		
		}
		return null;
	}

	/**
	 * Breaks the connection represented by <b>conn</b>. It ignores any exception thrown
	 * or does nothing if the <b>conn</b> is null
	 * 
	 * @param conn connection object representing the connection which is to be
	 * closed
	 */
	public static void closeConnection (Connection conn) {
		// Any failure, including one from isClosed, is swallowed, so this can be called from
		// cleanup code without its own handler.
		try {
			if (conn != null && !(conn.isClosed())) {
				conn.close();
			}
		} catch (Exception e) { 
			// Ignored
		}
	}

	/**
	 * Each row of a table is created as a TR using this method. If <b>tdClassName</b>
	 * is the degradation or improvement class, every TD of the row gets that class.
	 * 
	 * @param tableColumns columns in the table
	 * @param tdClassName TD class name to be used 
	 * @param numberOfColumnsInResult Number of columns in the result table
	 * @return
	 */
	private static String createHtmlTableRow(String[] tableColumns, String tdClassName, int numberOfColumnsInResult) {
		String result = null;

		String className = null;

		// tdClassName must not be null. Only the degradation and improvement classes are written
		// to the cells; any other name gives plain cells. Only the first numberOfColumnsInResult
		// entries are used, so the 10-slot arrays from getDbAnalysisPartAsStringArray render their
		// 8 filled slots.
		if (tdClassName.equals(_DEGRADATION) || tdClassName.equals(_IMPROVEMENT)) {
			className = tdClassName;
		}
		else {
			className = _NO_TD_CLASS;
		}

		if (tableColumns != null) {
			result = "<tr> \n";
			if (!(className.equals(_NO_TD_CLASS))) {
				for (int i=0; i<numberOfColumnsInResult; i++) {
					result +=  "<td class=\"" + tdClassName + "\"> " + tableColumns[i]+ " </td>" + "\n";
				}
			}
			else {
				for (int i=0; i<numberOfColumnsInResult; i++) {
					result +=  "<td> " + tableColumns[i]+ " </td>" + "\n";
				}			
			}
			result += "</tr> " +  "\n";	
		}
		else {
			result = "<tr> </tr>\n";
		}

		return result;
	}

	/**
	 * Each row of a table is created as a TR using this method, with every cell
	 * linked to the javascript that sorts the table by that column. If <b>tdClassName</b>
	 * is the degradation or improvement class, every TD of the row gets that class.
	 * 
	 * @param tableColumns columns in the table
	 * @param tdClassName TD class name to be used 
	 * @param numberOfColumnsInResult Number of columns in the result table
	 * @param tableName Table name string to be userd in the javascript to sort tables
	 * @return
	 */
	private static String createHtmlTableRowWithLink(String[] tableColumns, String tdClassName, int numberOfColumnsInResult, String tableName) {
		String result = null;

		String className = null;

		if (tdClassName.equals(_DEGRADATION) || tdClassName.equals(_IMPROVEMENT)) {
			className = tdClassName;
		}
		else {
			className = _NO_TD_CLASS;
		}

		if (tableColumns != null) {
			result = "<tr> \n";
			if (!(className.equals(_NO_TD_CLASS))) {
				for (int i=0; i<numberOfColumnsInResult; i++) {
					// tableName goes into the script call unquoted, so the page script receives it
					// as an identifier that must resolve to the table element with that id. The
					// column index i is 0-based.
					result +=  "<td class=\"" + tdClassName + "\"> " 
					+ "<a href=\"javascript:sortTable(" + i + ", " + tableName + ");\" >" + tableColumns[i] + " </a> </td>" + "\n";
				}
			}
			else {
				for (int i=0; i<numberOfColumnsInResult; i++) {
					result +=  "<td> " 
					+ "<a href=\"javascript:sortTable(" + i + ", " + tableName + ");\" >" + tableColumns[i] + " </a> </td>" + "\n";
				}			
			}
			result += "</tr> " +  "\n";	
		}
		else {
			result = "<tr> </tr>\n";
		}
		return result;
	}

	/**
	 * Creates the TR of a comparison table for the given part. Changes in executions
	 * and buffer gets per execution are marked as degradation or improvement.
	 * 
	 * @param part DbAnalysisPart object as HTML row
	 * @return
	 */
	private static String createHtmlTableRowForComparison(DbAnalysisPart part) {
		String result = null;
		
		if (part != null) {
			result = "<tr> \n";

			long execs = part.getExecutions();
			long diskReads = part.getDiskReads();
			long bufferGets = part.getBufferGets();
			double buffGetPerExec = part.getBufferGetsPerExecution();
			long elapsedTime = part.getElapsedTime();
			long cpuTime = part.getCpuTime();
			String userName = part.getUserName();
			String sqlText = part.getSqlText();

			// More executions than before is marked as degradation, fewer as improvement, and no
			// change is left unmarked.
			if (execs > 0) {
				result += "<td class=\"" + _DEGRADATION + "\"> " +
				execs + " </td>" + "\n";
			}
			else if (execs < 0) {
				result += "<td class=\"" + _IMPROVEMENT + "\"> " +
				execs + " </td>" + "\n";
			}
			else { // execs == 0
				result +=  "<td> " + execs + " </td>" + "\n";
			}
			
			result +=  "<td> " + diskReads + " </td>" + "\n"; 
			result +=  "<td> " + bufferGets + " </td>" + "\n"; 

			// A change in buffer gets per execution of at most 100 either way is left unmarked.
			// Beyond that, the colour comes from the sign of the buffer gets difference, not of
			// the per-execution value. For example, -150.0 per execution with +200 buffer gets is
			// marked as degradation.
			if (getPositiveNumber(buffGetPerExec) > _BUFFER_GETS_PER_EXECUTION_TOLERANCE) {
				// Change in buffer gets per execution beyond the tolerance:
				// more buffer gets is a degradation, fewer an improvement
				if (bufferGets > 0) {
					result += "<td class=\"" + _DEGRADATION + "\"> " +
					buffGetPerExec + " </td>" + "\n"; 
				}
				else {
					result += "<td class=\"" + _IMPROVEMENT + "\"> " +
					buffGetPerExec + " </td>" + "\n"; 
				}
			}
			else {
				result +=  "<td> " + buffGetPerExec + " </td>" + "\n";
			}
			
			result +=  "<td> " + elapsedTime + " </td>" + "\n"; 
			result +=  "<td> " + cpuTime + " </td>" + "\n"; 
			result +=  "<td> " + userName + " </td>" + "\n"; 
			result +=  "<td> " + sqlText + " </td>" + "\n"; 

			result += "</tr> " +  "\n";	
		}
		else {
			result = "<tr> </tr>\n";
		}
		return result;
	}

	/**
	 * This method gets string representation of an array of DbAnalysisPart 
	 * in form of a HTML table and returns as string. The table has one
	 * column for every part of a DbAnalysisPart

	 * @param parts array of DbAnalysisPart parts which is to converted to an HTML table
	 * @param tdClassName TableData (TD) class name to be used. For degradation it should
	 * be _DEGRADATION and for improvement it should be _IMPROVEMENT
	 * @param tableName Table name string to be userd in the javascript to sort tables
	 * @return
	 */
	private static String createHtmlTableForAnalysis(DbAnalysisPart[] parts, String tdClassName, String tableName) {
		String result = null;

		if (parts != null) {
			// A named table gets an id and a cols attribute, and its header row links to
			// sortTable, which walks cells using cols. Data rows have no links.
			if (tableName != null && !("".equals(tableName))) {
				result = "<table border=\"1\" name=\"" + tableName + "\" id=" + tableName + " cols=" 
				+ _NUMBER_OF_COLUMNS_IN_RESULT + ">" + " \n";
				result = result + createHtmlTableRowWithLink(
						getAnalysisTableHeadings(), _NO_TD_CLASS, _NUMBER_OF_COLUMNS_IN_RESULT, tableName);
			}
			else {
				result = "<table border=\"1\"> \n";
				result = result + createHtmlTableRow(
						getAnalysisTableHeadings(), _NO_TD_CLASS, _NUMBER_OF_COLUMNS_IN_RESULT);
			}
			// Every row gets the same class, so the whole table is shaded as improvement,
			// degradation or neither.
			for (int i=0; i<parts.length; i++) {
				result = result + createHtmlTableRow(DbAnalysisPart.getDbAnalysisPartAsStringArray(parts[i]),
						tdClassName, _NUMBER_OF_COLUMNS_IN_RESULT);
			}
			result += "</table>" +  "\n";
		}
		else {
			result = "<table border=\"1\"> </table> \n";
		}
		return result;
	}

	/**
	 * This method gets string representation of an array of DbAnalysisPart 
	 * which is to be considered as a summary of the DB state in form of 
	 * a HTML table and returns as string. 
	 * 
	 * @param summaryParts array of DbAnalysisPart summary which is to
	 * converted to an HTML table
	 * @return string representation of an array of DbAnalysisPart 
	 * which is to be considered as a summary of the DB state in form of 
	 * a HTML table
	 */
	private static String createHtmlTableForDbStateSummary(DbAnalysisPart[] summaryParts) {
		String result = null;
		// The summary shows one summed row under the same headings as the analysis table.
		DbAnalysisPart summary = addDbAnalysisPartsForSummary(summaryParts);
		result = "<table border=\"1\" class=\"summary\"> \n";
		result = result + "<caption> SUMMARY </caption> \n";
		result = result + createHtmlTableRow(
				getAnalysisTableHeadings(), _NO_TD_CLASS, _NUMBER_OF_COLUMNS_IN_RESULT);
		result = result + createHtmlTableRow(DbAnalysisPart.getDbAnalysisPartAsStringArray(summary), _NO_TD_CLASS, _NUMBER_OF_COLUMNS_IN_RESULT);
		result += "</table>" +  "\n";
		return result;
	}

	/**
	 * This method gets string representation of an array of DbAnalysisPart 
	 * which is to be considered as a comparison result in form of 
	 * a HTML table and returns as string. 
	 * 
	 * @param parts array of DbAnalysisPart comparison parts which is to
	 * converted to an HTML table
	 * @param tableName Table name string to be userd in the javascript to sort tables
	 * @return string representation of an array of DbAnalysisPart 
	 * which is to be considered as a comparison result in form of 
	 * a HTML table
	 */
	private static String createHtmlTableForComparison(DbAnalysisPart[] parts, String tableName) {
		String result = null;
		if (parts != null) {
			// Unlike the analysis table, a name made only of spaces counts as no name here.
			if (tableName != null && !("".equals(tableName.trim()))) {
				result = "<table border=\"1\" name=\"" + tableName + "\" id=" + tableName + " cols=" 
				+ _NUMBER_OF_COLUMNS_IN_RESULT + ">" + " \n";
				result = result + createHtmlTableRowWithLink(
						getComparisonTableHeadings(), _NO_TD_CLASS, _NUMBER_OF_COLUMNS_IN_RESULT, tableName);				
			}
			else {
				result = "<table border=\"1\"> \n";
				result = result + createHtmlTableRow(
						getComparisonTableHeadings(), _NO_TD_CLASS, _NUMBER_OF_COLUMNS_IN_RESULT);								
			}
			for (int i=0; i<parts.length; i++) {
				result = result + createHtmlTableRowForComparison(parts[i]);
			}
			result += "</table>" +  "\n";
		}
		else {
			result = "<table border=\"1\"> </table> \n";
		}
		return result;
	}

	/**
	 * Creates an HTML table showing the given execution time
	 * 
	 * @param executionTime the execution time to be shown
	 * @return the HTML table as string
	 */
	private static String createHtmlTableForExecutionTime(String executionTime) {
		String result = null;

		result = "<table border=\"1\" class=\"summary\" width=\"100%\"> \n";
		result = result + " <colgroup span=\"2\"> \n" 
		+ "  <col width=\"60\"></col> \n"
		+ "  <col width=\"40\"></col> \n"; 
		result = result + "<caption> PERFORMANCE </caption> \n";
		// Two cells: the label and the given time, printed exactly as passed.
		result = result + createHtmlTableRow(new String[] 
		                                                {"<b> APPROXIMATE TIME TAKEN FOR EXECUTION <b> ", 
				executionTime}, _NO_TD_CLASS, 2);
		result += "</table>" +  "\n";
		return result;
	}
	
	private static String[] getPartsNames() {
		// This order must match getDbAnalysisPartAsStringArray, toString(String) and the
		// constructors, since headings and cells are paired by index.
		String[] result = {_EXECUTIONS, _DISKREADS, _BUFFERGETS, _BUFFERGETSPEREXECUTION, 
				_ELAPSEDTIME, _CPUTIME, _USERNAME, _SQLTEXT};
		return result;
	}

	/**
	 * Headings of the Analysis table
	 * 
	 * @return headings of the Analysis table
	 */
	private static String[] getAnalysisTableHeadings() {
		String[] result = null;

		String[] unformattedParts = getPartsNames();
		result = new String[unformattedParts.length];

		for (int i=0; i<unformattedParts.length; i++) {
			result[i] = "<b> <center> " + "<font color=\"blue\">" + unformattedParts[i] + "<font> </center> </b>";
		}
		
		return result;
	}

	/**
	 * Headings of the comparison table
	 * 
	 * @return headings of the comparison table
	 */
	private static String[] getComparisonTableHeadings() {
		String[] result = null;
		
		String[] unformattedParts = getPartsNames();
		result = new String[unformattedParts.length];

		// The -2 relies on user name and SQL text being the last two names; only the six numeric
		// columns are labelled as differences.
		for (int i=0; i<unformattedParts.length-2; i++) { // -2 for user name and sql text
			result[i] = "<b> <center> " 
				+ "<font color=\"blue\"> DIFFERENCE IN " + unformattedParts[i] + "<font> </center> </b>";
		}

		result[unformattedParts.length-2] = "<b> <center> " + "<font color=\"blue\">" + unformattedParts[unformattedParts.length-2] + "<font> </center> </b>";
		result[unformattedParts.length-1] = "<b> <center> " + "<font color=\"blue\">" + unformattedParts[unformattedParts.length-1] + "<font> </center> </b>";

		return result;
	}
	
	/**
	 * Gets string representation of a DbAnalysisPart as 
	 * an arrays of string with each parts values as 
	 * inputs to different elements of the array
	 * 
	 * @param dbAnalysisPart DbAnalysisPart which is to be 
	 * converted to string
	 * @return array of string representation of the given DbAnalysisPart 
	 * with each parts values as inputs to different elements of the array
	 */
	private static String[] getDbAnalysisPartAsStringArray(DbAnalysisPart dbAnalysisPart) {
		String[] result = null;

		if (dbAnalysisPart != null) {
			// Sized by _NUMBER_OF_COLUMNS (10) although only 8 slots are filled. The last two stay
			// null and are never rendered, because rows stop at _NUMBER_OF_COLUMNS_IN_RESULT.
			result = new String[_NUMBER_OF_COLUMNS];
			result[0] = String.valueOf((dbAnalysisPart.getExecutions()));
			result[1] = String.valueOf((dbAnalysisPart.getDiskReads()));
			result[2] = String.valueOf((dbAnalysisPart.getBufferGets()));
			result[3] = String.valueOf((dbAnalysisPart.getBufferGetsPerExecution()));
			result[4] = String.valueOf((dbAnalysisPart.getElapsedTime()));
			result[5] = String.valueOf((dbAnalysisPart.getCpuTime()));
			result[6] = dbAnalysisPart.getUserName();
			result[7] = dbAnalysisPart.getSqlText();
		}
		return result;		
	}

	/**
	 * Gets the file writer for the given file
	 * 
	 * @param file File for which file writer object is to be returned
	 * @return file writer for the given file
	 * @throws Exception
	 */
	public static Writer getWriterToFile (File file) throws Exception {
		Writer writer = null;
		try {
			// FileWriter truncates an existing file and uses the platform default encoding; the
			// caller must close the writer.
			writer = new FileWriter(file);
			return writer;
		}
		catch (Exception e) {
			throw e;
		}	
	}
	
	public static void createIndexToResultFile(String filePath) throws Exception {
		// Rewrites the finished report in place, inserting a list of links to every action
		// section. Names come from the headings written by diffDbStatesCommon and map to the same
		// anchors, so "Place Order" links to #placeorder. A report without such headings is left
		// untouched.
		String fileContent = StringParseUtility.readFileAsString(filePath);
		String[] actionNames = StringParseUtility.parseAllStrings(fileContent, 
									"DATABASE CALLS MADE FOR ACTION: <font color=\"blue\">", "</font>");
		String result = "";
		if (actionNames.length > 0) {
			// The index goes right after the first "<hr> <br>", which writeHtmlBeginTags writes at
			// the end of the page caption.
			String addBoun = "<hr> <br>";
			int addPos = fileContent.indexOf(addBoun) + addBoun.length();
			result = fileContent.substring(0, addPos) + "\n";
			result += "<center> <H4> LIST OF ALL THE ACTIONS PERFORMED </H4> </center> \n";
			result += "<ul> \n";
			for (int i=0; i<actionNames.length; i++) {
				String actionDescription = actionNames[i];
				result += "<li> <a href=\"#" + actionDescription.replaceAll(" ", "").toLowerCase() + "\">" 
					+ "<H5> <font color=\"blue\">" + actionDescription + " </font> </H5> "
					+ " </a> </li> \n";
			}
			result += "</ul> \n <hr> <br> \n";
			// addPos + 1 skips the one character that follows the marker in the original content.
			result += fileContent.substring(addPos+1);
			File newFile = new File(filePath);
			Writer tmp = getWriterToFile(newFile);
			tmp.write(result);
			tmp.flush();
			tmp.close();
			
		}
	}
	
	/**
	 * Creates index to the comparison results html file
	 * @param filePath
	 * @throws Exception
	 */
	public static void createIndexToComparisonResultFile(String filePath) throws Exception {
		String fileContent = StringParseUtility.readFileAsString(filePath);
		// Only headings written with both build numbers contain this text. Those written without
		// numbers say "IN TWO BUILDS" and are not indexed.
		String[] actions = StringParseUtility.parseAllStrings(fileContent, 
									"COMPARISON BETWEEN DATABASE CALLS MADE IN BUILDS", "</font>");
		String[] actionNames = new String[actions.length];
		String divider = ">";
		for (int i=0; i<actions.length; i++) {
			// Each match runs from the build numbers to the description, e.g. " 12 AND 13 FOR
			// ACTION: <font color="blue">Place Order". The text after the first '>' is the action
			// description.
			actionNames[i] = actions[i].substring(actions[i].indexOf(divider) + divider.length());
		}
		String result = "";
		if (actionNames.length > 0) {
			String addBoun = "<hr> <br>";
			int addPos = fileContent.indexOf(addBoun) + addBoun.length();
			result = fileContent.substring(0, addPos) + "\n";
			result += "<center> <H4> LIST OF ALL THE ACTIONS COMPARED </H4> </center> \n";
			result += "<ul> \n";
			for (int i=0; i<actionNames.length; i++) {
				String actionDescription = actionNames[i];
				result += "<li> <a href=\"#" + actionDescription.replaceAll(" ", "").toLowerCase() + "\">" 
					+ "<H5> <font color=\"blue\">" + actionDescription + " </font> </H5> "
					+ " </a> </li> \n";
			}
			result += "</ul> \n <hr> <br> \n";
			result += fileContent.substring(addPos+1);
			File newFile = new File(filePath);
			Writer tmp = getWriterToFile(newFile);
			tmp.write(result);
			tmp.flush();
			tmp.close();
			
		}
	}
	
	/**
	 * Creates the given directory <b>fileDirectory</b> if needed and returns
	 * the file with name <b>fileName</b> in it
	 * 
	 * @param fileDirectory directory where file is to be created
	 * @param fileName name of the file
	 * @return the file in the given directory
	 * @throws Exception
	 */
	public static File createFile(String fileDirectory, String fileName) throws Exception {
		if (fileName == null) {
			throw new Exception("Cant create file with null name");
		}
		File result = null;
		File makeDirFile = null;
		String tmpDir = fileDirectory;
		if (fileDirectory != null) {
			// A slash is appended when missing, and java.io.File also accepts '/' on Windows. A
			// null directory places the file in the working directory.
			if (!(tmpDir.endsWith("/"))) {
				tmpDir += "/";
			}
		}
		else {
			tmpDir = "";
		}
		try {	
			// mkdirs does nothing when the directories already exist. If they cannot be created,
			// the failure shows up only when the file is opened for writing.
			makeDirFile = new File(tmpDir);
			makeDirFile.mkdirs();
			result = new File(tmpDir + fileName);
			
			return result;
		} catch (Exception e) {
            throw e;
		}
	}

	/**
	 * Write html begin tags <b>(head, style sheet, web page title and html) begin tags</b>
	 * to the given <b>file</b>
	 * 
	 * @param writer object representing the file to which begin tags will be written
	 * @throws Exception
	 */
	public static void writeHtmlBeginTags(Writer writer, boolean isComparison, boolean execute)
		throws Exception {
		if (execute) {
			writeHtmlBeginTags(writer, isComparison);
		}
	}
	
	/**
	 * Writes the page head: styles, the table sort script, a title with the current time, and the
	 * page heading. isComparison changes only the heading and caption wording.
	 */
	public static void writeHtmlBeginTags(Writer writer, boolean isComparison) throws Exception {

		// Validation
		if (writer == null) {
			throw new Exception("Can not write with null file writer");
		}
		
		String beginHtmlTags = null;
		SimpleDateFormat simpleDateFormat = null;
		Date date = null;
		try {
			simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
			date = new Date (System.currentTimeMillis());
			String dateString = simpleDateFormat.format(date);
			
			beginHtmlTags = "<html> \n <head> \n";

			beginHtmlTags += "<style type=\"text/css\"> \n";

			beginHtmlTags = beginHtmlTags + "body {background-color:#9b001a;} \n";

			beginHtmlTags += "H4{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#EAEAEA; \n} \n";

			beginHtmlTags += "H5{ \n text-align:left; \n font-variant:small-caps; \n font-weight:bold; \n color:#EAEAEA; \n} \n";

			beginHtmlTags += "TABLE{ \n background-color:#E6E6FA; \n} \n";

			beginHtmlTags += "TABLE.summary{ \n background-color:#CBCAB6; \n} \n";

			beginHtmlTags += "h1 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#EAEAEA; \n " +
							 "font-family:Verdana, Tahoma; \n font-size : 25px; \n font-weight:bold; \n text-align:center; \n } \n";

			beginHtmlTags += "h2 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#EAEAEA; \n " +
			 				 "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n } \n";

			beginHtmlTags += "caption{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#EAEAEA;  \n font-size:14px; \n} \n";

			beginHtmlTags += "p{ \n text-align:center; \n font-style: oblique; \n font-weight:bold; \n" +
					"font-size : 20px; \n color:#990033; \n } \n";

			beginHtmlTags += "p.caption{ \n text-align:center; \n font-variant:small-caps; \n" +
					" font-weight:bold; \n color:#000066; \n font-style:oblique; \n font-size:14px; \n} \n";

			beginHtmlTags += "p.caption1{ \n text-align:center; \n font-variant:small-caps; \n" +
					" font-weight:bold; \n color:#EAEAEA; \n font-style:oblique; \n font-size:14px; \n} \n";

			// These class names must equal _DEGRADATION and _IMPROVEMENT as used by the table
			// rows: degradation cells are red and improvement cells green.
			beginHtmlTags += "td." + _DEGRADATION + " {background-color:red;} \n";

			beginHtmlTags += "td." + _IMPROVEMENT + " {background-color:green;} \n";	

			beginHtmlTags += "td.caption{ \n text-align:center; \n font-variant:small-caps; \n " +
					"font-weight:bold; \n color:black; \n font-style:oblique; \n font-size:17px; \n} \n";

			beginHtmlTags += "td.caption1{ \n text-align:center; \n font-variant:small-caps; \n " +
					"font-weight:bold; \n color:black; \n font-style:oblique; \n font-size:14px; \n} \n";
			
			beginHtmlTags += "</style> \n";
						
			beginHtmlTags += "<title>Database Analysis Results run on " + dateString + "</title>";
			
			beginHtmlTags += "<SCRIPT LANGUAGE=\"JavaScript\">\n" +
							 "function setDataType(cValue)\n" + 
							 "{\n" +
							 "var isDate = new Date(cValue);\n" + 
							 "if (isDate == \"NaN\")\n" +
							 "{\n" +
							 " if (isNaN(cValue))\n" +
							 " {\n" +
							 "cValue = cValue.toUpperCase();\n" +
							 "return cValue;\n" +
							 "}\n" +
							 "else" +
							 "\n{\n" +
							 "return parseFloat(cValue);\n" +
							 "}\n" +
							 "}\n" +
							 "else" +
							 "\n{\n" + 
							 "var myDate = new String();\n" + 
							 "myDate = isDate.getFullYear() + \" \" ;\n" + 
							 "myDate = myDate + isDate.getMonth() + \" \";\n" +
							 "myDate = myDate + isDate.getDate(); + \" \";\n" +
							 "myDate = myDate + isDate.getHours(); + \" \";\n" +
							 "myDate = myDate + isDate.getMinutes(); + \" \";\n" +
							 "myDate = myDate + isDate.getSeconds();\n" +
							 "return myDate ;\n" + 
							 "}\n" +
							 "}\n";
			
			beginHtmlTags += "function compareNumbers(a,b)\n {\n" +
							 "return a - b; \n}\n";
			
			// sortTable(col, table) is called from the header links made by
			// createHtmlTableRowWithLink. It steps through cells using the table's cols attribute,
			// so every row needs exactly that many cells.
			beginHtmlTags += "function sortTable(col, tableToSort)\n" + 
							 "{\n" + 
							 "var iCurCell = col + tableToSort.cols;\n" +
							 "var totalRows = tableToSort.rows.length;\n" +
							 "var bSort = 0;\n" +
							 "var colArray = new Array();\n" +
							 "var oldIndex = new Array();\n" +
							 "var indexArray = new Array();\n" +
							 "var bArray = new Array();\n" +
							 "var newRow;\n" +
							 "var newCell;\n" +
							 "var i;\n" +
							 "var c;\n" +
							 "var j;\n" +
							 "var isNumber = 1;\n" +
							 "var tStyle;\n" +
							 "for (i=1; i < tableToSort.rows.length; i++)\n" + 
							 "{\n" +
							 "tStyle = tableToSort.cells(iCurCell).innerText;\n" + 
							 "colArray[i - 1] = setDataType(tStyle);\n" + 
							 "if(isNaN(tStyle)){\n" +
							 "isNumber = 0;\n" +
							 "}\n" +
							 "iCurCell = iCurCell + tableToSort.cols;\n" + 
							 "}\n" +
							 "for (i=0; i < colArray.length; i++)\n" + 
							 "{\n" + 
							 "bArray[i] = colArray[i];\n" + 
							 "}\n" + 
							 "if(isNumber == 0){\n" +
							 "colArray.sort();\n" + 
							 "}\n" +
							 "else{\n" +
							 "colArray.sort(compareNumbers);\n" +
							 "}\n" +			  
							 "for (i=0; i < colArray.length; i++)\n" +
							 "{ \n" +
							 " indexArray[i] = (i+1);\n" + 
							 " for(j=0; j < bArray.length; j++)\n" +
							 " { \n" + 
							 "if (colArray[i] == bArray[j])\n" +
							 " {  \n" +
							 "  for (c=0; c<i; c++)\n" +
							 " {\n" +
							 " if ( oldIndex[c] == (j+1) )\n" +
							 "{\n" +
							 " bSort = 1;\n" +
							 " }\n" +
							 " }\n" +
							 " if (bSort == 0)\n" +
							 " {\n" +
							 "  oldIndex[i] = (j+1);\n" +
							 "}\n" +
							 "  bSort = 0;\n" +
							 " }\n" +
							 " }\n" +
							 " }\n" +
							 "for (i=0; i<oldIndex.length; i++)\n" +
							 "{\n" +
							 "newRow = tableToSort.insertRow();\n" +
							 " for (c=0; c<tableToSort.cols; c++)\n" +
							 " {\n" +
							 " newCell = newRow.insertCell();\n" +
							 " newCell.innerHTML = tableToSort.rows(oldIndex[i]).cells(c).innerHTML;\n" +
							 " }\n" +
							 " }\n" +
							 "for (i=1; i<totalRows; i++)\n" +
							 " {\n" +
							 " tableToSort.moveRow((tableToSort.rows.length -1),1);\n" +
							 "}\n" +
							 "for (i=1; i<totalRows; i++)\n" +
							 " {\n" +
							 "  tableToSort.deleteRow();\n" +
							 " }\n" +
							 " }\n" +
							 "</script>\n";
			beginHtmlTags += " </head> <body> \n";		
			if (!isComparison) {
				beginHtmlTags += "<H2> DATABASE CALLS ANALYSIS TEST RESULT </H2> \n <br> \n";
				// The "<hr> <br>" ending this caption is the marker after which the createIndex
				// methods insert their lists, so it must stay the first occurrence in the page.
				beginHtmlTags += "<p class=\"caption1\"> " + "(Analysis run on " + dateString + ")" + "</p> \n <hr> <br> \n";
			} 
			else {
				beginHtmlTags += "<H2> DATABASE CALLS COMPARISON RESULT </H2> \n <br> \n";
				beginHtmlTags += "<p class=\"caption1\"> " + "(Comparison run on " + dateString + ")" + "</p> \n <hr> <br> \n";
			}
			writer.write(beginHtmlTags);
			writer.flush();
		}
		catch (Exception e) {
			throw e;
		}	
	}

	/**
	 * Write html tags <b>body and html end tags</b>
	 * to the given <b>file</b>
	 * 
	 * @param writer object representing the file to which end tags will be written
	 * @throws Exception
	 */
	public static void writeHtmlEndTags(Writer writer) throws Exception {

		// Validation
		if (writer == null) {
			throw new Exception("Can not write with null file writer");
		}

		try {
			// This only writes and flushes; closing the writer is left to its owner.
			writer.write("</body> \n </html> \n");
			writer.flush();
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Write html tags <b>body and html end tags</b>
	 * to the given <b>file</b>
	 * 
	 * @param writer object representing the file to which end tags will be written
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void writeHtmlEndTags(Writer writer, boolean execute) throws Exception {
		if (execute) {
			writeHtmlEndTags(writer);
		}
	}
	
	/**
	 * Gets whether <code>comparedPart</code> is greater than <code>
	 * referencePart</code>. This comparison is done based on following 
	 * criteria in following order
	 * 
	 * <ol>
	 * <li> Number of executions of the SQL
	 * <li> Buffer gets per execution
	 * <li> Disk reads
	 * </ol>
	 * 
	 * @param referencePart reference database analysis part object
	 * @param comparedPart database analysis part object which is to 
	 * be compared with <code>referencePart</code>
	 * @return
	 */
	private static boolean isGreater(DbAnalysisPart referencePart, DbAnalysisPart comparedPart) {
		boolean result = false;
		
		// Returns true when comparedPart ranks above referencePart. The order is executions, then
		// buffer gets per execution, then disk reads. A null part ranks below any non-null part,
		// and fully equal parts give false. Example: 5 executions at 2.0 ranks above 5 executions
		// at 1.5 and below 6 executions at 0.5.
		if ((referencePart == null) &&
				(comparedPart == null))
		{
			// Do nothing
			result = false;
		}
		else if ((referencePart == null) &&
				( comparedPart != null))
		{
			result = true;
		}
		else if ((referencePart != null) &&
				( comparedPart == null))
		{
			result = false;
		}
		else{
			long refExec = referencePart.getExecutions();
			long compExec = comparedPart.getExecutions();
			if (refExec > compExec) {
				result = false;
			}
			else if (refExec < compExec) {
				result = true;
			}
			else { // When refernce executions equals compared execution.
				// Check for buffer gets per execution...
				double refBufGetPerExec = referencePart.getBufferGetsPerExecution();
				double compBufGetPerExec = comparedPart.getBufferGetsPerExecution();

				if (refBufGetPerExec > compBufGetPerExec) {
					result = false;
				}
				else if (refBufGetPerExec < compBufGetPerExec) {
					result = true;
				}
				else { // Seconday sort done based on disk reads
					long refDiskReads = referencePart.getDiskReads();
					long compDiskReads = comparedPart.getDiskReads();
					if (refDiskReads > compDiskReads) {
						result = false;
					}
					else if (refDiskReads < compDiskReads) {
						result = true;
					}
					else { // all criteria are equal
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Creates, clones and returns a new DbAnalysisPart from given
	 * <code>part</code>
	 * 
	 * @param part DbAnalysisPart object reference for which copy is 
	 * to be created
	 * @return new DbAnalysisPart object copied from <code>part</code>
	 * @throws Exception
	 */
	private static DbAnalysisPart clone (DbAnalysisPart part) throws Exception {
		DbAnalysisPart result = null;
		if (part == null) {
			return null;
		}
		
		// Returns a new part with the same values; the SQL text and user name String objects are
		// shared.
		result = new DbAnalysisPart (part.getExecutions(), part.getDiskReads(), 
				part.getBufferGets(), part.getBufferGetsPerExecution(), part.getElapsedTime(), 
				part.getCpuTime(), part.getUserName(), part.getSqlText());

		return result;
	}
	
	/**
	 * This method sorts the given array of DbAnalysis parts <code>partsToBeSorted</code>
	 * in place from high to low, using the order of {@link #isGreater(DbAnalysisPart, DbAnalysisPart)}.
	 * 
	 * @param partsToBeSorted DbAnalysisPart objects array which is 
	 * to be sorted
	 * @return the sorted array
	 * @throws Exception 
	 */
	public static DbAnalysisPart[] sort(DbAnalysisPart[] partsToBeSorted) 
	throws Exception {
		
		DbAnalysisPart[] result = null;
		if (partsToBeSorted == null) {
			return null;
		}

		result = partsToBeSorted;
		int length = result.length;
		
        // Bubble sort in place that moves the larger part towards the front, so the highest
        // executions come first. The array passed in is reordered and also returned. Example by
        // executions: {3, 7, 5} becomes {7, 5, 3}.
        for(int i=0; i<length-1; i++) 
        {
            for(int j=0; j<length-i-1; j++) 
            {
        		boolean greater = isGreater(result[j], result[j+1]);
                if(greater) 
                {
                	// The part moved back is a copy made by clone. After sorting, some slots
                	// therefore hold new objects instead of the caller's originals.
                	DbAnalysisPart temp = clone(result[j]);
                    result[j] = result[j+1];
                    result[j+1]=temp; 
                }            
            }
        }
		return result;
	}

	/**
	 * This method sorts the given array of DbAnalysis parts <code>partsToBeReverseSorted</code>
	 * in place from low to high, using the order of {@link #isGreater(DbAnalysisPart, DbAnalysisPart)}.
	 * 
	 * @param partsToBeReverseSorted DbAnalysisPart objects array which is 
	 * to be reverse sorted
	 * @return the reverse sorted array
	 * @throws Exception 
	 */
	public static DbAnalysisPart[] reverseSort(DbAnalysisPart[] partsToBeReverseSorted) 
	throws Exception {
		
		// The same bubble sort with the test inverted: it swaps when the next part is not greater,
		// so the lowest parts come first. {3, 7, 5} becomes {3, 5, 7}. Equal parts are swapped on
		// every comparison, and moved parts are copies, as in sort.
		DbAnalysisPart[] result = null;
		if (partsToBeReverseSorted == null) {
			return null;
		}

		result = partsToBeReverseSorted;
		int length = result.length;
		
        for(int i=0; i<length-1; i++) 
        {
            for(int j=0; j<length-i-1; j++) 
            {
        		boolean greater = isGreater(result[j], result[j+1]);
                if(!greater) 
                {
                	DbAnalysisPart temp = clone(result[j]);
                    result[j] = result[j+1];
                    result[j+1]=temp; 
                }            
            }
        }		
		return result;
	}

	/**
	 * Adds up the array of DbAnalysis parts <code>partsToBeAdded</code>
	 * into one summary part
	 * 
	 * @param partsToBeAdded parts to be summed up
	 * @return summary DbAnalysisPart with the summed values
	 */
	private static DbAnalysisPart addDbAnalysisPartsForSummary(DbAnalysisPart[] partsToBeAdded) {		
			
		DbAnalysisPart result = null;
		if (partsToBeAdded == null) {

			try {
				// Null input gives a summary row of zeros with the user "0".
				result = new DbAnalysisPart(0 ,0, 0, 0, 0, 0, "0", 
						("SQL STATEMENTS FOR THE FUNCTIONALITY TESTED &nbsp;&nbsp;&nbsp;"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			long execs = 0;
			long diskReads = 0;
			long bufferGets = 0;
			double buffGetPerExec = 0;
			long elapsedTime = 0;
			long cpuTime = 0;
			String userName = "DATABASE USER";
			String sqlText = "SQL STATEMENTS FOR THE FUNCTIONALITY TESTED &nbsp;&nbsp;&nbsp;";
			for (int i=0; i<partsToBeAdded.length; i++) {
				execs = execs + partsToBeAdded[i].getExecutions();
				diskReads = diskReads + partsToBeAdded[i].getDiskReads();
				bufferGets = bufferGets + partsToBeAdded[i].getBufferGets();
				// Per-execution values are added rather than recomputed. Parts at 10.0 and 2.5
				// give 12.5 in the summary, not total buffer gets over total executions.
				buffGetPerExec = buffGetPerExec + partsToBeAdded[i].getBufferGetsPerExecution();
				elapsedTime = elapsedTime + partsToBeAdded[i].getElapsedTime();
				cpuTime = cpuTime + partsToBeAdded[i].getCpuTime();
			}
			try {
				result = new DbAnalysisPart(execs, diskReads,
					bufferGets, buffGetPerExec, elapsedTime, cpuTime, 
					userName, sqlText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Adds the two given DbAnalysisPart objects <code>part1</code> and
	 * <code>part2</code>
	 * 
	 * @param part1 DbAnalysisPart object one of the two database analysis 
	 * parts to be added
	 * @param part2 DbAnalysisPart object other of the two database analysis 
	 * parts to be added
	 * @return a new DbAnalysisPart object <code>result</code> with the added
	 * analysis parts
	 * @throws Exception
	 */
	private static DbAnalysisPart addDbAnalysisParts(DbAnalysisPart part1, DbAnalysisPart part2) 
	throws Exception {
		DbAnalysisPart result = null;
		
		// Only parts with equal SQL text and user, ignoring case, can be added.
		if (!(part1.equals(part2))) {
			throw new Exception("Parts can not be added");
		}
		
		long execs = part1.getExecutions() + part2.getExecutions();
		long diskReads = part1.getDiskReads() + part2.getDiskReads();
		long bufferGets = part1.getBufferGets() + part2.getBufferGets();
		// Recomputed from the totals: 100 buffer gets over 4 executions plus 50 over 1 gives 150 /
		// 5 = 30.0. Because this is double division, zero total executions gives NaN or infinity
		// rather than an exception.
		double buffGetPerExec = (double)bufferGets / (double)execs;
		long elapsedTime = part1.getElapsedTime() + part2.getElapsedTime();
		long cpuTime = part1.getCpuTime() + part2.getCpuTime();
		String userName = part1.getUserName();
		String sqlText = part1.getSqlText();
		result = new DbAnalysisPart(execs, diskReads, bufferGets, buffGetPerExec,
				elapsedTime, cpuTime, userName, sqlText);
		
		return result;
	}

	/**
	 * Adds all the given DbAnalysisPart objects <code>parts</code>
	 * 
	 * @param parts array of DbAnalysisPart objects to be added
	 * @return a new DbAnalysisPart object <code>result</code> with the added
	 * analysis parts
	 * @throws Exception
	 */
	private static DbAnalysisPart addDbAnalysisParts(DbAnalysisPart[] parts) 
	throws Exception {
		DbAnalysisPart result = null;
		// A single part is returned as the same object, not as a copy.
		if (parts.length == 0) {
			return null;
		}
		if (parts.length == 1) {
			return parts[0];
		}
		// Left fold: the first pass takes parts[0], and each later part is added to the running
		// sum. Any part that differs in text or user throws.
		for (int i=0; i<parts.length; i++) {
			if (result == null) {
				result = parts[0];
			}
			else {
				result = addDbAnalysisParts(result, parts[i]);
			}
		}
		return result;
	}

	/**
	 * Gets unique package names from the <code>packs</code> array of 
	 * string which represent names of set of packages. Names that contain
	 * another given name are dropped.
	 * <br> Example, 
	 * <br> Given: Array of packages PA = {CM.OM, CM.OM.OS, CM.OP, OM.OS, OP, IN.OS}
	 * <li> returns {CM.OM, OM.OS, OP, IN.OS}
	 * 
	 * @param packs array of packages
	 * @return array containing unique package names
	 * @throws Exception
	 */
	private static String[] getUniquePackageNames(String[] packs) throws Exception {
		String[] unique = null;
		List list = new ArrayList();
		List commonList = new ArrayList();

		// Every pair is checked both ways with a substring test; the name that contains the other
		// is collected and later removed. Example: {"CM.OM", "CM.OM.OS"} keeps only "CM.OM",
		// because any text matching .*CM\.OM\.OS.* also matches .*CM\.OM.*. The remaining names
		// keep their input order.
		for (int i=0; i<packs.length; i++) {
			if (!list.contains(packs[i])) {
				list.add(packs[i]);
			}
			for (int j=i+1; j<packs.length; j++) {
				// An equal name is kept once, not removed as containing the other.
				if (packs[i].equals(packs[j])) {
					continue;
				}
				if (packs[i].indexOf(packs[j]) != -1) {
					commonList.add(packs[i]);
				}
				if (packs[j].indexOf(packs[i]) != -1) {
					commonList.add(packs[j]);
				}
			}
		}
		list.removeAll(commonList);
		unique = new String[list.size()];
		Iterator itr = list.iterator();
		int cnt = 0;
		while (itr.hasNext()) {
			unique[cnt] = (String)itr.next();
			cnt++;
		}
		logMessage("UNIQUE FILTERS: " + "" + convertArrayToString(unique));
		return unique;
	}
	
	/**
	 * This API searches the stored packages and/or tables in the database and 
	 * constructs a list of names to match and filter DB calls made while
	 * taking a DB snapshot
	 * 
	 * @param conn Connection object to the database with which all the operations will
	 * be performed
	 * @param filterType type of filter to be chosen. It can be:
	 * (i) FILTERPACKAGEONLY
	 * (ii) FILTERTABLEONLY
	 * (iii) FILTERBOTHPACKAGEANDTABLE
	 * (iv) FILTERNONE
	 * @param packageUsersOnly database users for whom the database objects of type packages 
	 * are to be considered for creating filter
	 * @param tableUsersOnly database users for whom the database objects of type tables 
	 * are to be considered for creating filter
	 * @param customFilters custom filters as per users needs which are to be combined with 
	 * filters obtained from either of packages, tables or both
	 * @return array of unique filter names, or null if there are none
	 * @throws Exception
	 */
	public static String[] getSmartDbFilterNames(Connection conn, 
			int filterType, String[] packageUsersOnly, String[] tableUsersOnly, String[] customFilters) throws Exception {
		// FILTERNONE, or any other value, reads nothing from the database and uses only the custom
		// filters. Each user array is used only by the filter type that needs it, and the package
		// and table queries throw on a null or empty array.
		String[] result = null;
		List list = null;
		
		// Get DB object filters first
		if (filterType == FILTERPACKAGEONLY) {
			list = getDbStoredProcedureNames(conn, packageUsersOnly);
		}
		else if (filterType == FILTERTABLEONLY) {
			list = getDbTableNames(conn, tableUsersOnly);
		}
		else if (filterType == FILTERBOTHPACKAGEANDTABLE) {
			list = getDbStoredProcedureNames(conn, packageUsersOnly);
			List tabList = getDbTableNames(conn, tableUsersOnly);
			Iterator itr = tabList.iterator();
			while (itr.hasNext()) {
				list.add((String)itr.next());
			}
		}

		// Then add custom filters
		String[] cusFilters = null;
		// An empty custom filter array is treated like null.
		if (customFilters != null) {
			if (customFilters.length == 0) {
				cusFilters = null;
			}
			else {
				cusFilters = customFilters;	
			}
		}
		if (cusFilters != null) {
			if (list == null) {
				list = new ArrayList();
			}
			for (int i=0; i<cusFilters.length; i++) {
				list.add(cusFilters[i]);
			}
		}
		
		// Convert list to array and return
		
		if (list != null) {
			result = new String[list.size()];
			int cnt = 0;
			Iterator itr = list.iterator();
			while (itr.hasNext()) {
				result[cnt] = (String)itr.next();
				cnt++;
			}
			// The combined names pass through getUniquePackageNames, which drops any name that
			// contains another.
			return getUniquePackageNames(result);
		}
		else {
			// null means no filters, which getDbState treats as keeping every statement.
			return null;
		}
	}

	/**
	 * Gets list of stored procedure names from database with connection
	 * object <b>conn</b> for given database user names <b>userNames</b>
	 * 
	 * @param conn Connection object to the database with which all the operations will
	 * be performed
	 * @param userNames database users for whom the database objects of type packages 
	 * are to be considered for creating filter
	 * @return returns list of stored procedure package names, each followed by a dot, from the DB
	 * represented by <b>conn</b>
	 * @throws Exception
	 */
	private static List getDbStoredProcedureNames(Connection conn, String[] userNames) throws Exception {
		
		List list = new ArrayList(); 
		// Validation started
		if (userNames == null) { 
			throw new Exception("Database user names array cant be null");
		}
		if (userNames.length < 1) {
			throw new Exception("Database user names array cant be empty");
		}
		
		// Validation ended
		
		String query = _PACKAGE_QUERY;
		
		// Add a bind placeholder for each db user name
		for (int i=0; i<userNames.length; i++) {
			// The query text ends with "owner in (", so the placeholders and closing parenthesis
			// complete it; two users give "owner in (?, ?)".
			query += "?";
			if (i < userNames.length - 1) {
				query += ", ";
			}
		}
		query += ")";
		PreparedStatement st = conn.prepareStatement(query);
		for (int i=0; i<userNames.length; i++) {
			st.setString(i + 1, userNames[i].toUpperCase().trim());
		}
		ResultSet rset = st.executeQuery();
		while (rset.next()) {
			// A dot is appended so the package name matches only where it is qualified by a dot in
			// the SQL text. PKG becomes PKG., and the filter .*PKG\..* then matches a call to
			// PKG.PROC.
			list.add((String)rset.getObject(1) + ".");
		}
		try {
			st.close();
			rset.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Gets list of table from database with connection
	 * object <b>conn</b> for given database user names <b>userNames</b>
	 * 
	 * @param conn Connection object to the database with which all the operations will
	 * be performed
	 * @param userNames database users for whom the database objects of type tables 
	 * are to be considered for creating filter
	 * @return list of table names, each joined to its owner with ##, from the DB
	 * @throws Exception
	 */
	private static List getDbTableNames(Connection conn, String[] userNames) throws Exception {
		
		List list = new ArrayList(); 
		// Validation started
		if (userNames == null) { 
			throw new Exception("Database user names array cant be null");
		}
		if (userNames.length < 1) {
			throw new Exception("Database user names array cant be empty");
		}

		// Validation stopped
		
		String query = _TABLE_QUERY;
		
		// Add a bind placeholder for each db user name
		for (int i=0; i<userNames.length; i++) {
			query += "?";
			if (i < userNames.length - 1) {
				query += ", ";
			}
		}
		query += ")";
		
		PreparedStatement st = conn.prepareStatement(query);
		for (int i=0; i<userNames.length; i++) {
			st.setString(i + 1, userNames[i].toUpperCase().trim());
		}
		ResultSet rset = st.executeQuery();

		while (rset.next()) {
			// Each value is TABLE##OWNER as built by the query. The ## becomes .* in the filter
			// pattern.
			list.add((String)rset.getObject(1));
		}
		try {
			st.close();
			rset.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses string value to array of distinct upper case string values
	 * 
	 * @param strToBeParsed String to be parsed
	 * @param delimiter Delimiter to be used
	 * @return array of string values from the given string
	 */
	public static String[] parseStringValues(String strToBeParsed, String delimiter) {
		
		String[] users = null;
		// Tokens are trimmed and upper-cased before the duplicate check, so " app" and "APP" count
		// once, and first-seen order is kept. A token made only of spaces becomes an empty string.
		StringTokenizer st = new StringTokenizer(strToBeParsed, delimiter);
		List list = new ArrayList();
		
		while (st.hasMoreTokens()) {
			String temp = st.nextToken().toUpperCase().trim();
			if (!(list.contains(temp))) {
				list.add(temp);		
			}
		}
		
		users = new String[list.size()];
		Iterator itr = list.iterator();
		int cnt = 0;
		while (itr.hasNext()) {
			users[cnt] = (String)itr.next();
			cnt++;
		}
		
		return users;
	}
	
	/**
	 * Prints the DbAnalysisPart objects <code>parts</code> to 
	 * the file systems represented by writer <code>writer</code>
	 * 
	 * @param parts array of DbAnalysisPart objects 
	 * @param writer writer to the filesystem to which objects
	 * are to be printed
	 * @param sortOrder order of sorting to be used. Should be one of 
	 * DbAnalysisPart.SORT_HIGH_TO_LOW, DbAnalysisPart.SORT_LOW_TO_HIGH, 
	 * DbAnalysisPart.SORT_NONE
	 * @throws Exception
	 */
	public static void printDbAnalysisPartsToFile(DbAnalysisPart[] parts, Writer writer, int sortOrder) 
	throws Exception {
		// Writes a complete page, head through end tags, using the comparison heading. The sort
		// options reorder the caller's array in place. The tables have no name, so there are no
		// sort links. Null parts give an empty table and a summary row of zeros.
		writeHtmlBeginTags(writer, true);
		switch(sortOrder) {
			case SORT_HIGH_TO_LOW: 
				writer.write(
						DbAnalysisPart.createHtmlTableForAnalysis(
								DbAnalysisPart.sort(parts), 
								_NO_TD_CLASS, null));
				break;
			case SORT_LOW_TO_HIGH : 
				writer.write(
						DbAnalysisPart.createHtmlTableForAnalysis(
								DbAnalysisPart.reverseSort(parts), 
								_NO_TD_CLASS, null));
				break;
			case SORT_NONE : 
				writer.write(
						DbAnalysisPart.createHtmlTableForAnalysis(
								parts, 
								_NO_TD_CLASS, null));
				break;
			default :
				writer.write(
						DbAnalysisPart.createHtmlTableForAnalysis(
								DbAnalysisPart.sort(parts), 
								_NO_TD_CLASS, null));
				break;
		}
		writer.write(
				DbAnalysisPart.createHtmlTableForDbStateSummary(parts));
		writer.flush();
		writeHtmlEndTags(writer);
	}
	
	/**
	 * Prints the DbAnalysisPart objects <code>parts</code> to 
	 * the file systems represented by writer <code>writer</code><br>
	 * <b>NOTE</b>: This method immediately returns without performing any task
	 * if <b>execute</b> is false.
	 * 
	 * @param parts array of DbAnalysisPart objects 
	 * @param writer writer to the filesystem to which objects
	 * are to be printed
	 * @param sortOrder order of sorting to be used. Should be one of 
	 * DbAnalysisPart.SORT_HIGH_TO_LOW, DbAnalysisPart.SORT_LOW_TO_HIGH, 
	 * DbAnalysisPart.SORT_NONE
	 * @param execute
	 *            set it <b>true</b> in order to execute this method, else set it to
	 *            <b>false</b> to suppress this implementation
	 * @throws Exception
	 */
	public static void printDbAnalysisPartsToFile(DbAnalysisPart[] parts, Writer writer, int sortOrder, boolean execute) 
	throws Exception {
		if (execute) {
			printDbAnalysisPartsToFile(parts, writer, sortOrder);
		}
	}
	
	/**
	 * Gets the array of DbAnalysisPart <code>result</code> from the list of 
	 * DbAnalysis parts passed as <code>list</code>
	 * 
	 * @param list List containing list of DbAnalysisPart objects
	 * @return array of DbAnalysisPart objects obtained from the list 
	 * <code>list</code>
	 */
	private static DbAnalysisPart[] getPartArrayFromList(List list) {
		// Every entry must be a DbAnalysisPart; anything else fails the cast.
		DbAnalysisPart[] result = new DbAnalysisPart[list.size()];
		Iterator itr = list.iterator();
		int cnt = 0;
		while (itr.hasNext()) {
			result[cnt] = (DbAnalysisPart)itr.next();
			cnt++;
		}
		return result;
	}
	
	/**
	 * Log the exception passed to this method in the logger
	 * 
	 * @param e Exception to be logged
	 * @param sourceMethod method which threw the exception. This 
	 * is just used for information purpose in the log file.
	 */
	private static void logException(Exception e, String sourceMethod) {
		if (_doLogging && _logger != null) {
			// Logger.throwing records at FINER, which the Level.ALL set in the static block lets
			// through.
			_logger.throwing("PmDbUtils", sourceMethod, e);
		}	
	}
	
	/**
	 * Log the message passed to this method in the logger
	 * 
	 * @param msg the message to be logged.
	 */
	private static void logMessage(String msg) {
		if (_doLogging && _logger != null) {
			_logger.info(msg);
		}	
	}

	/**
	 * Log the error passed to this method in the logger
	 * 
	 * @param error error to be logged.
	 */
	private static void logError(String error) {
		if (_doLogging && _logger != null) {
			_logger.severe(error);
		}	
	}
}
