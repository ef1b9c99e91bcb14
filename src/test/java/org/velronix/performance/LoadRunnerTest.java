/*
 * Runs LoadRunner, and once LoadBase, as a separate JVM in a temporary folder for each test,
 * driven by a properties bundle written there. It checks the console output, the data file, the
 * log, the PDF and the HTML pages. Each test starts from a base run of SampleLoad with two
 * functionalities, one starting thread and a 6-second run, then overrides keys. start passes
 * perf.env=run and the sample.fail setting to the child, and finish waits for its end and reads
 * what it printed. Some tests create a stop file or change a thread-count file while the child
 * runs.
 */
package org.velronix.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.velronix.util.ChildJvm;
import org.velronix.util.FilePlotData;
import org.velronix.util.SshTestServer;

/**
 * LoadRunner and LoadBase's main run in a child JVM, as a user starts them: they call
 * System.exit and keep static state.
 */
public class LoadRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Keys are given without the shared prefix; later pairs replace base values of the same key,
	 * so a test changes only what it names.
	 */
	static Properties bundle(String... keyValues) {
		Properties p = new Properties();
		String[] base = { "implementingclassname", SampleLoad.class.getName(), "numberoffunctionalities", "2",
				"commonthinktimeinsec", "0.05", "timebetweensnapshots", "1", "outputfilepath", "out/run.dat",
				"logfilepattern", "out/run.log", "plotfilepath", "out/run.pdf", "monitorserverhealth", "false",
				"plotcurrentdata", "false", "isdynamicworkload", "false", "initialthreadcount", "1",
				"threadincrementcount", "0", "runtimeinminute", "0.1", "maxthreadcount", "3" };
		for (int i = 0; i < base.length; i += 2) {
			p.setProperty("org.velronix.performance." + base[i], base[i + 1]);
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty("org.velronix.performance." + keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	Process start(Properties bundle, String mainClass, String... args) throws Exception {
		// Stored as run.properties in the child's working folder, matching perf.env=run.
		try (FileWriter w = new FileWriter(new File(tmp.getRoot(), "run.properties"))) {
			bundle.store(w, null);
		}
		// sample.fail is read from this JVM when start runs, so a test must set it before start
		// for SampleLoad's second sub-transaction to fail in the child.
		return ChildJvm.start(tmp.getRoot(), List.of("-Dperf.env=run", "-Dsample.fail=" + System.getProperty("sample.fail", "false")),
				mainClass, args);
	}

	String finish(Process process) throws Exception {
		try {
			// Waits up to three minutes; the process is killed in every case, so a hung run does
			// not outlive the test.
			assertTrue("the run did not end", process.waitFor(3, TimeUnit.MINUTES));
		} finally {
			process.destroyForcibly();
		}
		return read("console.txt");
	}

	String run(Properties bundle) throws Exception {
		return finish(start(bundle, LoadRunner.class.getName()));
	}

	String read(String name) throws Exception {
		return Files.readString(new File(tmp.getRoot(), name).toPath());
	}

	/** The THRD column of the data file's rows. */
	double[] threads() throws Exception {
		return new FilePlotData(new File(tmp.getRoot(), "out/run.dat")).getNthColumn(2);
	}

	@Test
	public void staticRampWritesRowsLogPdfAndHtmlAndCallsTheHooks() throws Exception {
		// One thread at first and one more every 2 seconds up to three, over 0.15 minutes or 9
		// seconds, so all three run well before the end; this also turns on the HTML pages, the
		// server monitor hooks and SampleLoad's post-processing.
		String out = run(bundle("threadincrementcount", "1", "threadincrementtimeinsec", "2", "runtimeinminute", "0.15",
				"plotcurrentdata", "true", "currentresultbasedir", "out/html", "refreshtimeinsec", "2",
				"monitorservers", "true", "servermonitorclassname", SampleLoad.class.getName(),
				"servermonitorintervalinsec", "1", "dopostprocessing", "true", "postprocessorclass",
				SampleLoad.class.getName()));
		assertTrue(out, out.contains("TOTAL TRANSACTIONS: "));
		assertTrue(out, out.contains("SERVER MONITOR CALLED") && out.contains("SERVER MONITOR CLEANED"));
		assertTrue(out, out.contains("POST PROCESSING CALLED"));
		double[] threads = threads();
		// the row at start, and the last partial row once all three threads run
		assertEquals(2, threads.length);
		assertEquals(3, threads[1], 0);
		String data = read("out/run.dat");
		// With two functionalities the header has six overall columns and four per functionality,
		// suffixed 1 and 2.
		assertTrue(data, data.contains("#TIME\tTHRD\tTPM\tHPM\tATT\tEPM\tSAT1\tSPM1\tFAT1\tFPM1\tSAT2\tSPM2\tFAT2\tFPM2"));
		assertTrue(read("out/run.log").contains("Stopping all threads as Time to run 0.15 minutes has passed"));
		assertTrue(new File(tmp.getRoot(), "out/run.pdf").length() > 0);
		String html = read("out/html/index.html");
		// one page, even when the first pass finds no data row yet
		assertEquals(html, 1, html.split("LOAD PROFILE", -1).length - 1);
		assertTrue(html, html.contains("threads.jpg"));
		assertTrue(new File(tmp.getRoot(), "out/html/succtranstime2.jpg").length() > 0);
	}

	@Test
	public void stopFileEndsARunWithNegativeRunTime() throws Exception {
		// A negative run time leaves the stop file as the only end; the test creates it after 3
		// seconds.
		Process process = start(bundle("runtimeinminute", "-1", "stopfilepath", "stop.now", "monitorservers", "true",
				"servermonitorclassname", SampleLoad.class.getName(), "servermonitormethodname", "failingMonitor",
				"servermonitorintervalinsec", "1"), LoadRunner.class.getName());
		Thread.sleep(3000);
		// The stop file path is relative to the child's working folder, the temporary folder.
		new File(tmp.getRoot(), "stop.now").createNewFile();
		String out = finish(process);
		assertTrue(out, out.contains("TOTAL TRANSACTIONS: "));
		// a monitor that throws is still asked once a second
		int asked = out.split("FAILING MONITOR CALLED", -1).length - 1;
		// With a 1-second interval and a run of a few seconds, at least one call and fewer than 20
		// show the monitor keeps being scheduled after it throws.
		assertTrue("asked " + asked + " times", asked > 0 && asked < 20);
		assertTrue(read("out/run.log").contains("file to stop stop.now"));
	}

	@Test
	public void steadyRateResumesAThreadBelowTheBand() throws Exception {
		// A band of 100 to 200 transactions a minute; the log shows the count going from 0 to 1
		// thread, and the last data row shows one.
		String out = run(bundle("isdynamicworkload", "true", "isconstanttransactionrate", "true",
				"transrateperminlowlimit", "100", "transrateperminhighlimit", "200", "killallthreadsatend", "true"));
		assertTrue(out, out.contains("Increasing number of threads from: 0 to: 1"));
		assertEquals(1, threads()[threads().length - 1], 0);
	}

	@Test
	public void externalMonitorIsAskedAndThreadsFollowIt() throws Exception {
		// The external method in SampleLoad returns true, and its printed line proves the child
		// called it.
		String out = run(bundle("isdynamicworkload", "true", "hasexternalmonitorfortransaction", "true",
				"exttransratemonitorclass", SampleLoad.class.getName(), "exttransratemonitormethodname",
				"isTransactionRateCorrect", "killallthreadsatend", "true"));
		assertTrue(out, out.contains("EXTERNAL MONITOR ASKED"));
		assertTrue(out, out.contains("Increasing number of threads from: 0 to: 1"));
	}

	@Test
	public void threadCountFollowsTheFileUntilTheStopFile() throws Exception {
		// The file asks for two threads; the child checks it every 500 ms.
		Files.writeString(new File(tmp.getRoot(), "threads.txt").toPath(), "2\n");
		Process process = start(bundle("isdynamicworkload", "true", "dynamicthreadinfofile",
				new File(tmp.getRoot(), "threads.txt").getAbsolutePath(), "dynamicthreadinfocheckinterval", "500",
				"stopfilepath", "stop.now"), LoadRunner.class.getName());
		File log = new File(tmp.getRoot(), "out/run.log");
		// Polls the log up to 100 times at 200 ms, 20 seconds, until the change to 2 threads is
		// logged, so the next write is a second change.
		for (int i = 0; i < 100 && !(log.exists() && read("out/run.log").contains("to: 2")); i++) {
			Thread.sleep(200);
		}
		// Lowering to 1 and waiting 2 seconds, four check intervals, before stopping lets the
		// child see the new count.
		Files.writeString(new File(tmp.getRoot(), "threads.txt").toPath(), "1");
		Thread.sleep(2000);
		new File(tmp.getRoot(), "stop.now").createNewFile();
		String out = finish(process);
		assertTrue(out, out.contains("Changing number of threads from: 0 to: 2"));
		assertTrue(out, out.contains("Changing number of threads from: 2 to: 1"));
	}

	@Test
	public void failuresAllowedStopsTheRun() throws Exception {
		// Set in this JVM before start, so the child gets -Dsample.fail=true; cleared afterwards,
		// so later tests get false.
		System.setProperty("sample.fail", "true");
		try {
			// The long run time means only the failure limit can end the run within the three
			// minutes finish allows.
			String out = run(bundle("runtimeinminute", "5", "failuresallowed", "3"));
			assertTrue(out, out.contains("Numbers Of Failures exceeded the number of failures allowed"));
		} finally {
			System.clearProperty("sample.fail");
		}
	}

	@Test
	public void maxNumberOfExecutionsStopsTheRun() throws Exception {
		// 20 executions end the run early; the runtime line starting with 0. shows it stopped
		// within the first minute.
		String out = run(bundle("runtimeinminute", "5", "maxnumexecutions", "20"));
		assertTrue(out, out.contains("TOTAL EXECUTIONS: "));
		assertTrue(out, out.contains("TOTAL RUNTIME IN MINS: 0."));
	}

	@Test
	public void loadBaseMainReplotsASavedDataFile() throws Exception {
		String data = new File(getClass().getResource("/run.dat").toURI()).getAbsolutePath();
		// LoadBase's main, given a data file, replots it to plotfilepath and gives the same 13
		// pages as the library calls.
		finish(start(bundle("plotfilepath", "replot.pdf"), LoadBase.class.getName(), data));
		assertEquals(13, LoadBasePlotTest.pages(new File(tmp.getRoot(), "replot.pdf")));
	}

	@Test
	public void serverHealthOutputLandsBesideABareDataFile() throws Exception {
		// Starts an SSH server inside this JVM; the server string below carries its port and
		// credentials.
		int port = SshTestServer.start();
		// an existing data file of that name is kept: the run writes health_<time>.dat beside it
		new File(tmp.getRoot(), "health.dat").createNewFile();
		String out = run(bundle("outputfilepath", "health.dat", "monitorserverhealth", "true", "serverstobemonitoredforhealth",
				"[host=127.0.0.1:user=" + SshTestServer.USER + ":password=" + SshTestServer.PASSWORD + ":port=" + port
						+ ":cmd=echo healthy]"));
		assertTrue(out, out.contains("TOTAL TRANSACTIONS: "));
		// The command output is saved in the working folder under the host, the port and the
		// command's first word.
		assertEquals("healthy", read("127.0.0.1_" + port + "_echo.dat"));
		// Exactly one health_ file with a date and time stamp shows the run wrote its data beside
		// the existing file, not over it.
		String[] data = tmp.getRoot().list((dir, name) -> name.matches("health_\\d{8}_\\d{6}\\.dat"));
		assertEquals(1, data.length);
		assertTrue(read(data[0]).contains("#TIME"));
	}
}
