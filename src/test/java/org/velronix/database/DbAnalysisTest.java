/*
 * Drives DbAnalysis, DbAnalysisComparison and DbAnalysisPart against a database seeded through
 * JDBC with the monitoring tables the analysis reads. Before each test the five tables are emptied
 * and refilled, so every test starts from users APP, OTHER and IDLE, one package, two tables and
 * four statements. A test then changes the counts in V$SQL to play out an action. The two
 * end-to-end tests run the tools in a child JVM in the temporary folder, feed answers on its
 * standard input, and read its console and the files it writes. The others call DbAnalysisPart's
 * static methods directly on the shared connection.
 */
package org.velronix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.velronix.util.ChildJvm;

/**
 * DbAnalysis and DbAnalysisComparison against the Oracle stand-in that stubs/oracle/start.sh
 * starts (settings standin.port, standin.db, standin.user, standin.password).
 */
public class DbAnalysisTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The URL, user and password come from system properties with defaults, and bundle writes the
	 * same three values, so the child JVM reaches the same database as this test.
	 */
	private static final String URL = "jdbc:mariadb://127.0.0.1:" + System.getProperty("standin.port", "3307") + "/"
			+ System.getProperty("standin.db", "orcl") + "?sessionVariables=sql_mode=ORACLE";
	private static final String USER = System.getProperty("standin.user", "analyst");
	private static final String PASSWORD = System.getProperty("standin.password", "analyst");

	private Connection conn;

	/** A statement: its counts in V$SQL, its text in V$SQLTEXT in pieces of at most 20 characters. */
	private void statement(String address, long hash, long executions, long userId, String text) throws Exception {
		try (Statement st = conn.createStatement()) {
			// The values after the hash are the executions, then 1, then 10, 100 and 90 times the
			// executions; the ten-times column is what the backup file reports as gets, so a new
			// statement with one execution shows gets 10.
			st.executeUpdate("INSERT INTO V$SQL VALUES ('" + address + "', " + hash + ", " + executions + ", 1, " + 10 * executions
					+ ", " + 100 * executions + ", " + 90 * executions + ", " + userId + ")");
			// Pieces are cut every 20 characters: the 35-character BEGIN statement gives piece 0
			// with characters 0 to 19 and piece 1 with 20 to 34, and the loop stops at piece 2
			// because 40 is not below 35.
			for (int piece = 0; piece * 20 < text.length(); piece++) {
				st.executeUpdate("INSERT INTO V$SQLTEXT VALUES ('" + address + "', " + hash + ", " + piece + ", '"
						+ text.substring(piece * 20, Math.min(text.length(), piece * 20 + 20)) + "')");
			}
		}
	}

	private void run(String sql) throws Exception {
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	@Before
	public void seed() throws Exception {
		// Each test opens its own connection, closed in close; both the helpers and
		// DbAnalysisPart's calls use it.
		conn = DriverManager.getConnection(URL, USER, PASSWORD);
		// Emptying every table first keeps rows added by an earlier test, such as its extra
		// statements, from changing this test's counts.
		for (String table : new String[] { "V$SQL", "V$SQLTEXT", "DBA_USERS", "ALL_SOURCE", "all_tables" }) {
			run("DELETE FROM " + table);
		}
		run("INSERT INTO DBA_USERS VALUES (1, 'APP'), (2, 'OTHER'), (3, 'IDLE')");
		run("INSERT INTO ALL_SOURCE VALUES ('ORDER_PKG', 'PACKAGE', 'APP'), ('ORDER_PKG', 'PACKAGE BODY', 'APP')");
		run("INSERT INTO all_tables VALUES ('STOCK', 'APP'), ('AUDIT', 'APP')");
		// User id 1 is APP and 2 is OTHER in DBA_USERS, which is how the results come out labelled
		// by name.
		statement("A1", 100, 5, 1, "BEGIN ORDER_PKG.PLACE(:1, :2); END;");
		statement("A2", 200, 3, 1, "UPDATE STOCK SET N = N - 1");
		// a second child cursor of APP's update: same address and hash, so its pieces come twice
		run("INSERT INTO V$SQL VALUES ('A2', 200, 4, 1, 40, 400, 360, 1)");
		// Same hash and text as A2 but user 2, so it stays a separate OTHER entry instead of
		// merging into APP's.
		statement("A3", 200, 2, 2, "UPDATE STOCK SET N = N - 1");
		statement("A4", 300, 1, 1, "SELECT SYSDATE FROM DUAL");
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	/**
	 * Renders each part as user, text and executions, so expectations read as one string, for
	 * example APP: UPDATE STOCK SET N = N - 1 x7.
	 */
	private static List<String> texts(DbAnalysisPart[] parts) {
		List<String> result = new ArrayList<>();
		for (DbAnalysisPart part : parts) {
			result.add(part.getUserName() + ": " + part.getSqlText() + " x" + part.getExecutions());
		}
		return result;
	}

	/**
	 * Writes dbtest.properties into the temporary folder: the fixed keys first, then each key and
	 * value pair with the package prefix added; keyValues must hold an even count.
	 */
	private File bundle(String... keyValues) throws Exception {
		String text = "org.velronix.database.appversionnumber=1.0\norg.velronix.database.dburl=" + URL
				+ "\norg.velronix.database.dbuser=" + USER + "\norg.velronix.database.dbpassword=" + PASSWORD
				+ "\norg.velronix.database.resultbackupdir=backup/\norg.velronix.database.htmlresultdir=html\n"
				+ "org.velronix.database.htmlresultfilename=result.html\n";
		for (int i = 0; i < keyValues.length; i += 2) {
			text += "org.velronix.database." + keyValues[i] + "=" + keyValues[i + 1] + "\n";
		}
		File file = new File(tmp.getRoot(), "dbtest.properties");
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * The child's console output lands in console.txt in the working folder; the file is read anew
	 * on each call.
	 */
	private String console() throws Exception {
		return Files.readString(new File(tmp.getRoot(), "console.txt").toPath());
	}

	@Test
	public void capturesTheCallsOfAnAction() throws Exception {
		// Monitors APP and OTHER, and filters on APP's package and tables plus the custom name
		// DUAL.
		bundle("dbuserstobemonitored", "app,other", "filteronpackageandortable", "packageandtable", "packageusersonly", "app",
				"tableusersonly", "app", "customfilters", "DUAL");
		Process process = ChildJvm.start(tmp.getRoot(), List.of(), DbAnalysis.class.getName(), "dbtest.properties");
		OutputStream answers = process.getOutputStream();
		// These answers are written ahead of their prompts and wait in the pipe until the tool
		// reads them.
		answers.write("yes\nPlace Order\n".getBytes());
		answers.flush();
		// Polls up to 150 times at 200 ms, about 30 seconds, for the question about the action, so
		// the updates below land after it.
		for (int i = 0; i < 150 && !console().contains("Are you done performing"); i++) {
			Thread.sleep(200);
		}
		// the action: statements run again, and a new one
		run("UPDATE V$SQL SET EXECUTIONS = EXECUTIONS + 2, BUFFER_GETS = BUFFER_GETS + 20 WHERE ADDRESS IN ('A2', 'A3')");
		// Hashes 100 and 300 each gain one execution with gets unchanged, so their rows show x1
		// gets 0.
		run("UPDATE V$SQL SET EXECUTIONS = EXECUTIONS + 1 WHERE HASH_VALUE IN (100, 300)");
		// A statement new since the first state is reported with its full counts: x1 and gets 10.
		statement("A5", 400, 1, 1, "INSERT INTO AUDIT VALUES (1)");
		// Closing standard input after the last answers lets the child finish instead of waiting
		// for more.
		answers.write("yes\nno\n".getBytes());
		answers.close();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertTrue(console(), console().contains("Both Package And Table"));

		// The backup path is built from resultbackupdir, the version 1.0 and the action name in
		// lower case without its space.
		List<String> backup = Files.readAllLines(new File(tmp.getRoot(), "backup/1.0/placeorder.txt").toPath());
		assertEquals("#Database calls made for Action: Place Order ", backup.get(0));
		List<String> calls = new ArrayList<>();
		// After the header line each row is tab-separated: field 0 holds the executions, 2 the
		// gets, 6 the user and 7 the text.
		for (String line : backup.subList(1, backup.size())) {
			String[] fields = line.split("\t");
			calls.add(fields[6] + ": " + fields[7] + " x" + fields[0] + " gets " + fields[2]);
		}
		// Sorting removes any dependence on the order in which the tool writes rows.
		calls.sort(null);
		// APP's update gains 2 executions and 20 gets on each of its two child rows, 4 and 40
		// together; OTHER's update also changed but is absent, because the table filter keeps
		// APP's statements only.
		assertEquals(List.of("APP: BEGIN ORDER_PKG.PLACE(:1, :2); END; x1 gets 0", "APP: INSERT INTO AUDIT VALUES (1) x1 gets 10",
				"APP: SELECT SYSDATE FROM DUAL x1 gets 0", "APP: UPDATE STOCK SET N = N - 1 x4 gets 40"), calls);
		// The HTML report lands in htmlresultdir, with the version appended to the base file name.
		String html = Files.readString(new File(tmp.getRoot(), "html/result1.0.html").toPath());
		assertTrue(html, html.contains("LIST OF ALL THE ACTIONS PERFORMED"));
		assertTrue(html, html.contains("DATABASE CALLS MADE FOR ACTION: <font color=\"blue\">Place Order</font>"));
		assertTrue(html, html.contains("INSERT INTO AUDIT VALUES (1)"));
	}

	@Test
	public void comparesTwoVersionsFoldersAndFiles() throws Exception {
		File v1 = tmp.newFolder("v1");
		File v2 = tmp.newFolder("v2");
		Files.writeString(new File(v1, "placeorder.txt").toPath(), "#Database calls made for Action: Place Order \n"
				+ "2\t0\t20\t10.0\t0\t0\tAPP\tUPDATE STOCK SET N = N - 1\n1\t0\t4\t4.0\t10\t9\tAPP\tINSERT INTO AUDIT VALUES (1)\n");
		Files.writeString(new File(v1, "logout.txt").toPath(), "#Database calls made for Action: Log Out \n1\t0\t3\t3.0\t1\t1\tAPP\tDELETE FROM SESSIONS\n");
		Files.writeString(new File(v2, "placeorder.txt").toPath(), "#Database calls made for Action: Place Order \n"
				+ "4\t1\t60\t15.0\t20\t10\tAPP\tUPDATE STOCK SET N = N - 1\n1\t0\t5\t5.0\t1\t1\tAPP\tSELECT 1 FROM DUAL\n");
		Files.writeString(new File(v2, "login.txt").toPath(), "#Database calls made for Action: Log In \n1\t0\t3\t3.0\t1\t1\tAPP\tSELECT * FROM USERS\n");
		// The comparison reads this bundle by its base name dbtest, given as the first argument
		// below, and writes to dbcompresultoutputdir.
		bundle("dbcompresultoutputdir", "compared", "dbcompresultfilename", "cmp.html");

		// The arguments are the bundle name, the two version labels, then the two folders whose
		// files are paired by name.
		assertTrue(ChildJvm.start(tmp.getRoot(), List.of(), DbAnalysisComparison.class.getName(), "dbtest", "1.0", "2.0", "v1", "v2")
				.waitFor(60, TimeUnit.SECONDS));
		// The output name is dbcompresultfilename with _1.0vs2.0 put before its extension.
		String html = Files.readString(new File(tmp.getRoot(), "compared/cmp_1.0vs2.0.html").toPath());
		assertTrue(html, html.contains("LIST OF ALL THE ACTIONS COMPARED"));
		int logOut = html.indexOf("FOR ACTION: <font color=\"blue\"> Log Out");
		int placeOrder = html.indexOf("FOR ACTION: <font color=\"blue\"> Place Order");
		int logIn = html.indexOf("FOR ACTION: <font color=\"blue\"> Log In");
		// Actions come in this order: Log Out, only in the first folder; then Place Order, in
		// both; then Log In, only in the second.
		assertTrue(html, 0 < logOut && logOut < placeOrder && placeOrder < logIn);
		String common = html.substring(placeOrder, logIn);
		// Within a shared action, statements only in 1.0 come first, then those in both, then
		// those only in 2.0.
		assertTrue(common, common.matches("(?s).*ONLY IN BUILD 1.0.*INSERT INTO AUDIT.*BOTH BUILD 1.0 AND 2.0.*UPDATE STOCK.*ONLY IN BUILD 2.0.*SELECT 1 FROM DUAL.*"));

		// the first file named bare, in the working folder
		Files.copy(new File(v1, "placeorder.txt").toPath(), new File(tmp.getRoot(), "placeorder.txt").toPath());
		// With two file arguments only that pair is compared, so Log In from v2 does not appear;
		// the bare first name resolves against the working folder.
		assertTrue(ChildJvm.start(tmp.getRoot(), List.of(), DbAnalysisComparison.class.getName(), "dbtest", "1.0", "2.0",
				"placeorder.txt", "v2/placeorder.txt").waitFor(60, TimeUnit.SECONDS));
		html = Files.readString(new File(tmp.getRoot(), "compared/cmp_1.0vs2.0.html").toPath());
		assertTrue(html, html.contains("Place Order") && !html.contains("Log In") && html.contains("INSERT INTO AUDIT"));
	}

	@Test
	public void filtersOfEachKind() throws Exception {
		String[] users = { "app", "other" };
		// With FILTERPACKAGEONLY only the package owners' list is used; ORDER_PKG has two
		// ALL_SOURCE rows, package and body, yet comes back once, with a trailing dot.
		String[] packages = DbAnalysisPart.getSmartDbFilterNames(conn, DbAnalysisPart.FILTERPACKAGEONLY, new String[] { "app" }, null, null);
		assertEquals(List.of("ORDER_PKG."), Arrays.asList(packages));
		// Only the package call matches that name, so there is one APP entry with its 5
		// executions.
		assertEquals(List.of("APP: BEGIN ORDER_PKG.PLACE(:1, :2); END; x5"), texts(DbAnalysisPart.getDbState(conn, users, packages)));
		// a custom filter equal to a package's name is kept once
		assertEquals(List.of("ORDER_PKG."), Arrays.asList(DbAnalysisPart.getSmartDbFilterNames(conn, DbAnalysisPart.FILTERPACKAGEONLY,
				new String[] { "app" }, null, new String[] { "ORDER_PKG." })));

		String[] tables = DbAnalysisPart.getSmartDbFilterNames(conn, DbAnalysisPart.FILTERTABLEONLY, null, new String[] { "app" }, null);
		// a table of APP's matches APP's statements only
		assertEquals(List.of("APP: UPDATE STOCK SET N = N - 1 x7"), texts(DbAnalysisPart.getDbState(conn, users, tables)));

		// Both kinds plus the custom name give four names: the one package, APP's two tables STOCK
		// and AUDIT, and dual.
		String[] both = DbAnalysisPart.getSmartDbFilterNames(conn, DbAnalysisPart.FILTERBOTHPACKAGEANDTABLE, new String[] { "app" },
				new String[] { "app" }, new String[] { "dual" });
		assertEquals(4, both.length);
		// Three entries match those names: the package call, APP's update and the DUAL select.
		assertEquals(3, DbAnalysisPart.getDbState(conn, users, both).length);

		// FILTERNONE takes the custom names alone; matching ignores case, since sysdate finds
		// SYSDATE.
		String[] custom = DbAnalysisPart.getSmartDbFilterNames(conn, DbAnalysisPart.FILTERNONE, null, null, new String[] { "sysdate" });
		assertEquals(List.of("APP: SELECT SYSDATE FROM DUAL x1"), texts(DbAnalysisPart.getDbState(conn, users, custom)));
		// With no custom names there is nothing to filter on, and the result is null rather than
		// an empty array.
		assertNull(DbAnalysisPart.getSmartDbFilterNames(conn, DbAnalysisPart.FILTERNONE, null, null, new String[0]));
	}

	@Test
	public void snapshotJoinsPiecesKeepsUsersApartAndDiffs() throws Exception {
		// the same statement again under another address of the same hash and user
		statement("A6", 300, 4, 1, "SELECT SYSDATE FROM DUAL");
		// a one-piece statement in two child cursors, last in the snapshot
		statement("A7", 500, 2, 2, "SELECT 1 FROM DUAL");
		// The second child row of A7 adds 3 executions to its 2 while its single text piece is
		// stored once; the entry must count 5 without repeating the text.
		run("INSERT INTO V$SQL VALUES ('A7', 500, 3, 1, 30, 300, 270, 2)");
		// A null filter list takes every statement of the listed users.
		DbAnalysisPart[] state = DbAnalysisPart.getDbState(conn, new String[] { "app", "other" }, null);
		List<String> found = texts(state);
		found.sort(null);
		// The two SYSDATE rows, A4 with 1 and A6 with 4, share hash and user and merge to x5; A2's
		// two child rows give APP's update x7, while OTHER's copy under A3 stays apart at x2.
		assertEquals(List.of("APP: BEGIN ORDER_PKG.PLACE(:1, :2); END; x5", "APP: SELECT SYSDATE FROM DUAL x5",
				"APP: UPDATE STOCK SET N = N - 1 x7", "OTHER: SELECT 1 FROM DUAL x5", "OTHER: UPDATE STOCK SET N = N - 1 x2"), found);
		// IDLE owns no statement, so the state is null, not empty.
		assertNull(DbAnalysisPart.getDbState(conn, new String[] { "idle" }, null));

		// Against a null earlier state, every entry of the later one counts as new.
		assertEquals(5, DbAnalysisPart.diffDbStates(null, state).length);
		// Identical states give null.
		assertNull(DbAnalysisPart.diffDbStates(state, state));
		// Only OTHER's update changes, by 3 executions, so the diff holds just that entry with the
		// difference as its count.
		run("UPDATE V$SQL SET EXECUTIONS = EXECUTIONS + 3 WHERE ADDRESS = 'A3'");
		assertEquals(List.of("OTHER: UPDATE STOCK SET N = N - 1 x3"),
				texts(DbAnalysisPart.diffDbStates(state, DbAnalysisPart.getDbState(conn, new String[] { "app", "other" }, null))));
	}
}
