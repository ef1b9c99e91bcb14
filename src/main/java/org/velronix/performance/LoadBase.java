package org.velronix.performance;

import com.lowagie.text.Chapter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.velronix.util.FilePlotData;
import org.velronix.util.PdfDoc;
import org.velronix.util.PlotGraphs;
import org.velronix.util.SSHClient;
import org.jfree.chart.ChartUtilities;

/**
 * Each instance is one load thread. The protected methods startClock, handleSuccessTime and
 * handleFailureTime time one functionality on this thread's own PerformanceManager, so per-thread
 * timing needs no lock. They then add the result to the static arrays that LoadSummaryThread
 * samples, and those shared totals are locked.
 */
public class LoadBase extends Thread {

    /**
     * Sequence number copied from the static _threadNumber during construction; toString, and
     * therefore getThreadName, build the thread's list key from it.
     */
    private long _threadCount = 0;
    /**
     * Timer for the whole transaction of this thread; handleTotalTransactionTime reads it through
     * getOverAllPerfManager and subtracts think time.
     */
    private PerformanceManager _perfManager = null;
    /**
     * One timer per functionality, sized numberOfFunctionalities; getPerfManager maps a 1-based
     * functionality counter to slot counter minus one.
     */
    private PerformanceManager[] _perfManagers = null;
    /**
     * Per-instance count changed only through incrementRunCount and read through getRunCount; it
     * has no lock and the static reporting code does not read it.
     */
    private long _runCount = 0;

    /**
     * Base name of the properties bundle, also used as the prefix of default log, data and PDF
     * file names. The static block replaces it with the perf.env system property after removing a
     * trailing .properties, so perf.env=load.properties loads the bundle named load.
     */
    private static String _resourceName = "performance".toLowerCase();
    private static ResourceBundle _resource = null;
    /**
     * Common think time from commonthinktimeinsec. Any value of zero or more is copied into every
     * slot of thinkTimesInSec, while a negative or missing value makes the static block read one
     * think time per functionality.
     */
    protected static float commonthinkTimeInSecond = -1;
    /**
     * Think time per functionality in seconds, in the same order as subTransNumbers and
     * functionalityDescs; increaseAllThinkTime shifts every entry and the HTML profile prints
     * them.
     */
    protected static float[] thinkTimesInSec = null;
    /**
     * Running totals of failed, passed and all executions; each has its own lock object, so an
     * increment of one does not wait for the others.
     */
    private static long _failCount = 0;
    private static long _passCount = 0;
    private static long _totalCount = 0;
    /**
     * Group that every LoadBase thread joins through the constructor; its name comes from
     * getRandomString(10). LoadSummaryThread polls its activeCount after the run flag drops and
     * finishes only when it reaches zero or the force-quit wait expires.
     */
    private static ThreadGroup _threadGroup = null;
    /**
     * Failure limit set by setMaxFailureCount; a negative limit clears _failureControl, so
     * checkForFailureCounts then does nothing.
     */
    private static boolean _failureControl = false;
    private static long _failureTolerance = -1;
    /**
     * Shared run flag read by canRun. stopAllThreads is the only place that assigns it, always to
     * false, so a stopped run cannot be resumed within the same process.
     */
    private static boolean _continueRunning = true;
    protected static Logger perfLogger = null;
    /**
     * Fixed when the class is initialized, before the static block runs. getCurrentRunTimeMillis
     * and the final TOTAL RUNTIME figures both measure from it, so time spent in static setup
     * counts as run time.
     */
    private static final long _startTime = System.currentTimeMillis();
    private static long _currentTime = 0;
    /**
     * Counter behind the thread names, incremented inside the super call of the constructor.
     */
    private static long _threadNumber = 0;
    /**
     * Start time formatted as yyyyMMdd_HHmmss; it is inserted into file names so existing files
     * are not overwritten, and appended to PNG names when useTimeStamp is set.
     */
    private static String _dateString = null;
    /**
     * PDF target of plotData(FilePlotData), chosen in the static block from plotfilepath or a
     * default name.
     */
    private static File _plotFile = null;
    /**
     * Minutes between data rows. LoadSummaryThread converts it into 5-second check rounds, e.g. 2
     * minutes gives 24 rounds per row.
     */
    private static int _timeIntervalBetweenSnaps = 2;
    /**
     * Writer for the tab-separated data file. LoadSummaryThread's static initializer opens it,
     * overwriting the file, and writes the glossary and header before any row.
     */
    private static Writer _writer = null;
    /**
     * Cumulative totals per functionality, in slot counter minus one: summed milliseconds in the
     * timer arrays and executions in the counter arrays. They only grow, and LoadSummaryThread
     * subtracts its previous copy to get per-interval values.
     */
    private static double[] _successTimers = null;
    private static long[] _failureCounters = null;
    private static long[] _successCounters = null;
    private static double[] _failureTimers = null;
    /**
     * Number of functionalities, taken from the length of subtranstobeexecuted or else from
     * numberoffunctionalities; every per-functionality array and every chart loop is sized by it.
     */
    protected static int numberOfFunctionalities = 0;
    /**
     * Whole-transaction count and summed transaction time in milliseconds, changed through
     * incrementTransactionCounter and addToTransactionTime.
     */
    private static long _transactionCounter = 0;
    private static double _transactionTime = 0;
    /**
     * Cap on total executions from maxnumexecutions; -1, the value when the key is missing or
     * unparsable, makes LoadExecutionController end at once.
     */
    private static long _maximumExecutions = -1;
    /**
     * Transactions per minute from the latest snapshot row, kept for
     * getCurrentTransactionRatePerMin.
     */
    private static double _overallTransPerMin = 0;
    protected static String[] functionalityDescs = null;
    /**
     * Handler layout, one of the three HANDLER constants below. The static block falls back to
     * HANDLER_FILE_AND_CONSOLE on missing or invalid values, and resetHandlers rebuilds handlers
     * from it.
     */
    private static int _loggerConfig = 1;
    public static final int HANDLER_FILE_AND_CONSOLE = 1;
    public static final int HANDLER_FILE_ONLY = 2;
    public static final int HANDLER_CONSOLE_ONLY = 3;
    /**
     * Tab-separated data file that LoadSummaryThread writes and the plotting methods read; its
     * parent directory becomes _outputDir.
     */
    private static File _outputFile = null;
    /**
     * Start instant; the HTML page shows it as the start time and its script counts elapsed time
     * from it.
     */
    private static Date date = null;
    protected static String implementingClassName = null;
    /**
     * Reflection targets read from the bundle. The monitor class gets its no-argument monitor
     * method called repeatedly and its static cleanup method called once. The post processor gets
     * one new instance and one call to its no-argument method.
     */
    protected static String serverMonitorClassName = null;
    protected static String serverMonitorMethodName = "monitorServer";
    protected static String serverMonitorCleanupMethodName = "cleanMonitorResources";
    protected static String postProcessorClassName = null;
    protected static Class postProcessorClass = null;
    protected static Method postProcessorMethod = null;
    protected static String postProcessingMethodName = "doPostProcessing";
    /**
     * Seconds between monitor calls in ServerMonitorThread; the default is 30.
     */
    protected static int serverMonitorIntervalInSec = 30;
    /**
     * doMonitorServer gates getServerMonitorThread. doMonitorServerHealth gates parsing of the SSH
     * health targets and startServerHealthMonitorThread, and it stays true when its key is
     * missing.
     */
    protected static boolean doMonitorServer = false;
    protected static boolean doMonitorServerHealth = true;
    /**
     * Cached helper threads: each getter creates its thread once and returns the same thread
     * afterwards; getPlotThread has no such cache.
     */
    private static LoadThreadController _loadThreadController = null;
    private static LoadSummaryThread _loadSummaryThread = null;
    private static LoadExecutionController _transactionThread = null;
    private static ServerMonitorThread _serverMonitorThread = null;
    /**
     * When set through setForceQuit, LoadSummaryThread stops waiting for workers after
     * _timeToWaitInSecBeforeKill seconds and ends the process with System.exit(0).
     */
    private static boolean _forceQuit = false;
    private static int _timeToWaitInSecBeforeKill = 60;
    /**
     * Names of worker threads by state. Both lists are changed only under _synObj4, and the size
     * of the running list becomes the THRD column.
     */
    protected static ArrayList _runningThreads = null;
    protected static ArrayList _suspendedThreads = null;
    /**
     * Handlers attached in the static block, and again by resetHandlers when the logger has none.
     */
    private static Handler consoleHandler = null;
    private static Handler fileHandler = null;
    /**
     * Level applied to the logger and to each handler; resetHandlers reuses it.
     */
    protected static Level loggingLevel = null;
    /**
     * Log file pattern after tag insertion and renaming, kept so resetHandlers can reopen the same
     * file in append mode.
     */
    private static String logFileConfig = null;
    // Object creation for Synchronization control
    private static final Object _synObj1 = new Object();
    private static final Object _synObj2 = new Object();
    private static final Object _synObj3 = new Object();
    private static final Object _synObj4 = new Object();
    private static final Object _synObj8 = new Object();
    private static final Object _synObj9 = new Object();
    private static final Object _synObj10 = new Object();
    private static final Object _synObj11 = new Object();
    private static final Object _synObj12 = new Object();
    private static final Object _synObj13 = new Object();
    private static final Object _synObj14 = new Object();
    private static final Object _synObj15 = new Object();
    private static final Object _synObj16 = new Object();
    /**
     * From overridedataandlogs. When false, an existing data, plot, log or health file is not
     * reused; the new name gets _dateString inserted before its extension.
     */
    private static boolean _overRideFiles = false;
    /**
     * When usefakemethodarguments is true, _methodArgs becomes an array of numoffakemethodargs
     * null entries; with zero or fewer arguments it stays null.
     */
    protected static boolean _fakeMethodArguments = false;
    private static int _fakeNumberOfMethodArguments = -1;
    protected static Object[] _methodArgs = null;
    /**
     * Value of the perf.svntag system property. When set, it is inserted as an underscore plus the
     * tag before the extension of log, data, plot and health file names, e.g. run.dat becomes
     * run_T.dat for tag T.
     */
    private static String _svnTag = null;
    /**
     * Raw comma list from subtranstobeexecuted. subTransNumbers holds the parsed numbers, which
     * name the per-functionality property keys such as thinktimeinsec followed by the number.
     */
    private static String _subTransToBeExec = null;
    protected static int[] subTransNumbers = null;
    /**
     * Directory of the data file; health-monitor output is written beside it.
     */
    private static String _outputDir = null;
    /**
     * Health-check targets parsed in the static block, one ServerInfo key per entry with value 0.
     * ServerInfo has no equals or hashCode of its own, so identical entries stay separate keys.
     */
    private static Map _serverHealthMap = new HashMap();
    private static boolean _startedHealthCheck = false;
    /**
     * _propertyMap holds the value each setting ended up with after defaults and renaming, and
     * _unprocessedPropertyMap holds every raw key of the bundle; getProperty checks them in that
     * order.
     */
    private static Map _propertyMap = null;
    private static Map _unprocessedPropertyMap = null;
    /**
     * Post-processing runs at most once per process: on both exit paths of LoadSummaryThread,
     * _postProcessedAlready is set before the reflective call.
     */
    private static boolean _doPostProcessing = false;
    private static boolean _postProcessedAlready = false;

    /**
     * Stops the run after a time limit in minutes, or once a stop file appears, polling every 5
     * seconds. The constructor starts it, and stopAllThreads also ends its loop through the static
     * _keepChecking flag.
     */
    private static class LoadThreadController extends Thread {

        private double _timeToRun = -1;
        private boolean _timeControlled = false;
        /**
         * Poll period; a limit can therefore be passed by up to one period before the stop
         * happens.
         */
        private long _checkDurationMillis = 5000;
        private String _stopFilePath = null;
        /**
         * Static, so stopControllerThread and isControllerThreadRunning act on whichever
         * controller exists. LoadSummaryThread and PlotThread keep going while either this flag or
         * canRun is true.
         */
        private static boolean _keepChecking = true;

        /**
         * timeToRun below zero selects stop-file mode, which needs a path; with a time limit the
         * path is ignored.
         */
        LoadThreadController(double timeToRun, String stopFilePath) throws Exception {
            _timeToRun = timeToRun;
            _stopFilePath = stopFilePath;

            // A negative time means no time limit. Without a stop file there would then be no end
            // condition here, so the constructor throws before the thread starts.
            if (_timeToRun < 0) {
                _timeControlled = false;
                if (stopFilePath == null) {
                    throw new Exception("Could not find stop file name");
                }
            } else {
                _timeControlled = true;
            }
            // Starting inside the constructor means the thread runs as soon as getControllerThread
            // creates it.
            start();
        }

        public void run() {
            while (_keepChecking) {
                // If something else already cleared the run flag, the controller only ends its own
                // loop.
                if (LoadBase.canRun()) {
                    if (_timeControlled) {
                        // First find total running time in Millis
                        long currRunTime = LoadBase.getCurrentRunTimeMillis();
                        // Example: timeToRun 1.5 gives 90,000 ms, so the first check after 90
                        // seconds of run time stops all threads.
                        double totRunTimeInMillis = _timeToRun * 60 * 1000;
                        if (currRunTime > totRunTimeInMillis) {
                            LoadBase.perfLogger.info("Stopping all threads as Time to run " + _timeToRun + " minutes has passed");
                            //STOP ALL THREADS
                            LoadBase.stopAllThreads();
                            // Stop Controller Thread
                            stopControllerThread();
                            //Mark End Time:
                            LoadBase.perfLogger.info("Stopped all threads as Time to run " + _timeToRun + " minutes has passed");
                        }
                    } else {
                        // STOP FILE HAS TO BE CHECKED
                        File stopFile = new File(_stopFilePath);
                        // Only existence is checked; the file's content is not read and the file
                        // is left in place.
                        if (stopFile.exists()) {
                            LoadBase.perfLogger.info("Stopping all threads as file to stop " + _stopFilePath + " minutes has been found");
                            //STOP ALL THREADS
                            LoadBase.stopAllThreads();
                            //Stop Controller Thread;
                            stopControllerThread();
                            //Mark End Time:
                            LoadBase.perfLogger.info("Stopped all threads as file to stop " + _stopFilePath + " minutes has been found");
                        }
                    }
                    // The sleep is reached only while the run flag is up; after
                    // stopControllerThread the loop test fails on the next pass.
                    try {
                        Thread.sleep(_checkDurationMillis);
                    } catch (Exception e) {
                        LoadBase.perfLogger.severe("This should have never happened. Exception in Sleeping thread");
                        LoadBase.perfLogger.throwing("LoadThreadController", "Run-Thread Sleep", e);
                    }
                } else {
                    //STop Controller Thred
                    stopControllerThread();
                }
            }
        }

        /**
         * Read by LoadSummaryThread and PlotThread, which keep working until both this flag and
         * canRun are false.
         */
        private static boolean isControllerThreadRunning() {
            return _keepChecking;
        }

        private static void stopControllerThread() {
            _keepChecking = false;
        }
    }

    /**
     * Loads the class named by servermonitorclassname and hands it the shared logger. It then
     * calls the configured no-argument method every serverMonitorIntervalInSec seconds until the
     * run flag drops, and finally calls the static cleanup method.
     */
    private static class ServerMonitorThread extends Thread {

        private Object object = null;
        private Method method = null;

        /**
         * Started as soon as getServerMonitorThread builds it.
         */
        ServerMonitorThread() {
            start();
        }

        public void run() {
            try {
                Class cl = Class.forName(serverMonitorClassName);
                try {
                    // setLogger is looked up as a public method taking a Logger and invoked with a
                    // null target, so it works only when static. A missing or failing setLogger is
                    // printed and monitoring still goes on.
                    Method monLogMethod = cl.getMethod("setLogger", new Class[]{Class.forName("java.util.logging.Logger")});
                    if (monLogMethod != null) {
                        monLogMethod.invoke(null, new Object[]{perfLogger});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The monitored class needs an accessible no-argument constructor. If creation or
                // the method lookup fails, the outer catch logs it and the thread ends without
                // monitoring.
                object = cl.newInstance();
                method = cl.getMethod(serverMonitorMethodName, null);

                // An exception from one monitor call is logged and the loop carries on at the next
                // interval.
                while (LoadBase.canRun()) {
                    try {
                        method.invoke(object, null);
                    } catch (Exception ex) {
                        LoadBase.perfLogger.throwing("ServerMonitorThread", "run-invoke", ex);
                    }
                    // The interval is slept in full before the run flag is checked again, so this
                    // thread can outlive the run by up to one interval.
                    LoadBase.sleepThread(serverMonitorIntervalInSec);
                }
                try {
                    LoadBase.perfLogger.info("Cleaning up Monitoring resources");
                    // The cleanup method is invoked with a null target, so it runs only if it is
                    // static; failures are logged.
                    Method cleanupMethod = cl.getMethod(serverMonitorCleanupMethodName, null);
                    cleanupMethod.invoke(null, null);
                } catch (Exception ex) {
                    LoadBase.perfLogger.throwing("ServerMonitorThread", "run", ex);
                }

            } catch (Exception e) {
                LoadBase.perfLogger.throwing("ServerMonitorThread", "run", e);
                LoadBase.perfLogger.severe("Exception in ServerMonitorThread thread. Stopping the ServerMonitorThread thread");
            }
        }
    }

    /**
     * Enforces maxnumexecutions by checking the total execution count once a second and calling
     * stopAllThreads when it reaches the cap. With no cap (-1) it ends at once.
     */
    private static class LoadExecutionController extends Thread {

        /**
         * Static, so once it is cleared the check is over for the whole process.
         */
        private static boolean _keepCheckingTrans = true;
        private static final long _transCheckIntervalInSec = 1;

        LoadExecutionController() {
            start();
        }

        public void run() {
            while (_keepCheckingTrans && LoadBase.canRun()) {
                // CHECK FOR TOTAL NUMBER OF EXECUTION
                if (_maximumExecutions >= 0) {
                    // Example: with a cap of 1000, the run stops at the first check that sees at
                    // least 1000 executions, so the final total can exceed 1000 by what was
                    // counted within the last second.
                    if (LoadBase.getTotalExecution() >= _maximumExecutions) {
                        // Stop All threads.
                        _keepCheckingTrans = false;
                        LoadBase.stopAllThreads();
                    } else {
                        try {
                            Thread.sleep(_transCheckIntervalInSec * 1000);
                        } catch (Exception e) {
                            LoadBase.perfLogger.throwing("LoadExecutionController", "run", e);
                        }
                    }
                } else {
                    _keepCheckingTrans = false;
                }
            }
        }
    }

    /**
     * Keeps a self-refreshing HTML page of PNG charts in currentresultbasedir. The page is written
     * once, on the first complete pass. Later passes only overwrite the chart images under the
     * same names, so the page's own 60-second refresh shows newer charts.
     */
    private static class PlotThread extends Thread {

        /**
         * Settings for the page's load-profile table; they are read from the bundle in this
         * class's own static block.
         */
        private static boolean _doPlot = true;
        private static String _baseResDir = null;
        private static boolean _htmlWritten = false;
        private static String _currentHtmlFile = null;
        private static long _timeBetweenRefreshInSec = -1;
        private static String _absHtmlFile = null;
        private static Writer _currentResultWriter = null;
        private static long startThreadNumber = -1;
        private static int threadIncrementCount = -1;
        private static long maxNumberOfThreads = -1;
        private static int timeBetweenIncrementsInSecond = -1;
        private static double runTimeInMins = -1;
        private static long failureTolerance = -1;
        private static float _imageQuality = (float) 1;

        static {
            // INITIALIZE RGUIRED THINGS FOR PLOTTING
            try {
                // Each setting falls back to -1 when missing or unparsable, and the value actually
                // used is recorded in _propertyMap. This block runs when PlotThread is first used,
                // after the outer static block.
                startThreadNumber = Long.parseLong(_resource.getString("org.velronix.performance.initialthreadcount"));
            } catch (Exception e) {
                startThreadNumber = -1;
            }
            try {
                threadIncrementCount = Integer.parseInt(_resource.getString("org.velronix.performance.threadincrementcount"));
            } catch (Exception e) {
                threadIncrementCount = -1;
            }

            _propertyMap.put("org.velronix.performance.threadincrementcount", "" + threadIncrementCount);

            try {
                // Only a positive increment reads a maximum and an increment time; otherwise the
                // maximum equals the start count. A missing or unparsable maximum or increment
                // time lands in the catch below, which also sets the maximum to the start count.
                if (threadIncrementCount > 0) {
                    maxNumberOfThreads = Long.parseLong(_resource.getString("org.velronix.performance.maxthreadcount"));
                    timeBetweenIncrementsInSecond = Integer.parseInt(_resource.getString("org.velronix.performance.threadincrementtimeinsec"));
                    // Example: a start count of 50 with a maximum of 20 logs a notice and starts
                    // from 20.
                    if (startThreadNumber > maxNumberOfThreads) {
                        perfLogger.info("Maximum number of threads (" + maxNumberOfThreads + ") is less than the start number of threads. Setting starting number of threads to: " + maxNumberOfThreads);
                        startThreadNumber = maxNumberOfThreads;
                    }
                    // A negative increment time throws, which sends control to the catch and
                    // resets the maximum to the start count.
                    if (timeBetweenIncrementsInSecond < 0) {
                        throw new Exception("Thread increment time can not be negative. You provided increment time as: " + timeBetweenIncrementsInSecond);
                    }
                } else {
                    maxNumberOfThreads = startThreadNumber;
                }
                _propertyMap.put("org.velronix.performance.maxthreadcount", "" + maxNumberOfThreads);
                _propertyMap.put("org.velronix.performance.threadincrementtimeinsec", "" + timeBetweenIncrementsInSecond);

            } catch (Exception e) {
                maxNumberOfThreads = startThreadNumber;
            }
            _propertyMap.put("org.velronix.performance.initialthreadcount", "" + startThreadNumber);

            try {
                // A run time of -1 shows as Unlimited in the HTML profile.
                runTimeInMins = Double.parseDouble(_resource.getString("org.velronix.performance.runtimeinminute"));
            } catch (Exception e) {
                runTimeInMins = -1;
            }
            _propertyMap.put("org.velronix.performance.runtimeinminute", "" + runTimeInMins);

            try {
                failureTolerance = Long.parseLong(_resource.getString("org.velronix.performance.failuresallowed"));
            } catch (Exception e) {
                failureTolerance = -1;
            }
            _propertyMap.put("org.velronix.performance.failuresallowed", "" + failureTolerance);

            try {
                // Only an explicit false turns plotting off; any other value, or no key, keeps it
                // on.
                String plotGraph = _resource.getString("org.velronix.performance.plotcurrentdata");
                if ("true".equalsIgnoreCase(plotGraph)) {
                    _doPlot = true;
                } else if ("false".equalsIgnoreCase(plotGraph)) {
                    _doPlot = false;
                } else {
                    _doPlot = true;
                }
            } catch (Exception e) {
                _doPlot = true;
            }
            _propertyMap.put("org.velronix.performance.plotcurrentdata", "" + _doPlot);

            // The directory and page name are resolved only when plotting is on.
            if (_doPlot) {
                try {
                    // createParentDirs creates only the directories above the last path element.
                    // The base directory itself is created later, when run calls createFile for
                    // the page inside it.
                    _baseResDir = _resource.getString("org.velronix.performance.currentresultbasedir");
                    createParentDirs(_baseResDir);
                } catch (Exception e) {
                    // A missing key leaves an empty path, which the next step turns into the
                    // working directory.
                    _baseResDir = "";
                }
                try {
                    File pathFile = new File(_baseResDir);
                    // The absolute form gets one trailing separator, so image names can be
                    // appended directly, e.g. results becomes the absolute results path followed
                    // by threads.jpg.
                    _baseResDir = pathFile.getAbsolutePath() + File.separator;
                } catch (Exception e) {
                    if (!_baseResDir.endsWith(File.separator)) {
                        _baseResDir = _baseResDir + File.separator;
                    }
                }
                _propertyMap.put("org.velronix.performance.currentresultbasedir", "" + _baseResDir);
                try {
                    _currentHtmlFile = _resource.getString("org.velronix.performance.currentresultfilename");
                    // Any name not ending in .html or .htm is replaced by index.html.
                    if (!_currentHtmlFile.endsWith(".html") && !_currentHtmlFile.endsWith(".htm")) {
                        _currentHtmlFile = "index.html";
                    }

                } catch (Exception e) {
                    _currentHtmlFile = "index.html";
                }
                _absHtmlFile = _baseResDir + File.separator + _currentHtmlFile;
                _propertyMap.put("org.velronix.performance.currentresultfilename", "" + _absHtmlFile);
            }
            try {
                // Seconds between chart refreshes; 120 when missing.
                _timeBetweenRefreshInSec = Long.parseLong(_resource.getString("org.velronix.performance.refreshtimeinsec"));
            } catch (Exception e) {
                _timeBetweenRefreshInSec = 2 * 60;
            }
            _propertyMap.put("org.velronix.performance.refreshtimeinsec", "" + _timeBetweenRefreshInSec);
        }

        /**
         * Started on construction; getPlotThread builds a new instance on each call.
         */
        PlotThread() {
            start();
        }

        /**
         * Writes the page head: styles, a title with the start time, and a script whose start
         * function fills three boxes every second with the start time, the current clock and the
         * elapsed time. Any write failure is rethrown to plotInstantImages, which logs it.
         */
        private static void writeHtmlBeginTags(Writer writer) throws Exception {

            if (writer == null) {
                throw new Exception("Can not write will null file writer");
            }

            String beginHtmlTags = null;
            SimpleDateFormat sdf = null;
            SimpleDateFormat sdf1 = null;
            try {
                // sdf gives the text shown as the start time; sdf1 gives a month-name form that
                // the browser's Date constructor reads to compute elapsed time.
                sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                sdf1 = new SimpleDateFormat("MMMMM d, yyyy HH:mm:ss");
                String dString = sdf.format(date);
                // The meta refresh reloads the page every 60 seconds, picking up chart images
                // rewritten by later passes.
                beginHtmlTags = "<html> \n <meta http-equiv=\"refresh\" content=\"60\"> \n <head> \n";
                beginHtmlTags += "<style type=\"text/css\"> \n";
                beginHtmlTags += "body {background-color:#FFFFCC;} \n";
                beginHtmlTags += "H4{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n} \n";
                beginHtmlTags += "H5{ \n text-align:left; \n font-variant:small-caps; \n font-family:arial; \n font-weight:bold; \n color:#000066; \n} \n";
                beginHtmlTags += "font.time{ \n text-align:left; \n font-variant:small-caps; \n font-family:arial; \n font-weight:bold; \n color:#000066; \n font-size : 14px; \n} \n";
                beginHtmlTags += "TABLE{ \n background-color:#E6E6FA; \n} \n";
                beginHtmlTags += "TABLE.summary{ \n background-color:#CBCAB6; \n} \n";
                beginHtmlTags += "TABLE.title{ \n background-color:rgb(0,0,102); \n align:center; \n width:85%; \n} \n";
                beginHtmlTags += "th.title{ \n background-color:rgb(0,0,102); \n text-align:center; \n align:center; \n vertical-align:middle; \n} \n";
                beginHtmlTags += "h1 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#996633; \n ";
                beginHtmlTags += "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n font-style: oblique; \n } \n";
                beginHtmlTags += "h1.title { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:rgb(255,255,255); \n ";
                beginHtmlTags += "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n font-style: oblique; \n } \n";
                beginHtmlTags += "p{ \n text-align:center; \n font-style: oblique; \n font-weight:bold; \nfont-size : 18px; \n color:#990033; \n } \n";
                beginHtmlTags += "caption{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n font-style:oblique; \n font-size:14px; \n} \n";
                beginHtmlTags += "</style> \n";
                beginHtmlTags += "<title> Results of performance test started at " + dString + " </title>";
                beginHtmlTags += " </head> \n";
                beginHtmlTags += "<script type=\"text/javascript\">";
                beginHtmlTags += "var timer = null \n";
                beginHtmlTags += "function stop() \n { \n clearTimeout(timer) \n } \n";
                beginHtmlTags += "function start() \n { \n";
                beginHtmlTags += "var weekday=new Array(\"Sun\",\"Mon\",\"Tue\",\"Wed\",\"Thu\",\"Fri\",\"Sat\") \n";
                beginHtmlTags += "var monthname=new Array(\"Jan\",\"Feb\",\"Mar\",\"Apr\",\"May\",\"Jun\",\"Jul\",\"Aug\",\"Sep\",\"Oct\",\"Nov\",\"Dec\") \n";
                beginHtmlTags += "var time = new Date() \n";
                beginHtmlTags += "var hours = time.getHours() \n";
                beginHtmlTags += "var day = weekday[time.getDay()] \n";
                beginHtmlTags += "var date = time.getDate() \n";
                beginHtmlTags += "var month = monthname[time.getMonth()] \n";
                beginHtmlTags += "var minutes = time.getMinutes() \n";
                beginHtmlTags += "var year = time.getFullYear() \n";
                beginHtmlTags += "minutes=((minutes < 10) ? \"0\" : \"\") + minutes \n";
                beginHtmlTags += "var seconds = time.getSeconds() \n";
                beginHtmlTags += "seconds=((seconds < 10) ? \"0\" : \"\") + seconds \n";
                beginHtmlTags += "var clock = day + \", \" + date + \" \" + month + \" \" + year + \" \"+ hours + \":\" + minutes + \":\" + seconds \n";
                // forms[0], forms[1] and forms[2] are the start, current and elapsed boxes, in the
                // order the table below declares them, so reordering those cells changes which box
                // receives which value.
                beginHtmlTags += "document.forms[1].display.value = clock \n";
                beginHtmlTags += "document.forms[0].display.value = \"" + dString + "\"  \n";
                beginHtmlTags += "timer = setTimeout(\"start()\",1000) \n";
                beginHtmlTags += "var olddate = new Date(\"" + sdf1.format(date) + "\") \n ";
                beginHtmlTags += "var t1 = olddate.getTime() \n";
                beginHtmlTags += "var t2 = time.getTime() \n";
                // Elapsed time is split from the millisecond difference into hours, minutes and
                // seconds, with minutes and seconds padded to two digits, e.g. 3,723,000 ms shows
                // as 1:02:03.
                beginHtmlTags += "var divisorhours = (t2-t1)%(1000*60*60*24); \n";
                beginHtmlTags += "var ehours = Math.floor(divisorhours / (1000 * 60 * 60)); \n";
                beginHtmlTags += "var divisorminutes = divisorhours % (1000 * 60 * 60); \n";
                beginHtmlTags += "var eminutes = Math.floor(divisorminutes / (1000 * 60)); \n";
                beginHtmlTags += "eminutes=((eminutes < 10) ? \"0\" : \"\") + eminutes \n";
                beginHtmlTags += "var divisorseconds = divisorminutes % (1000 * 60); \n";
                beginHtmlTags += "var eseconds = Math.round(divisorseconds / 1000); \n";
                beginHtmlTags += "eseconds=((eseconds < 10) ? \"0\" : \"\") + eseconds \n";
                beginHtmlTags += "document.forms[2].display.value = ehours + \":\" + eminutes + \":\" + eseconds \n } \n ";
                beginHtmlTags += "</script> \n";
                // onload starts the one-second timer and onunload clears it.
                beginHtmlTags += "<body onload=\"start()\" onunload=\"stop()\"> \n";
                beginHtmlTags += " <a name=\"top\"> <table class=\"title\" cellpadding=\"2\" cellspacing=\"2\" border=\"0\" align=\"center\"> \n <tbody> \n <tr> \n <th class=\"title\"> \n";
                beginHtmlTags += "<br> \n <h1 class=\"title\">CURRENT RESULTS OF THE PERFORMANCE TEST BEING RUN </h1> \n <br> \n";
                beginHtmlTags += "</th> \n </tbody> \n </table> </a> \n";
                beginHtmlTags += "<table border=\"0\" align=\"center\" width=\"85%\"> \n ";
                beginHtmlTags += "<tr> \n <td> <center> <form> <font class=\"time\"> Start Time </font> <input name=\"display\"  size=\"21\"> </form> </center>  </td> \n ";
                beginHtmlTags += "<td> <center> <form> <font class=\"time\"> Current Time </font> <input name=\"display\"  size=\"21\"> </form> </center> </td> \n";
                beginHtmlTags += "<td> <center> <form> <font class=\"time\"> Time Elapsed </font> <input name=\"display\"  size=\"10\"> </form> </center> </td> \n ";
                beginHtmlTags += "</tr> \n </table> \n <hr> \n <br> \n";

                writer.write(beginHtmlTags);
                writer.flush();
            } catch (Exception e) {
                throw e;
            }

        }

        /**
         * Closes the body and html elements; plotInstantImages calls it once, after the last chart
         * cell.
         */
        private static void writeHtmlEndTags(Writer writer) throws Exception {
            if (writer == null) {
                throw new Exception("Can not write will null file writer");
            }
            try {
                String endTags = "</body> \n </html> \n";
                writer.write(endTags);
                writer.flush();
            } catch (Exception e) {
                throw e;
            }

        }

        /**
         * Regenerates every chart image from the data file. On the first pass it also writes the
         * whole HTML page around the images and then closes the writer, so later passes touch only
         * the images. An exception is logged and ends the pass early, leaving images not yet
         * reached as they were.
         */
        private static void plotInstantImages(File dataFile) {
            try {
                // Headless mode lets the chart images be drawn without a display.
                System.setProperty("java.awt.headless", "true");
                perfLogger.info("UPDATING ALL THE RESULT GRAPHS");
                // The data file is read again on every pass, so graphs include rows written since
                // the last refresh. A pass that cannot read it writes nothing.
                FilePlotData fp = new FilePlotData(dataFile);

                // The profile table lists the configured thread ramp, run time, failure limit,
                // links to each functionality section, think times and the test class.
                if (!_htmlWritten) {
                    // WRITE THE LOAD PROFILE IF NOT WRITTEN YET.
                    writeHtmlBeginTags(_currentResultWriter);

                    _currentResultWriter.write("<H4> <a name=\"profile\"> LOAD PROFILE </a> </H4> \n");
                    _currentResultWriter.write("<table border=\"1\" width=\"85%\" align=\"center\"> \n ");
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Starting number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + startThreadNumber + " </center> </H5> </td> \n </tr> \n");
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Maximum number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + maxNumberOfThreads + " </center> </H5> </td> \n </tr> \n");
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Increment in number of threads </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + threadIncrementCount + " </center> </H5> </td> \n </tr> \n");
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Time between increment in number of thread </H5> </td> \n");
                    // Negative values, which are the defaults for missing settings, print as Not
                    // required or Unlimited.
                    if (timeBetweenIncrementsInSecond < 0) {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Not required </center> </H5> </td> \n </tr> \n");
                    } else {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + timeBetweenIncrementsInSecond + " seconds </center> </H5> </td> \n </tr> \n");
                    }
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Total duration for test run </H5> </td> \n");
                    if (runTimeInMins < 0) {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Unlimited </center> </H5> </td> \n </tr> \n");
                    } else {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + runTimeInMins + " minutes </center> </H5> </td> \n </tr> \n");
                    }
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Maximum number of failures allowed </H5> </td> \n");
                    if (failureTolerance < 0) {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> Unlimited </center> </H5> </td> \n </tr> \n");
                    } else {
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + failureTolerance + " </center> </H5> </td> \n </tr> \n");
                    }

                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Summary of test </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> <a href=\"#summary\">Overall summary</a> </center> </H5> </td> \n </tr> \n");
                    // Each functionality link targets the anchor functionalityN written further
                    // down, N being the 1-based loop position rather than the subtransaction
                    // number.
                    for (int i = 0; i < numberOfFunctionalities; i++) {
                        _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Functionality being tested </H5> </td> \n");
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> <a href=\"#functionality" + (i + 1) + "\">" + functionalityDescs[i] + " </a> </center> </H5> </td> \n </tr> \n");
                        _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Think time for functionality " + functionalityDescs[i].toLowerCase() + " </H5> </td> \n");
                        _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + thinkTimesInSec[i] + " seconds </center> </H5> </td> \n </tr> \n");
                    }
                    _currentResultWriter.write("<tr> \n <td width=\"60%\" > <H5> Test class </H5> </td> \n");
                    _currentResultWriter.write("<td width=\"40%\" > <H5> <center> " + implementingClassName.toLowerCase() + " </center> </H5> </td> \n </tr> \n");
                    _currentResultWriter.write("</table> \n");
                    _currentResultWriter.write(" <hr> <br> <H4> <a name=\"summary\"> OVERALL SUMMARY </a> </H4>");
                    _currentResultWriter.write("<H5> <center> <a href=\"#top\">Back to top</a> </center> </H5>  <br> \n");
                    _currentResultWriter.write("<table border=\"1\" align=\"center\"> \n <tr> \n");
                    _currentResultWriter.flush();
                }
                String yTitle = "Number of active threads";
                String chartTitle = yTitle + " Vs. Execution time";
                // Write a image and add
                String baseFileName = "threads.jpg";
                String fileName = _baseResDir + baseFileName;
                int cnt = 2;
                BufferedImage image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
                // Each pass replaces the previous image under the same name, which the page keeps
                // pointing to.
                OutputStream ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                // Page cells are written only on the first pass; the images themselves are
                // refreshed on every pass.
                if (!_htmlWritten) {
                    _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }
                cnt++;

                yTitle = "Overall transactions per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "transvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (!_htmlWritten) {
                    _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                    // Two charts per table row: a new row starts after every second image.
                    _currentResultWriter.write("</tr> \n <tr> \n");
                    _currentResultWriter.flush();
                }
                cnt++;


                yTitle = "Hits/Executions Per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "hitsvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (!_htmlWritten) {
                    _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }
                cnt++;

                yTitle = "Average transaction time";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "transtimevsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle + " (Milliseconds)", new String[]{yTitle});
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (!_htmlWritten) {
                    _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.flush();
                }
                cnt++;

                yTitle = "Overall Errors per minute";
                chartTitle = yTitle + " Vs. Execution time";
                baseFileName = "errorvsexec.jpg";
                fileName = _baseResDir + baseFileName;
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
                ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (!_htmlWritten) {
                    _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                    _currentResultWriter.write("</tr> \n </table> \n <br> <br> <hr> <br>");
                    _currentResultWriter.flush();
                }
                cnt++;
                // Per-functionality section of four charts: success time, successes per minute,
                // failure time and failures per minute, matching the SAT, SPM, FAT and FPM
                // columns.
                for (int i = 0; i < numberOfFunctionalities; i++) {
                    if (!_htmlWritten) {
                        _currentResultWriter.write("<H4> <a name=\"functionality" + (i + 1) + "\"> SUMMARY FOR FUNCTIONALITY: " + "<font color=\"blue\">" + functionalityDescs[i] + "</font>" + " </a> </H4> <br> \n");
                        _currentResultWriter.write("<H5> <center> <a href=\"#top\">Back to top</a>  &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;<a href=\"#summary\">Overall summary</a> </center> </H5>");
                        _currentResultWriter.write("<table border=\"1\" align=\"center\"> \n <tr> \n");
                        _currentResultWriter.flush();
                    }
                    yTitle = "Average time for Successful executions";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    // Image names use the 1-based loop position, e.g. succtranstime1.jpg for the
                    // first functionality.
                    baseFileName = "succtranstime" + (i + 1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Success time (ms)", new String[]{yTitle});
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();
                    if (!_htmlWritten) {
                        _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.flush();
                    }
                    cnt++;
                    yTitle = "Number of Successful executions per minute";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "succexecpermin" + (i + 1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Successful executions per minute", new String[]{yTitle});
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();
                    if (!_htmlWritten) {
                        _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.write("</tr> \n <tr> \n");
                        _currentResultWriter.flush();
                    }
                    cnt++;
                    yTitle = "Average time for Failed executions";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "failtranstime" + (i + 1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Failure time (ms)", new String[]{yTitle});
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();
                    if (!_htmlWritten) {
                        _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.flush();
                    }
                    cnt++;
                    yTitle = "Number of Failed executions per minute";
                    chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                    baseFileName = "failtransvsexec" + (i + 1) + ".jpg";
                    fileName = _baseResDir + baseFileName;
                    image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Failed executions per minute", new String[]{yTitle});
                    ost = new BufferedOutputStream(new FileOutputStream(new File(fileName), false));
                    ChartUtilities.writeBufferedImageAsPNG(ost, image);
                    ost.close();
                    if (!_htmlWritten) {
                        _currentResultWriter.write("<td> <img src=\"" + baseFileName + "\"  width=\"450\" height=\"300\"> </td> \n");
                        _currentResultWriter.write("</tr> \n </table> \n <br> <br> <hr> <br>");
                        _currentResultWriter.flush();
                    }
                    cnt++;

                }

                // The writer is closed after the first full page; the _htmlWritten checks above
                // keep later passes from writing to it.
                if (!_htmlWritten) {
                    writeHtmlEndTags(_currentResultWriter);
                    _currentResultWriter.close();
                }
                _htmlWritten = true;
            } catch (Exception e) {
                perfLogger.throwing("LoadSummaryThread", "plotInstantGraph", e);
                perfLogger.severe("Exception in creating a plot of the performance data captured");
            }
        }

        /**
         * Opens the page writer, then redraws the charts every refresh interval while the run flag
         * or the controller flag is up, but only after LoadSummaryThread has started. An exception
         * inside the loop is logged and the loop resumes.
         */
        public void run() {
            try {
                perfLogger.info("Plot current data?: " + _doPlot);
                if (_doPlot) {
                    perfLogger.info("Result Html File: " + _absHtmlFile);
                    // FileWriter truncates any existing page; createFile makes the base directory
                    // first.
                    File tmpFile = createFile(_absHtmlFile);
                    _currentResultWriter = new FileWriter(tmpFile);
                    while (true) {
                        try {
                            while (canRun() || LoadThreadController.isControllerThreadRunning()) {
                                // plot graphs
                                if (LoadSummaryThread.hasLoadSummaryThreadRun()) {
                                    plotInstantImages(_outputFile);
                                }
                                // The loop condition is tested again only after a full sleep, so
                                // the last refresh can come up to one interval after the run
                                // stops.
                                Thread.sleep(_timeBetweenRefreshInSec * 1000);
                            }
                            break;
                        } catch (Exception e) {
                            perfLogger.throwing("LoadBase", "UnExpected", e);
                        }
                    }
                }
            } catch (Exception e) {
                perfLogger.throwing("LoadBase", "UnExpected1", e);
            }
        }
    }

    /**
     * Samples the shared totals every snapshot interval and appends one tab-separated row of rates
     * and averages to the data file. When the flags drop it writes a last row for the partial
     * interval, waits for the worker group to empty, logs and prints the totals, draws the PDF and
     * runs post-processing.
     */
    private static class LoadSummaryThread extends Thread {

        /**
         * Copies of the shared totals as of the previous row; each new row uses the difference
         * between the current totals and these.
         */
        private static double[] _successHistoryTimers = null;
        private static long[] _successHistoryCounters = null;
        private static long[] _failureHistoryCounters = null;
        private static double[] _failureHistoryTimers = null;
        /**
         * Current copies of the shared totals, taken at the start of each row.
         */
        private static double[] currSuccessTimers = null;
        private static double[] currFailureTimers = null;
        private static long[] currSuccessCounters = null;
        private static long[] currFailureCounters = null;
        /**
         * Previous scalar totals, used the same way as the history arrays.
         */
        private static long _prevTotExecCount = 0;
        private static long _prevTotFailCount = 0;
        private static int _numFunctionalities = 0;
        private static long _prevNumberOfTransactions = 0;
        /**
         * Interval in whole minutes and in milliseconds. Rates divide by the minute value, e.g.
         * 300 transactions over a 2-minute interval give 150 per minute.
         */
        private static long _avgTimeIntervalInMin = 0;
        private static long _avgTimeIntervalInMillis = 0;
        /**
         * Timer reset at the start of each snapshot so the time the snapshot took can be taken off
         * the following sleep.
         */
        private static PerformanceManager _summaryPerfManager = null;
        /**
         * Length of one check round; rows come every interval divided by this, e.g. 120,000 /
         * 5,000 = 24 rounds.
         */
        private static final long _checkIntervalMillis = 5000;
        private static long _currentSummaryTimeInMin = 0;
        private static double _transHistoryTime = 0;
        /**
         * Glossary lines start with ## and the column header with #.
         */
        private static String _glossary = null;
        private static String _description = null;
        /**
         * _hasRun lets PlotThread wait for the first row; _canProgKeepRunning turns false after
         * the final summary and is what isSummaryThreadRunning reports.
         */
        private static boolean _hasRun = false;
        private static boolean _canProgKeepRunning = true;

        static {
            // Runs when this class is first used, which may be through hasLoadSummaryThreadRun or
            // isSummaryThreadRunning as well as the constructor. It sizes the history arrays,
            // builds the header and truncates the data file.
            _numFunctionalities = getNumberOfFunctionalities();
            // Add Initial Numbers and use this global value for figuring out average
            _successHistoryTimers = new double[_numFunctionalities];
            _failureHistoryTimers = new double[_numFunctionalities];
            _failureHistoryCounters = new long[_numFunctionalities];
            _successHistoryCounters = new long[_numFunctionalities];

            currSuccessTimers = new double[_numFunctionalities];
            currFailureTimers = new double[_numFunctionalities];
            currSuccessCounters = new long[_numFunctionalities];
            currFailureCounters = new long[_numFunctionalities];

            // Initialize all arrays;
            for (int i = 0; i < _numFunctionalities; i++) {
                _successHistoryTimers[i] = 0;
                _failureHistoryTimers[i] = 0;
                _failureHistoryCounters[i] = 0;
                _successHistoryCounters[i] = 0;
                currSuccessTimers[i] = 0;
                currFailureTimers[i] = 0;
                currSuccessCounters[i] = 0;
                currFailureCounters[i] = 0;
            }

            // The interval is copied once here, so every row and every rate divisor in the run
            // uses the same interval.
            _avgTimeIntervalInMin = getIntervalBetweenSnapShots();
            _avgTimeIntervalInMillis = _avgTimeIntervalInMin * 60 * 1000;
            _summaryPerfManager = new PerformanceManager();

            //ADD GLOSARRY AND DESCRIPTION TO THE .DAT FILE
            _glossary = "##################GLOSSARY################## \n";
            _glossary += "##TIME: Execution time in minute" + "\n";
            _glossary += "##THRD: Numbers of Running threads" + " \n";
            _glossary += "##TPM: Overall transactions per minute" + " \n";
            _glossary += "##HPM: Hits/Executions Per minute" + " \n";
            _glossary += "##ATT: Average transaction time" + " \n";
            _glossary += "##EPM: Overall Errors per minute" + " \n";

            // Column header; its order must match the order in which run appends values, because
            // the plotting methods pick columns by position.
            _description = "#TIME\t" + "THRD\t" + "TPM\t" + "HPM\t" + "ATT\t" + "EPM\t";

            // Four columns per functionality, numbered by 1-based position, e.g. two
            // functionalities add SAT1 SPM1 FAT1 FPM1 SAT2 SPM2 FAT2 FPM2.
            for (int i = 0; i < _numFunctionalities; i++) {
                _glossary += ("##SAT" + (i + 1) + ": Average time for Successful executions for " + functionalityDescs[i] + " \n");
                _glossary += ("##SPM" + (i + 1) + ": Number of Successful executions per minute for " + functionalityDescs[i] + " \n");
                _glossary += ("##FAT" + (i + 1) + ": Average time for Failed executions for " + functionalityDescs[i] + " \n");
                _glossary += ("##FPM" + (i + 1) + ": Number of Failed executions per minute for " + functionalityDescs[i] + " \n");

                _description += ("SAT" + (i + 1) + "\t");
                _description += ("SPM" + (i + 1) + "\t");
                _description += ("FAT" + (i + 1) + "\t");
                _description += ("FPM" + (i + 1) + "\t");
            }

            _glossary += "############################################ \n";
            _glossary += "############################################ \n";
            _description += "\n";
            try {
                // FileWriter without append, so rows from an earlier run in the same file are
                // replaced. If opening fails, each later row write fails and is caught and logged.
                _writer = new FileWriter(_outputFile);
                _writer.write(_glossary);
                _writer.write(_description);
                _writer.flush();
            } catch (Exception e) {
                perfLogger.throwing("NamsThreadSummaryThread", "Run-Thread Static", e);
                perfLogger.severe("Exception in adding Glossary and Description");
            }
        }

        /**
         * Started by its constructor; getSummaryThread keeps a single instance.
         */
        LoadSummaryThread() {
            start();
        }

        private static boolean hasLoadSummaryThreadRun() {
            return _hasRun;
        }

        private static boolean canSummaryThreadRun() {
            return _canProgKeepRunning;
        }

        /**
         * Loops in 5-second rounds. Every numberOfTimeBeforeSnap rounds it takes a snapshot and
         * writes a row; other rounds only sleep. The loop ends when neither the run flag nor the
         * controller flag is set.
         */
        public void run() {
            _hasRun = true;
            long timeCounter = 0;
            // Example: a 2-minute interval gives 120,000 / 5,000 = 24, so rows are written at
            // rounds 0, 24, 48 and so on.
            long numberOfTimeBeforeSnap = (_avgTimeIntervalInMillis) / _checkIntervalMillis;
            long snapShotCounter = 0;
            boolean justTookSnapShot = false;

            while (true) {
                String results = null;
                long sleepTime = _checkIntervalMillis;
                // Round 0 also produces a row, covering activity since start, with time 0.
                if (timeCounter % numberOfTimeBeforeSnap == 0) {
                    _summaryPerfManager.resetTime();
                    // Copies the live arrays into the current arrays; workers keep updating the
                    // live arrays while this runs.
                    System.arraycopy(getSuccessTimers(), 0, currSuccessTimers, 0, _numFunctionalities);
                    System.arraycopy(getSuccessCounters(), 0, currSuccessCounters, 0, _numFunctionalities);
                    System.arraycopy(getFailureTimers(), 0, currFailureTimers, 0, _numFunctionalities);
                    System.arraycopy(getFailureCounters(), 0, currFailureCounters, 0, _numFunctionalities);
                    // THRD is the size of the running-name list, not the group's active count.
                    long currNumOfThreads = getCurrentNumberOfRunningThreads();
                    long currErrorCnts = getFailCasesCount();
                    long currNumOfTransactions = getNumberOfTotalTransactions();
                    long currTotalExecs = getTotalExecution();
                    double currentTransTime = getTransactionTime();
                    // Transaction time and count are differenced against the previous row, and the
                    // average is time over count, e.g. 45,000 ms over 30 transactions gives 1,500
                    // ms.
                    double transTime = currentTransTime - _transHistoryTime;
                    long transDifference = currNumOfTransactions - _prevNumberOfTransactions;
                    double transPerMin = -1;
                    double avgTransTime = -1;
                    // With no new transactions, both the rate and the average are written as 0
                    // rather than dividing by zero.
                    if (transDifference == 0) {
                        transPerMin = 0;
                        avgTransTime = 0;
                    } else {
                        transPerMin = ((double) (currNumOfTransactions - _prevNumberOfTransactions) / _avgTimeIntervalInMin);
                        avgTransTime = transTime / transDifference;
                    }

                    // Published for getCurrentTransactionRatePerMin.
                    _overallTransPerMin = transPerMin;

                    // Executions and errors per minute use the same interval divisor, e.g. 240 new
                    // executions in 2 minutes give 120.
                    double totalExecPerMin = (double) (currTotalExecs - _prevTotExecCount) / _avgTimeIntervalInMin;
                    double totalErrPerMin = (double) (currErrorCnts - _prevTotFailCount) / _avgTimeIntervalInMin;
                    // differences since the last snapshot
                    double[] diffSuccessTimers = diffArrays(_successHistoryTimers, currSuccessTimers);
                    double[] diffFailureTimers = diffArrays(_failureHistoryTimers, currFailureTimers);
                    long[] diffSuccessCounters = diffArrays(_successHistoryCounters, currSuccessCounters);
                    long[] diffFailureCounters = diffArrays(_failureHistoryCounters, currFailureCounters);

                    // The TIME column is the snapshot index times the interval, giving 0, 2, 4 and
                    // so on for a 2-minute interval, rather than a clock reading.
                    _currentSummaryTimeInMin = snapShotCounter * _avgTimeIntervalInMin;
                    results = PerformanceManager.truncateNumber(_currentSummaryTimeInMin) + "\t" + currNumOfThreads + "\t" + PerformanceManager.truncateNumber(transPerMin) + "\t" + PerformanceManager.truncateNumber(totalExecPerMin) + "\t" + PerformanceManager.truncateNumber(avgTransTime) + "\t" + PerformanceManager.truncateNumber(totalErrPerMin) + "\t";

                    for (int i = 0; i < diffSuccessTimers.length; i++) {
                        // A functionality with no successes, or zero summed time, gets 0.0 instead
                        // of a division; failures below follow the same rule.
                        if (diffSuccessCounters[i] == 0 || diffSuccessTimers[i] == 0) {
                            results += ("0.0" + "\t");
                        } else {
                            double avgSuccTime = diffSuccessTimers[i] / diffSuccessCounters[i];
                            results += (PerformanceManager.truncateNumber(avgSuccTime) + "\t");
                        }

                        // Per-functionality rates divide the new count by the interval in minutes,
                        // e.g. 30 successes in 2 minutes give 15.
                        double succPerMin = (double) diffSuccessCounters[i] / _avgTimeIntervalInMin;
                        results += (PerformanceManager.truncateNumber(succPerMin) + "\t");
                        if (diffFailureCounters[i] == 0 || diffFailureTimers[i] == 0) {
                            results += ("0.0" + "\t");
                        } else {
                            double avgFailTime = diffFailureTimers[i] / diffFailureCounters[i];
                            results += (PerformanceManager.truncateNumber(avgFailTime) + "\t");
                        }

                        double failPerMin = (double) diffFailureCounters[i] / _avgTimeIntervalInMin;
                        results += (PerformanceManager.truncateNumber(failPerMin) + "\t");
                    }

                    results += "\n";
                    try {
                        _writer.write(results);
                        _writer.flush();
                    } catch (Exception e) {
                        perfLogger.throwing("LoadSummaryThread", "Run-Thread Write", e);
                        perfLogger.severe("Exception in writing to file");
                    }
                    // Assign all the previous values
                    _prevNumberOfTransactions = currNumOfTransactions;
                    _prevTotFailCount = currErrorCnts;
                    _prevTotExecCount = currTotalExecs;
                    _transHistoryTime = currentTransTime;
                    // The current copies become the history, so the next row measures only the
                    // next interval.
                    System.arraycopy(currSuccessTimers, 0, _successHistoryTimers, 0, _numFunctionalities);
                    System.arraycopy(currFailureTimers, 0, _failureHistoryTimers, 0, _numFunctionalities);
                    System.arraycopy(currSuccessCounters, 0, _successHistoryCounters, 0, _numFunctionalities);
                    System.arraycopy(currFailureCounters, 0, _failureHistoryCounters, 0, _numFunctionalities);
                    // snapShotCounter counts rows written in the loop and drives the TIME column.
                    snapShotCounter++;
                    long extraTime = _summaryPerfManager.getTimeInMillis();
                    // Takes the snapshot's own duration off the 5-second round; if it took 5
                    // seconds or more, sleepTime is zero or less and the sleep is skipped.
                    sleepTime = _checkIntervalMillis - extraTime;
                    justTookSnapShot = true;
                    // A snapshot round advances timeCounter here; other rounds advance it after
                    // sleeping, so each round counts once.
                    timeCounter++;
                } else {
                    justTookSnapShot = false;
                }

                // The loop keeps going while either flag is up, so rows continue until the
                // controller has stopped as well.
                if (canRun() || LoadThreadController.isControllerThreadRunning()) {
                    try {
                        if (sleepTime > 0) {
                            Thread.sleep(sleepTime);
                        }
                        if (!justTookSnapShot) {
                            timeCounter++;
                        }
                    } catch (Exception e) {
                        perfLogger.throwing("LoadSummaryThread", "Run-Thread Sleep", e);
                        perfLogger.severe("This should have never happened. Exception in Sleeping thread");
                        timeCounter++;
                    }
                } else {
                    // Leaving here leads to the partial-interval row and the final wait.
                    break;
                }

            }

            // COMPUTE THE SUMMARY FOR THE ROUNDS SINCE THE LAST SNAPSHOT
            long numberOfRounds = timeCounter % numberOfTimeBeforeSnap;
            // Rounds since the last row, in minutes, e.g. 6 rounds give 6 × 5,000 / 60,000 = 0.5
            // minutes; this replaces the full interval as divisor in the last row.
            double unreportedTimeInMin = ((_checkIntervalMillis * numberOfRounds) / (1000.0 * 60));
            // If the loop ended exactly on a row boundary, nothing is left to report and no extra
            // row is written.
            if (numberOfRounds > 0) {
                String results = null;
                System.arraycopy(getSuccessTimers(), 0, currSuccessTimers, 0, _numFunctionalities);
                System.arraycopy(getSuccessCounters(), 0, currSuccessCounters, 0, _numFunctionalities);
                System.arraycopy(getFailureTimers(), 0, currFailureTimers, 0, _numFunctionalities);
                System.arraycopy(getFailureCounters(), 0, currFailureCounters, 0, _numFunctionalities);
                long currNumOfThreads = getCurrentNumberOfRunningThreads();
                long currErrorCnts = getFailCasesCount();
                long currNumOfTransactions = getNumberOfTotalTransactions();
                long currTotalExecs = getTotalExecution();
                double currentTransTime = getTransactionTime();
                double transTime = currentTransTime - _transHistoryTime;
                long transDifference = currNumOfTransactions - _prevNumberOfTransactions;
                double transPerMin = -1;
                double avgTransTime = -1;
                if (transDifference == 0) {
                    transPerMin = 0;
                    avgTransTime = 0;
                } else {
                    // Same formulas as in the loop, but divided by the partial minutes, e.g. 45
                    // transactions in 0.5 minutes give 90 per minute.
                    transPerMin = (currNumOfTransactions - _prevNumberOfTransactions) / unreportedTimeInMin;
                    avgTransTime = transTime / transDifference;
                }
                double totalExecPerMin = (currTotalExecs - _prevTotExecCount) / unreportedTimeInMin;
                double totalErrPerMin = (currErrorCnts - _prevTotFailCount) / unreportedTimeInMin;
                // differences since the last snapshot
                double[] diffSuccessTimers = diffArrays(_successHistoryTimers, currSuccessTimers);
                double[] diffFailureTimers = diffArrays(_failureHistoryTimers, currFailureTimers);
                long[] diffSuccessCounters = diffArrays(_successHistoryCounters, currSuccessCounters);
                long[] diffFailureCounters = diffArrays(_failureHistoryCounters, currFailureCounters);

                // Time of the last full row plus the partial minutes, truncated to a whole number
                // by the cast, e.g. (2 − 1) × 2 + 0.5 = 2.5 becomes 2.
                _currentSummaryTimeInMin = (long) (((snapShotCounter - 1) * _avgTimeIntervalInMin) + unreportedTimeInMin);
                results = PerformanceManager.truncateNumber(_currentSummaryTimeInMin) + "\t" + currNumOfThreads + "\t" + PerformanceManager.truncateNumber(transPerMin) + "\t" + PerformanceManager.truncateNumber(totalExecPerMin) + "\t" + PerformanceManager.truncateNumber(avgTransTime) + "\t" + PerformanceManager.truncateNumber(totalErrPerMin) + "\t";

                for (int i = 0; i < diffSuccessTimers.length; i++) {

                    if (diffSuccessCounters[i] == 0 || diffSuccessTimers[i] == 0) {
                        results += ("0.0" + "\t");
                    } else {
                        double avgSuccTime = diffSuccessTimers[i] / diffSuccessCounters[i];
                        results += (PerformanceManager.truncateNumber(avgSuccTime) + "\t");
                    }
                    double succPerMin = diffSuccessCounters[i] / unreportedTimeInMin;
                    results += (PerformanceManager.truncateNumber(succPerMin) + "\t");

                    if (diffFailureCounters[i] == 0 || diffFailureTimers[i] == 0) {
                        results += ("0.0" + "\t");
                    } else {
                        double avgFailTime = diffFailureTimers[i] / diffFailureCounters[i];
                        results += (PerformanceManager.truncateNumber(avgFailTime) + "\t");
                    }
                    double failPerMin = diffFailureCounters[i] / unreportedTimeInMin;
                    results += (PerformanceManager.truncateNumber(failPerMin) + "\t");
                }

                results += "\n";
                try {
                    _writer.write(results);
                    _writer.flush();
                } catch (Exception e) {
                    perfLogger.throwing("LoadSummaryThread", "Run-Thread Write", e);
                    perfLogger.severe("Exception in writing to file");
                }
            }

            // IF FORCE QUIT -> GIVE A CERTAIN AMOUNT OF TIME TO SEE IF ALL THREADS HAVE STOPPED
            // AFTER THAT AMOUNT OF TIME QUIT

            long numberOfRunningThreads = _threadGroup.activeCount();
            // With force quit the wait is bounded by _timeToWaitInSecBeforeKill; otherwise the
            // loop waits as long as any thread of the group is active.
            long waitTime = -1;
            if (_forceQuit) {
                waitTime = _timeToWaitInSecBeforeKill * 1000;
            }
            long currTime = System.currentTimeMillis();
            // Polls the worker group once a second; activeCount is an estimate, and the loop ends
            // once it reports zero.
            while (numberOfRunningThreads > 0) {
                try {
                    Thread.sleep(1000);
                    if (_forceQuit) {
                        // When the bounded wait expires, the summary, PDF and post-processing run
                        // here, and System.exit ends the process even if workers are still active.
                        if ((System.currentTimeMillis() - currTime) >= waitTime) {
                            long finalTimeInMillis = System.currentTimeMillis();
                            perfLogger.info("***********************************************************");
                            perfLogger.info("SUMMARY:");
                            perfLogger.info("***********************************************************");
                            perfLogger.info("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
                            perfLogger.info("TOTAL EXECUTIONS: " + getTotalExecution());
                            perfLogger.info("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
                            perfLogger.info("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
                            /* PRITING FOR NON-LOGGERS */
                            System.out.println("***********************************************************");
                            System.out.println("SUMMARY:");
                            System.out.println("***********************************************************");
                            System.out.println("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
                            System.out.println("TOTAL EXECUTIONS: " + getTotalExecution());
                            System.out.println("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
                            System.out.println("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
                            /* PRINTING FOR NON-LOGGERS COMPLETE */
                            double finalExecTime = (finalTimeInMillis - _startTime) / 60000.0;
                            perfLogger.info("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
                            perfLogger.info("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
                            perfLogger.info("***********************************************************");

                            /* PRITING FOR NON-LOGGERS */
                            System.out.println("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
                            System.out.println("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
                            System.out.println("***********************************************************");
                            /* PRITING FOR NON-LOGGERS COMPLETE */

                            // CREATING PLOT
                            plotData(_outputFile);
                            // The flag is set before the call, so post-processing runs at most
                            // once even if the call throws.
                            if (_doPostProcessing && !_postProcessedAlready) {
                                _postProcessedAlready = true;
                                try {
                                    Object implementingObject = postProcessorClass.newInstance();
                                    postProcessorMethod.invoke(implementingObject, null);
                                } catch (Exception ex) {
                                    perfLogger.throwing("LoadSummaryThread", "Run", ex);
                                }
                            }
                            System.exit(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    perfLogger.throwing("LoadSummaryThread", "Run-Thread Sleep", e);
                    perfLogger.severe("This should have never happened. Exception in Sleeping thread");
                }
                // Re-read after each sleep.
                numberOfRunningThreads = _threadGroup.activeCount();
            }
            // CALCULATE THE FINAL TIME
            //Mark End Time:
            long finalTimeInMillis = System.currentTimeMillis();

            perfLogger.info("***********************************************************");
            perfLogger.info("SUMMARY:");
            perfLogger.info("***********************************************************");
            perfLogger.info("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
            perfLogger.info("TOTAL EXECUTIONS: " + getTotalExecution());
            perfLogger.info("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
            perfLogger.info("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
            /* PRITING FOR NON-LOGGERS */
            System.out.println("***********************************************************");
            System.out.println("SUMMARY:");
            System.out.println("***********************************************************");
            System.out.println("TOTAL TRANSACTIONS: " + getNumberOfTotalTransactions());
            System.out.println("TOTAL EXECUTIONS: " + getTotalExecution());
            System.out.println("TOTAL SUCCESSFUL EXECUTIONS: " + getPassCasesCount());
            System.out.println("TOTAL FAILED EXECUTIONS: " + getFailCasesCount());
            /* PRINTING FOR NON-LOGGERS COMPLETE */

            double finalExecTime = (finalTimeInMillis - _startTime) / 60000.0;
            perfLogger.info("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
            perfLogger.info("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
            perfLogger.info("***********************************************************");
            /* PRITING FOR NON-LOGGERS */
            System.out.println("TOTAL RUNTIME IN MINS: " + PerformanceManager.truncateNumber(finalExecTime));
            System.out.println("INTERVAL FOR AVERAGE TIME CAPTURE IN MINS: " + getIntervalBetweenSnapShots());
            System.out.println("***********************************************************");
            /* PRITING FOR NON-LOGGERS COMPLETE */
            // CREATING PLOT
            plotData(_outputFile);
            // Same at-most-once guard as on the force-quit path.
            if (_doPostProcessing && !_postProcessedAlready) {
                _postProcessedAlready = true;
                try {
                    Object implementingObject = postProcessorClass.newInstance();
                    postProcessorMethod.invoke(implementingObject, null);
                } catch (Exception ex) {
                    perfLogger.throwing("LoadSummaryThread", "Run", ex);
                }
            }
            // Cleared only after the summary, PDF and post-processing, so isSummaryThreadRunning
            // reports true until all of them are done.
            _canProgKeepRunning = false;
            // Force quit exits on this normal path too; without it, the process ends when its
            // remaining non-daemon threads end.
            if (_forceQuit) {
                System.exit(0);
            }

        }

        /**
         * Element-wise second minus first, sized by the first array. Callers pass the history
         * first and the current copy second, so the result is the amount added since the last row.
         */
        private static long[] diffArrays(long[] firstArray, long[] secondArray) {
            long[] result = new long[firstArray.length];
            for (int i = 0; i < firstArray.length; i++) {
                result[i] = secondArray[i] - firstArray[i];
            }
            return result;
        }

        private static double[] diffArrays(double[] firstArray, double[] secondArray) {
            double[] result = new double[firstArray.length];
            for (int i = 0; i < firstArray.length; i++) {
                result[i] = secondArray[i] - firstArray[i];
            }
            return result;
        }
    }

    /**
     * Connection details for one health-check target parsed from serverstobemonitoredforhealth;
     * the constructor prints them with the password hidden.
     */
    private static class ServerInfo {

        private String _serHost = null;
        private String _serUser = null;
        private String _serCmd = null;
        private String _serPasswd = null;
        /**
         * -1 when the entry had no port, which makes ServerHealthMonitorThread use the SSHClient
         * constructor without a port.
         */
        private int _serPort = -1;

        public ServerInfo(String host, String user, String passwd, String cmd, int port) {
            _serHost = host;
            _serUser = user;
            _serPasswd = passwd;
            _serCmd = cmd;
            _serPort = port;
            System.out.println(toString());

        }

        public String getHost() {
            return _serHost;
        }

        public String getUser() {
            return _serUser;
        }

        public String getPassword() {
            return _serPasswd;
        }

        public String getCommand() {
            return _serCmd;
        }

        public int getPort() {
            return _serPort;
        }

        /**
         * The password is replaced by a fixed text, so printing or logging this object does not
         * show it.
         */
        public String toString() {
            return "Host: " + _serHost + ", User: " + _serUser + ", Port: " + _serPort + ", Password: " + "(not displayed)" + ", Command: " + _serCmd;
        }
    }

    /**
     * Daemon thread for one target. It logs in through SSHClient, runs a monitor command (vmstat 5
     * by default) with a writer to a .dat file beside the data file, and waits with
     * blockForBlockingCommand before closing the file and logging out.
     */
    private static class ServerHealthMonitorThread extends Thread {

        private SSHClient _sshClient = null;
        private String _monitorCmd = "vmstat 5";
        private Writer _monWriter = null;
        private String _identifier = null;
        private String _hostName = null;

        /**
         * A failure while building the client is only logged; the thread still starts, and its run
         * then fails and logs again.
         */
        public ServerHealthMonitorThread(String hostName, int port, String userName, String password, String monitorCommand) throws Exception {
            String cmdBegin = "";
            try {
                _hostName = hostName;

                // A port of zero or less uses the constructor without a port.
                if (port <= 0) {
                    _sshClient = new SSHClient(hostName, userName, password);
                } else {
                    _sshClient = new SSHClient(hostName, port, userName, password);
                }

                // A null or empty command keeps the default.
                if (monitorCommand != null && !"".equals(monitorCommand)) {
                    _monitorCmd = monitorCommand;
                }
            } catch (Exception e) {
                perfLogger.throwing("ServerHealthMonitorThread", "Constructor", e);
                perfLogger.severe("Exception in Monitoring server health for: " + hostName + " : " + userName + " : " + port + " : " + "password(not displayed)");
            }

            // The identifier uses the first word of the command, e.g. host h1, port 22 and command
            // vmstat 5 give h1_22_vmstat.dat. A command without a space contributes nothing,
            // giving h1_22_.dat.
            if (_monitorCmd.indexOf(" ") != -1) {
                cmdBegin = _monitorCmd.substring(0, _monitorCmd.indexOf(" "));
            }
            _identifier = hostName + "_" + port + "_" + cmdBegin + ".dat";
            // Daemon, so a health monitor does not keep the process alive after the other threads
            // end.
            this.setDaemon(true);
            start();
        }

        public ServerHealthMonitorThread(ServerInfo sinfo) throws Exception {
            this(sinfo.getHost(), sinfo.getPort(), sinfo.getUser(), sinfo.getPassword(), sinfo.getCommand());
        }

        public ServerHealthMonitorThread(String hostName, String userName, String password, String monitorCommand) throws Exception {
            this(hostName, -1, userName, password, monitorCommand);
        }

        /**
         * Builds the output path in _outputDir from the identifier and inserts the tag. If that
         * file exists and overriding is off, it also inserts the start timestamp. The final path
         * is recorded in _propertyMap under the monitorserverhealth key prefix plus the identifier
         * without .dat.
         */
        private Writer generateWriter() throws Exception {
            String tmpOutName = new File(_outputDir, _identifier).getPath();
            if (_svnTag != null) {
                if (tmpOutName.indexOf(".") != -1) {
                    tmpOutName = tmpOutName.substring(0, tmpOutName.lastIndexOf(".")) +
                            "_" + _svnTag + tmpOutName.substring(tmpOutName.lastIndexOf("."));
                } else {
                    tmpOutName = tmpOutName + "_" + _svnTag;
                }
            }
            File existFile = new File(tmpOutName);
            // Example: an existing h1_22_vmstat.dat leads to a name with an underscore and
            // _dateString inserted before .dat; a name without a dot keeps its name.
            if (existFile.exists() && !_overRideFiles) {
                String dir = existFile.getParent();
                String fname = existFile.getName();
                if (fname.indexOf(".") != -1) {
                    fname = fname.substring(0, fname.lastIndexOf(".")) +
                            "_" + _dateString + fname.substring(fname.lastIndexOf("."));
                }
                tmpOutName = new File(dir, fname).getPath();
            }
            File file = createFile(tmpOutName);
            // Opened without append, so a reused name is truncated.
            Writer writer = new FileWriter(file, false);
            perfLogger.info("ServerHealthMonitorThread: Output data for monitor for host: " + _hostName + ", Command: " + _monitorCmd + " :- " + file.getAbsolutePath());
            String tmpIdentifier = _identifier;
            if (tmpIdentifier.endsWith(".dat")) {
                tmpIdentifier = tmpIdentifier.substring(0, tmpIdentifier.length() - 4);
            }
            _propertyMap.put("org.velronix.performance.monitorserverhealth." +
                    tmpIdentifier, file.getAbsolutePath());
            return writer;

        }

        /**
         * Login, writer creation and the command run in that order. Any exception is logged and a
         * logout is attempted, ignoring a second failure.
         */
        public void run() {
            try {
                _sshClient.login();
                _monWriter = generateWriter();
                // Now execute Command
                _monWriter.flush();
                _sshClient.executeBlockingCommand(_monitorCmd, _monWriter, false);
                // Blocks until the remote command finishes, then closes the file and logs out.
                _sshClient.blockForBlockingCommand();
                _monWriter.close();
                _sshClient.logout();

            } catch (Exception e) {
                perfLogger.throwing("ServerHealthMonitorThread", "run", e);
                perfLogger.severe("Exception in running Monitor for server health of: " + _hostName + " : " + _monitorCmd);
                try {
                    _sshClient.logout();
                } catch (Exception ex) {
                //ignore
                }
            }
        }
    }

    static {

        // Initialize the property Map
        _propertyMap = new HashMap();
        // The steps below run in order because later ones depend on earlier ones. The logger must
        // exist before the other settings can log. The functionality count must be known before
        // arrays are sized, and subTransNumbers before per-functionality keys are read.
        _unprocessedPropertyMap = new HashMap();
        try {
            // _dateString is fixed once here and reused in every renamed file name, so all files
            // of one run share it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            date = new Date(System.currentTimeMillis());
            _dateString = sdf.format(date);

            try {
                // perf.env chooses the bundle; a trailing .properties is removed because
                // ResourceBundle.getBundle takes a base name.
                String resName = System.getProperty("perf.env");
                if (resName != null && !"".equals(resName)) {
                    if (resName.endsWith(".properties")) {
                        resName = resName.substring(0, resName.lastIndexOf("."));
                    }
                    _resourceName = resName;
                } else {
                    System.out.println("Could not find System property named perf.env. Using default property file named " + _resourceName + ".properties");
                }
            } catch (Exception e) {// THIS IS AN EXCEPTION BUT JUST IGNORE AND USE DEFAULT FILE
                System.out.println("Could not find System property named env. Using default property file named " + _resourceName + ".properties");
            }

            String unreportedMsgs = null;

            try {
                String resSvnTag = System.getProperty("perf.svntag");
                if (resSvnTag != null && !"".endsWith(resSvnTag)) {
                    _svnTag = resSvnTag;
                }
            } catch (Exception e) {// MOST PROBABLY NO PROBLEM HERE. Just ignore
                _svnTag = null;
            }

            try {
                // Without the bundle nothing else can be configured, so a console-only logger is
                // built just to report the failure and the process exits with status 1.
                _resource = ResourceBundle.getBundle(_resourceName);
            } catch (Exception e) {
                perfLogger = Logger.getLogger("org.velronix.performance.LoadBase");
                perfLogger.setUseParentHandlers(false);
                consoleHandler = new ConsoleHandler();
                perfLogger.addHandler(consoleHandler);
                perfLogger.setLevel(Level.ALL);
                Handler[] handlers = perfLogger.getHandlers();
                for (int i = 0; i < handlers.length; i++) {
                    handlers[i].setLevel(Level.ALL);
                }
                e.printStackTrace();
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                perfLogger.severe("Could not find Property file named: " + _resourceName + ".properties. Exiting.");
                System.exit(1);
            }

            // Add all the properties to the unprocessed Property Map
            try {
                // Every raw key is copied so that getProperty can return settings this class does
                // not process itself.
                Enumeration ens = _resource.getKeys();
                while (ens.hasMoreElements()) {
                    String key = (String) ens.nextElement();
                    String value = _resource.getString(key);
                    _unprocessedPropertyMap.put(key, value);
                }
            } catch (Exception ex) {
            }


            // GET THE VALUE FOR OVER-RIDE DATA FILES.
            try {
                // overridedataandlogs must be true or false, ignoring case and surrounding spaces;
                // anything else, or no key, means false. The message is kept in unreportedMsgs
                // until the logger exists.
                String overRideFiles = _resource.getString("org.velronix.performance.overridedataandlogs");
                if ("true".equalsIgnoreCase(overRideFiles.trim())) {
                    _overRideFiles = true;
                    _propertyMap.put("org.velronix.performance.overridedataandlogs", "true");
                } else if ("false".equalsIgnoreCase(overRideFiles.trim())) {
                    _overRideFiles = false;
                    _propertyMap.put("org.velronix.performance.overridedataandlogs", "false");
                } else {
                    throw new Exception("Unknown value for org.velronix.performance.overridedataandlogs: " + overRideFiles);
                }
            } catch (Exception ex) {
                _propertyMap.put("org.velronix.performance.overridedataandlogs", "false");
                _overRideFiles = false;
                unreportedMsgs = "EXCEPTION: " + ex.getMessage() + "\n Failure in getting property of org.velronix.performance.overridedataandlogs. Using default value of false \n";
            }

            // GET THE LOGGING INFORMATION TO SET UP LOGGING....
            try {
                // unreportedMsgs collects problems found before logging is set up; they are logged
                // as warnings once handlers are attached.
                _loggerConfig = Integer.parseInt(_resource.getString("org.velronix.performance.loghandlerconfig"));
                if (_loggerConfig != HANDLER_FILE_AND_CONSOLE && _loggerConfig != HANDLER_FILE_ONLY && _loggerConfig != HANDLER_CONSOLE_ONLY) {
                    throw new Exception("Invalid handler value " + _loggerConfig + " found. Using default value 1 for both console and file handler");
                }
            } catch (Exception e) {
                _loggerConfig = HANDLER_FILE_AND_CONSOLE;
                if (unreportedMsgs == null) {
                    unreportedMsgs = "EXCEPTION: " + e.getMessage() + "\n USING default value 1 for both console and file handler \n";
                } else {
                    unreportedMsgs += ("EXCEPTION: " + e.getMessage() + "\n USING default value 1 for both console and file handler \n");
                }
            }
            _propertyMap.put("org.velronix.performance.loghandlerconfig", "" + _loggerConfig);
            // Config 3 gets a console handler only; configs 1 and 2 take the file branch.
            if (_loggerConfig != HANDLER_FILE_AND_CONSOLE && _loggerConfig != HANDLER_FILE_ONLY) {
                perfLogger = Logger.getLogger("org.velronix.performance.LoadBase");
                perfLogger.setUseParentHandlers(false);
                consoleHandler = new ConsoleHandler();
                perfLogger.addHandler(consoleHandler);
                if (unreportedMsgs != null) {
                    perfLogger.warning(unreportedMsgs);
                    perfLogger.warning("Problem in logging. Using default logging to console instead");
                }

            } else {
                try {
                    // logfilepattern is passed to FileHandler as its pattern, so % sequences in it
                    // keep their FileHandler meaning; the tag is inserted before the last dot.
                    logFileConfig = _resource.getString("org.velronix.performance.logfilepattern");
                    // INCORPORATE SVN TAG IF TAG WAS FOUND
                    if (_svnTag != null) {
                        if (logFileConfig.indexOf(".") != -1) {
                            logFileConfig = logFileConfig.substring(0, logFileConfig.lastIndexOf(".")) +
                                    "_" + _svnTag + logFileConfig.substring(logFileConfig.lastIndexOf("."));
                        } else {
                            logFileConfig = logFileConfig + "_" + _svnTag;
                        }
                    }
                } catch (Exception e) {
                    // Without a pattern the log goes to the working directory, named from the
                    // bundle name, the optional tag and the start timestamp with .log, and the
                    // handler config is forced to file and console.
                    if (_svnTag != null) {
                        logFileConfig = _resourceName + "_" + _svnTag + "_" + _dateString + ".log";
                    } else {
                        logFileConfig = _resourceName + "_" + _dateString + ".log";
                    }
                    unreportedMsgs += ("EXCEPTION: " + e.getMessage() + "\n  USING default logfile as " + logFileConfig + " in the running directory");
                    _loggerConfig = HANDLER_FILE_AND_CONSOLE;
                    _propertyMap.put("org.velronix.performance.loghandlerconfig", "" + _loggerConfig);
                }
                _propertyMap.put("org.velronix.performance.logfilepattern", "" + logFileConfig);
                perfLogger = Logger.getLogger("org.velronix.performance.LoadBase");
                perfLogger.setUseParentHandlers(false);
                try {
                    File existFile = new File(logFileConfig);
                    // When overriding is off, an existing log file is left alone and the new log
                    // gets _dateString before the extension; a pattern without a dot keeps its
                    // name.
                    if (existFile.exists() && !_overRideFiles) {
                        String dir = existFile.getParent();
                        String fname = existFile.getName();
                        if (fname.indexOf(".") != -1) {
                            fname = fname.substring(0, fname.lastIndexOf(".")) +
                                    "_" + _dateString + fname.substring(fname.lastIndexOf("."));
                        }
                        logFileConfig = new File(dir, fname).getPath();
                        _propertyMap.put("org.velronix.performance.loghandlerconfig", "" + _loggerConfig);
                    }
                } catch (Exception ex) {
                    logFileConfig = _resourceName + "_" + _dateString + ".log";
                    _propertyMap.put("org.velronix.performance.loghandlerconfig", "" + _loggerConfig);
                }
                // Parent directories are made first so FileHandler can open the file. Limit 0
                // means no size limit, count 1 means a single file, and true appends.
                createParentDirs(logFileConfig);
                fileHandler = new FileHandler(logFileConfig, 0, 1, true);
                fileHandler.setFormatter(new SimpleFormatter());
                perfLogger.addHandler(fileHandler);
                if (_loggerConfig == HANDLER_FILE_AND_CONSOLE) {
                    Handler consoleHandler = new ConsoleHandler();
                    perfLogger.addHandler(consoleHandler);
                }
                if (unreportedMsgs != null) {
                    perfLogger.warning(unreportedMsgs);
                }
            }

            // GET THE LOG LEVEL INFORMATION TO SET LOG LEVEL...
            try {
                // The level name is matched, ignoring case, against the standard java.util.logging
                // level names; an unknown name falls back to ALL with a warning.
                String logLevel = _resource.getString("org.velronix.performance.loglevel");
                _propertyMap.put("org.velronix.performance.loglevel", logLevel);

                if (logLevel.toUpperCase().equals("SEVERE")) {
                    loggingLevel = Level.SEVERE;
                } else if (logLevel.toUpperCase().equals("WARNING")) {
                    loggingLevel = Level.WARNING;
                } else if (logLevel.toUpperCase().equals("ALL")) {
                    loggingLevel = Level.ALL;
                } else if (logLevel.toUpperCase().equals("FINE")) {
                    loggingLevel = Level.FINE;
                } else if (logLevel.toUpperCase().equals("FINER")) {
                    loggingLevel = Level.FINER;
                } else if (logLevel.toUpperCase().equals("FINEST")) {
                    loggingLevel = Level.FINEST;
                } else if (logLevel.toUpperCase().equals("INFO")) {
                    loggingLevel = Level.INFO;
                } else if (logLevel.toUpperCase().equals("CONFIG")) {
                    loggingLevel = Level.CONFIG;
                } else if (logLevel.toUpperCase().equals("OFF")) {
                    loggingLevel = Level.OFF;
                } else {
                    _propertyMap.put("org.velronix.performance.loglevel", "ALL");
                    loggingLevel = Level.ALL;
                    perfLogger.warning("Unknown Log level found: " + logLevel.toUpperCase() + ". Using default log level ALL instead.");
                }
                // Both the logger and every handler get the level, because a ConsoleHandler
                // defaults to INFO and would otherwise drop finer records.
                perfLogger.setLevel(loggingLevel);
                Handler[] handlers = perfLogger.getHandlers();
                for (int i = 0; i < handlers.length; i++) {
                    handlers[i].setLevel(loggingLevel);
                }
            } catch (Exception e) {
                _propertyMap.put("org.velronix.performance.loglevel", "ALL");
                perfLogger.setLevel(Level.ALL);
                Handler[] handlers = perfLogger.getHandlers();
                for (int i = 0; i < handlers.length; i++) {
                    handlers[i].setLevel(Level.ALL);
                }
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                perfLogger.warning("Could not find Log level in properties file. Using default log level ALL instead.");
            }

            perfLogger.info("Overriding data and log files?: " + _overRideFiles);

            //BY THE TIME THE CONTROL HAS COME HERE LOGGING MUST HAVE BEEN SET.
            _threadGroup = new ThreadGroup(getRandomString(10));

            // checkNumFunc decides whether numberoffunctionalities is consulted: it is read when
            // subtranstobeexecuted is missing or cannot be parsed.
            boolean checkNumFunc = true;
            try {
                // Example: 2, 5 gives subTransNumbers {2, 5} and two functionalities whose think
                // times, descriptions and counters follow that order.
                _subTransToBeExec = _resource.getString("org.velronix.performance.subtranstobeexecuted");
                String[] tmpSubTrans = _subTransToBeExec.split(",");
                subTransNumbers = new int[tmpSubTrans.length];
                for (int i = 0; i < subTransNumbers.length; i++) {
                    subTransNumbers[i] = Integer.parseInt(tmpSubTrans[i].trim());
                    if (subTransNumbers[i] < 1) {
                        checkNumFunc = true;
                        perfLogger.warning("subTransaction number can not be negative. Negative value found in org.velronix.performance.subtranstobeexecuted: " + subTransNumbers[i]);
                        break;
                    }
                }
                if (subTransNumbers.length < 1) {
                    checkNumFunc = true;
                    perfLogger.warning("There must be at least one subTransaction. None found using org.velronix.performance.subtranstobeexecuted. Going to find using value of org.velronix.performance.numberoffunctionalities");
                } else {
                    numberOfFunctionalities = subTransNumbers.length;
                    checkNumFunc = false;
                }
                _propertyMap.put("org.velronix.performance.subtranstobeexecuted", _subTransToBeExec);
            } catch (Exception ex) {
                perfLogger.throwing("LoadBase", "Setup-Static", ex);
                perfLogger.warning("Could not determine number of subTransactions while trying to find value of org.velronix.performance.subtranstobeexecuted. Going to find using value of org.velronix.performance.numberoffunctionalities");
            }
            // Fallback: numberoffunctionalities N gives subTransNumbers 1 to N. A missing or
            // unparsable N throws to the outer catch and ends the process.
            if (checkNumFunc) {
                perfLogger.info("Going to find value of number of functionalities using org.velronix.performance.numberoffunctionalities");
                numberOfFunctionalities = Integer.parseInt(_resource.getString("org.velronix.performance.numberoffunctionalities"));
                _propertyMap.put("org.velronix.performance.numberoffunctionalities", "" + numberOfFunctionalities);
                subTransNumbers = new int[numberOfFunctionalities];
                for (int i = 0; i < subTransNumbers.length; i++) {
                    subTransNumbers[i] = i + 1;
                }
            }
            perfLogger.info("Number of functionalities found: " + numberOfFunctionalities);

            // Comma-joined copies of the arrays are recorded so that exportProperties shows the
            // effective lists.
            String tmpTransInfo = "";
            for (int i = 0; i < subTransNumbers.length; i++) {
                if (i == 0) {
                    tmpTransInfo += (subTransNumbers[i]);
                } else {
                    tmpTransInfo += (", " + subTransNumbers[i]);
                }
            }
            _propertyMap.put("org.velronix.performance.transactioninfo", tmpTransInfo);


            // implementingclassname is required; a missing key throws to the outer catch.
            implementingClassName = _resource.getString("org.velronix.performance.implementingclassname");
            _propertyMap.put("org.velronix.performance.implementingclassname", implementingClassName);
            thinkTimesInSec = new float[numberOfFunctionalities];
            functionalityDescs = new String[numberOfFunctionalities];
            try {
                // Example: commonthinktimeinsec 1.5 fills every slot with 1.5, while -1 or no key
                // switches to thinktimeinsec followed by each subtransaction number.
                commonthinkTimeInSecond = Float.parseFloat(_resource.getString("org.velronix.performance.commonthinktimeinsec"));
                // A negative common think time means individual think times are used
                if (!(commonthinkTimeInSecond < 0)) {
                    perfLogger.info("Using common think time for all the functionalities. Common think time is: " + commonthinkTimeInSecond);
                    for (int i = 0; i < thinkTimesInSec.length; i++) {
                        thinkTimesInSec[i] = commonthinkTimeInSecond;
                    }
                }
                _propertyMap.put("org.velronix.performance.commonthinktimeinsec", "" + commonthinkTimeInSecond);
            } catch (Exception e) { // PROPERTY NOT SET USE LOCAL THINK TIMES
                commonthinkTimeInSecond = -1;
                perfLogger.info("Did not find common think time in properties file. Will check for individual think times");
            }
            if (commonthinkTimeInSecond < 0) {
                for (int i = 0; i < thinkTimesInSec.length; i++) {
                    try {
                        // A missing individual think time becomes 0 seconds for that functionality
                        // only.
                        thinkTimesInSec[i] = Float.parseFloat(_resource.getString("org.velronix.performance.thinktimeinsec" + subTransNumbers[i]));
                        perfLogger.info("Using think time " + thinkTimesInSec[i] + " second for Functionality " + subTransNumbers[i]);
                    } catch (Exception e) {
                        thinkTimesInSec[i] = 0;
                        perfLogger.throwing("LoadBase", "Setup-Static", e);
                        perfLogger.warning("Could not find think time for functionality " + subTransNumbers[i] + ". Using default value of 0 second instead.");
                    }
                    _propertyMap.put("org.velronix.performance.thinktimeinsec" + subTransNumbers[i], "" + thinkTimesInSec[i]);
                }
            }
            String thinkTimeInfo = "";
            for (int i = 0; i < thinkTimesInSec.length; i++) {
                if (i == 0) {
                    thinkTimeInfo += (thinkTimesInSec[i]);
                } else {
                    thinkTimeInfo += (", " + thinkTimesInSec[i]);
                }
            }
            _propertyMap.put("org.velronix.performance.thinktimeinfo", thinkTimeInfo);
            // The live totals are sized here, before any worker or summary thread can touch them.
            _successTimers = new double[numberOfFunctionalities];
            _failureTimers = new double[numberOfFunctionalities];
            _successCounters = new long[numberOfFunctionalities];
            _failureCounters = new long[numberOfFunctionalities];

            for (int i = 0; i < numberOfFunctionalities; i++) {
                _successTimers[i] = 0;
                _failureTimers[i] = 0;
                _successCounters[i] = 0;
                _failureCounters[i] = 0;
            }
            for (int i = 0; i < functionalityDescs.length; i++) {
                try {
                    functionalityDescs[i] = _resource.getString("org.velronix.performance.functionalitydesc" + subTransNumbers[i]);
                    perfLogger.info("Using functionality description " + functionalityDescs[i] + " for Functionality " + subTransNumbers[i]);
                } catch (Exception e) {
                    // The default description is Functionality plus the subtransaction number,
                    // e.g. Functionality 5.
                    functionalityDescs[i] = "Functionality " + subTransNumbers[i];
                    perfLogger.throwing("LoadBase", "Setup-Static", e);
                    perfLogger.warning("Could not description for functionality " + subTransNumbers[i] + ". Using default value of " + functionalityDescs[i] + " as description instead.");
                }
                _propertyMap.put("org.velronix.performance.functionalitydesc" + subTransNumbers[i], "" + functionalityDescs[i]);
            }
            String funcInfo = "";
            for (int i = 0; i < functionalityDescs.length; i++) {
                if (i == 0) {
                    funcInfo += (functionalityDescs[i]);
                } else {
                    funcInfo += (", " + functionalityDescs[i]);
                }
            }
            _propertyMap.put("org.velronix.performance.functionalityinfo", funcInfo);
            try {
                // Minutes between data rows; 2 when missing.
                _timeIntervalBetweenSnaps = Integer.parseInt(_resource.getString("org.velronix.performance.timebetweensnapshots"));
            } catch (Exception e) {
                _timeIntervalBetweenSnaps = 2;
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                perfLogger.warning("Could not find snapshot interval value in properties file. Using default value of 2 mins instead.");
            }
            _propertyMap.put("org.velronix.performance.timebetweensnapshots", "" + _timeIntervalBetweenSnaps);
            String outputFileName = null;
            try {
                // Output path: the tag is inserted before the extension, then the start timestamp
                // if the file exists and overriding is off; createFile makes the parent
                // directories.
                outputFileName = _resource.getString("org.velronix.performance.outputfilepath");
                if (_svnTag != null) {
                    if (outputFileName.indexOf(".") != -1) {
                        outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) +
                                "_" + _svnTag + outputFileName.substring(outputFileName.lastIndexOf("."));
                    } else {
                        outputFileName = outputFileName + "_" + _svnTag;
                    }
                }
                File existFile = new File(outputFileName);
                if (existFile.exists() && !_overRideFiles) {
                    String dir = existFile.getParent();
                    String fname = existFile.getName();
                    if (fname.indexOf(".") != -1) {
                        fname = fname.substring(0, fname.lastIndexOf(".")) +
                                "_" + _dateString + fname.substring(fname.lastIndexOf("."));
                    }
                    outputFileName = new File(dir, fname).getPath();
                }
                File file = createFile(outputFileName);

                _outputFile = file;
                perfLogger.info("Writing output to file: " + _outputFile.getAbsolutePath());

            } catch (Exception e) {
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                // createFile throws only for a null name, so this path is taken when the key is
                // missing; the default file sits in the working directory.
                if (_svnTag != null) {
                    outputFileName = _resourceName + "_" + _svnTag + "_" + _dateString + ".dat";
                } else {
                    outputFileName = _resourceName + "_" + _dateString + ".dat";
                }
                File file = createFile(outputFileName);

                _outputFile = file;
                perfLogger.warning("Could not find output File information in the properties file. Writing output to default file: " + _outputFile.getAbsolutePath());
            }
            _propertyMap.put("org.velronix.performance.outputfilepath", "" + _outputFile.getAbsolutePath());
            // For a bare file name getParent is null, and new File(null, name) in generateWriter
            // then resolves the health files against the working directory.
            _outputDir = _outputFile.getParent();
            String plotFileName = null;
            try {
                // The PDF target goes through the same naming steps; its default is the bundle
                // name, tag and timestamp with .pdf.
                plotFileName = _resource.getString("org.velronix.performance.plotfilepath");
                if (_svnTag != null) {
                    if (plotFileName.indexOf(".") != -1) {
                        plotFileName = plotFileName.substring(0, plotFileName.lastIndexOf(".")) +
                                "_" + _svnTag + plotFileName.substring(plotFileName.lastIndexOf("."));
                    } else {
                        plotFileName = plotFileName + "_" + _svnTag;
                    }
                }
                File existFile = new File(plotFileName);
                if (existFile.exists() && !_overRideFiles) {
                    String dir = existFile.getParent();
                    String fname = existFile.getName();
                    if (fname.indexOf(".") != -1) {
                        fname = fname.substring(0, fname.lastIndexOf(".")) +
                                "_" + _dateString + fname.substring(fname.lastIndexOf("."));
                    }
                    plotFileName = new File(dir, fname).getPath();
                }
                File file = createFile(plotFileName);
                _plotFile = file;
                perfLogger.info("Plotting data to file: " + _plotFile.getAbsolutePath());

            } catch (Exception e) {
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                if (_svnTag != null) {
                    plotFileName = _resourceName + "_" + _svnTag + "_" + _dateString + ".pdf";
                } else {
                    plotFileName = _resourceName + "_" + _dateString + ".pdf";
                }
                File file = createFile(plotFileName);

                _plotFile = file;
                perfLogger.warning("Could not find plot File information in the properties file. Using default plot file: " + _plotFile.getAbsolutePath());
            }
            _propertyMap.put("org.velronix.performance.plotfilepath", "" + _plotFile.getAbsolutePath());
            try {
                // -1 when missing or unparsable, meaning no execution cap.
                _maximumExecutions = Long.parseLong(_resource.getString("org.velronix.performance.maxnumexecutions"));
                perfLogger.warning("Could not find if there is any limitation on maximum number of overall transactions in the properties file. Using default value of no limitation ");
            } catch (Exception e) {
                _maximumExecutions = -1;
            }
            _propertyMap.put("org.velronix.performance.maxnumexecutions", "" + _maximumExecutions);


            try {
                // Server monitoring must be set to true explicitly; the monitor class, method and
                // interval are read only then.
                String doMonitor = _resource.getString("org.velronix.performance.monitorservers");
                if ("true".equalsIgnoreCase(doMonitor.trim())) {
                    doMonitorServer = true;
                    perfLogger.info("Monitoring Servers?: " + doMonitorServer);
                } else if ("false".equalsIgnoreCase(doMonitor.trim())) {
                    doMonitorServer = false;
                    perfLogger.info("Monitoring Servers?: " + doMonitorServer);
                } else {
                    throw new Exception("Unknown value for org.velronix.performance.monitorservers: " + doMonitor);
                }
            } catch (Exception e) {
                doMonitorServer = false;
                perfLogger.throwing("LoadBase", "Getting property value", e);
                perfLogger.warning("Failure in getting property of org.velronix.performance.monitorservers. Using default value of false");
            }
            _propertyMap.put("org.velronix.performance.monitorservers", "" + doMonitorServer);
            if (doMonitorServer) {
                try {
                    // Without servermonitorclassname the name stays null, so the lookup in
                    // ServerMonitorThread fails and is logged.
                    serverMonitorClassName = _resource.getString("org.velronix.performance.servermonitorclassname");
                } catch (Exception ex) {
                    perfLogger.throwing("LoadBase", "Getting property value", ex);
                    perfLogger.warning("Failure in getting property of org.velronix.performance.servermonitorclassname. Can not monitor servers ");
                }
                _propertyMap.put("org.velronix.performance.servermonitorclassname", serverMonitorClassName);
                try {
                    String monitorMethodName = _resource.getString("org.velronix.performance.servermonitormethodname");
                    serverMonitorMethodName = monitorMethodName;
                } catch (Exception ex) {
                    perfLogger.throwing("LoadBase", "Getting property value", ex);
                    perfLogger.warning("Failure in getting property of org.velronix.performance.servermonitormethodname. Using default value of: " + serverMonitorMethodName);
                }
                _propertyMap.put("org.velronix.performance.servermonitormethodname", serverMonitorMethodName);
                try {
                    serverMonitorIntervalInSec = Integer.parseInt(_resource.getString("org.velronix.performance.servermonitorintervalinsec"));
                } catch (Exception ex) {
                    serverMonitorIntervalInSec = 30;
                    perfLogger.throwing("LoadBase", "Getting property value", ex);
                    perfLogger.warning("Failure in getting property of org.velronix.performance.servermonitorintervalinsec. Using default value of: " + serverMonitorIntervalInSec);
                }
                _propertyMap.put("org.velronix.performance.servermonitorintervalinsec", "" + serverMonitorIntervalInSec);
            }


            try {
                // Only recorded for exportProperties; a missing key is stored as null, which
                // exportProperties prints as the text null.
                String serversUsed = _resource.getString("org.velronix.performance.serversused");
                _propertyMap.put("org.velronix.performance.serversused", serversUsed);
            } catch (Exception ex) {
                _propertyMap.put("org.velronix.performance.serversused", null);
            }


            try {
                // Health monitoring defaults to true, unlike the other switches.
                String doMonitorHealth = _resource.getString("org.velronix.performance.monitorserverhealth");
                if ("true".equalsIgnoreCase(doMonitorHealth.trim())) {
                    doMonitorServerHealth = true;
                    perfLogger.info("Monitoring Server Health?: " + doMonitorServerHealth);
                } else if ("false".equalsIgnoreCase(doMonitorHealth.trim())) {
                    doMonitorServerHealth = false;
                    perfLogger.info("Monitoring Server Health?: " + doMonitorServerHealth);
                } else {
                    throw new Exception("Unknown value for org.velronix.performance.monitorserverhealth: " + doMonitorHealth);
                }
            } catch (Exception e) {
                doMonitorServerHealth = true;
                perfLogger.throwing("LoadBase", "Getting property value", e);
                perfLogger.warning("Failure in getting property of org.velronix.performance.monitorserverhealth. Using default value of true");
            }
            _propertyMap.put("org.velronix.performance.monitorserverhealth", "" + doMonitorServerHealth);
            if (doMonitorServerHealth) {
                String serverInfo = null;
                try {

                    serverInfo = _resource.getString("org.velronix.performance.serverstobemonitoredforhealth");
                    _propertyMap.put("org.velronix.performance.serverstobemonitoredforhealth", "" + serverInfo);
                    // Entries are split on commas; each one is trimmed and loses one leading [ and
                    // one trailing ].
                    String[] sInfos = serverInfo.split(",");

                    //JUST TO BE SURE REMOVE ANY STRAY [ OR ] that might be in code...
                    for (int i = 0; i < sInfos.length; i++) {
                        sInfos[i] = sInfos[i].trim();
                        if (sInfos[i].startsWith("[")) {
                            sInfos[i] = sInfos[i].substring(1);
                        }
                        if (sInfos[i].endsWith("]")) {
                            sInfos[i] = sInfos[i].substring(0, sInfos[i].length() - 1);
                        }
                    }

                    for (int i = 0; i < sInfos.length; i++) {
                        try {
                            Map infoMap = new HashMap();
                            // Fields are colon-separated key=value pairs with keys trimmed and
                            // upper-cased, e.g. [host=h1:user=u1:port=22:cmd=vmstat 5] plus a
                            // password field. A value containing a colon is cut there, and a field
                            // without = makes substring throw.
                            String[] infos = sInfos[i].split(":");
                            for (int j = 0; j < infos.length; j++) {
                                String key = ((infos[j].substring(0, infos[j].indexOf("="))).trim()).toUpperCase();
                                String val = (infos[j].substring(infos[j].indexOf("=") + 1)).trim();
                                // A repeated key rejects the whole entry. A failure affects only
                                // its own entry, and the next entry is still parsed.
                                if (infoMap.containsKey(key)) {
                                    throw new Exception("Duplicate key found: " + key);
                                } else {
                                    infoMap.put(key, val);
                                }
                            }
                            String host = null;
                            String usr = null;
                            String pswd = null;
                            int port = -1;
                            String cmd = null;

                            // host, user and password are required; cmd and port are optional, and
                            // a missing port becomes -1.
                            String k1 = "HOST";
                            if (!infoMap.containsKey(k1)) {
                                throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
                            }
                            host = (String) infoMap.get(k1);

                            k1 = "USER";
                            if (!infoMap.containsKey(k1)) {
                                throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
                            }
                            usr = (String) infoMap.get(k1);

                            k1 = "PASSWORD";
                            if (!infoMap.containsKey(k1)) {
                                throw new Exception("Missing value for " + k1.toLowerCase() + " in: " + sInfos[i]);
                            }
                            pswd = (String) infoMap.get(k1);

                            k1 = "CMD";
                            if (infoMap.containsKey(k1)) {
                                cmd = (String) infoMap.get(k1);
                            } else {
                                cmd = null;
                            }
                            k1 = "PORT";
                            if (infoMap.containsKey(k1)) {
                                // A non-numeric port throws NumberFormatException and drops the
                                // entry.
                                port = Integer.parseInt((String) infoMap.get(k1));
                            } else {
                                port = -1;
                            }
                            ServerInfo servInfo = new ServerInfo(host, usr, pswd, cmd, port);
                            _serverHealthMap.put(servInfo, new Integer(0));

                        } catch (Exception ex1) {
                            perfLogger.throwing("LoadBase", "Pasring server health check information", ex1);
                            perfLogger.warning("Failure in getting server health check information in string:  " + sInfos[i]);
                        }
                    }
                } catch (Exception ex) {
                    perfLogger.throwing("LoadBase", "Getting property value", ex);
                    perfLogger.warning("Failure in getting property of org.velronix.performance.serverstobemonitoredforhealth. Can not monitor servers ");
                }
            }

            try {
                // Fake arguments are an array of null placeholders sized by numoffakemethodargs.
                String useFakeMethodArgs = _resource.getString("org.velronix.performance.usefakemethodarguments");
                if ("true".equalsIgnoreCase(useFakeMethodArgs.trim())) {
                    _fakeMethodArguments = true;
                    perfLogger.info("Using Fake Method Arguments?: " + _fakeMethodArguments);
                } else if ("false".equalsIgnoreCase(useFakeMethodArgs.trim())) {
                    _fakeMethodArguments = false;
                    perfLogger.info("Default Constructor?: " + _fakeMethodArguments);
                } else {
                    throw new Exception("Unknown value for org.velronix.performance.usefakemethodarguments: " + useFakeMethodArgs);
                }
            } catch (Exception ex) {
                _fakeMethodArguments = false;
                perfLogger.throwing("LoadBase", "Getting property value", ex);
                perfLogger.warning("Failure in getting property of org.velronix.performance.usefakemethodarguments. Using default value of false");
            }
            _propertyMap.put("org.velronix.performance.usefakemethodarguments", "" + _fakeMethodArguments);


            if (_fakeMethodArguments) {
                try {
                    _fakeNumberOfMethodArguments = Integer.parseInt(_resource.getString("org.velronix.performance.numoffakemethodargs"));
                    if (_fakeNumberOfMethodArguments > 0) {
                        _methodArgs = new Object[_fakeNumberOfMethodArguments];
                        for (int i = 0; i < _methodArgs.length; i++) {
                            _methodArgs[i] = null;
                        }
                    }
                } catch (Exception ex) {
                    perfLogger.throwing("LoadBase", "Getting property value", ex);
                    perfLogger.warning("Failure in getting property of org.velronix.performance.numoffakemethodargs. Using default value of no arguments");
                }
                _propertyMap.put("org.velronix.performance.numoffakemethodargs", "" + _fakeNumberOfMethodArguments);
            }

            try {
                // Post-processing must be set to true explicitly. The class must then load and
                // have a public no-argument method, or post-processing is turned off with a
                // warning.
                String doPostProcessing = _resource.getString("org.velronix.performance.dopostprocessing");
                if ("true".equalsIgnoreCase(doPostProcessing.trim())) {
                    _doPostProcessing = true;
                } else if ("false".equalsIgnoreCase(doPostProcessing.trim())) {
                    _doPostProcessing = false;
                } else {
                    throw new Exception("Unknown value for org.velronix.performance.overridedataandlogs: " + doPostProcessing);
                }
            } catch (Exception ex) {
                _doPostProcessing = false;
                perfLogger.warning("Failure in getting property of org.velronix.performance.dopostprocessing. Using default value of false");
            }
            perfLogger.info("Do Post Processing?: " + _doPostProcessing);

            if (_doPostProcessing) {
                try {
                    // Class.forName throws on a missing class rather than returning null, so a
                    // missing class turns post-processing off through the catch.
                    postProcessorClassName = _resource.getString("org.velronix.performance.postprocessorclass");
                    postProcessorClass = Class.forName(postProcessorClassName);
                    if (postProcessorClass == null) {
                        _doPostProcessing = false;
                    }
                    perfLogger.info("Post Processor Class Name: " + postProcessorClassName);
                } catch (Exception ex) {
                    _doPostProcessing = false;
                }

                if (_doPostProcessing) {
                    try {
                        // postprocessingmethod replaces the default method name doPostProcessing.
                        String postProcMethod = _resource.getString("org.velronix.performance.postprocessingmethod");
                        if (postProcMethod != null) {
                            postProcessingMethodName = postProcMethod;
                        }
                    } catch (Exception e) {
                        perfLogger.warning("Failure in getting property of org.velronix.performance.postprocessingmethod. Using default method name: " + postProcessingMethodName);
                    }
                    try {
                        // A no-argument method, matching the call with no arguments made at the
                        // end of the run.
                        postProcessorMethod = postProcessorClass.getMethod(postProcessingMethodName);
                        if (postProcessorMethod == null) {
                            throw new Exception("Null Post Processing method");
                        }
                    } catch (Exception e) {
                        perfLogger.warning("Failure in finding method name: " + postProcessingMethodName + " in class: " + postProcessorClassName + ". Turning off post processing");
                        _doPostProcessing = false;
                    }
                }
            }

            // The final switch is recorded after every fallback has been applied.
            _propertyMap.put("org.velronix.performance.dopostprocessing", "" + _doPostProcessing);

            // CREATE THE ARRAYLSIT
            _runningThreads = new ArrayList();
            _suspendedThreads = new ArrayList();
        } catch (Exception e) {
            // Any setup failure not handled above ends the process with status 1.
            e.printStackTrace();
            perfLogger.throwing("LoadBase", "Setup-Static", e);
            System.exit(1);
        }
    }

    /**
     * Constructing an instance first runs the static setup if it has not run yet. The thread joins
     * _threadGroup as Thread Number N, N counting constructions from 1, so the third instance is
     * Thread Number: 3. It gets one timer per functionality and starts out in the suspended list.
     */
    public LoadBase() {
        super(_threadGroup, "Thread Number: " + (_threadNumber += 1));
        _threadCount = _threadNumber;
        _perfManager = new PerformanceManager();
        _perfManagers = new PerformanceManager[numberOfFunctionalities];
        for (int i = 0; i < numberOfFunctionalities; i++) {
            _perfManagers[i] = new PerformanceManager();
        }
        // ADD To THE NON RUNNIN THREAD
        addToSuspendedThreads(this.getThreadName());
    }

    /**
     * Builds key=value lines from the effective settings, one per line, in the HashMap's iteration
     * order.
     */
    public static String exportProperties() {
        String result = "";
        Iterator itr = _propertyMap.keySet().iterator();
        while(itr.hasNext()) {
            String key = (String) itr.next();
            result += key + "=" + (String) _propertyMap.get(key) + "\n";
        }
        return result;
    }

    /**
     * Returns the effective value first. When it is absent or null and checkForUnprocessed is
     * true, the raw bundle value is returned; otherwise null.
     */
    public static String getProperty(String key, boolean checkForUnprocessed) {
        String result = null;
        if (_propertyMap.containsKey(key)) {
            result = (String) _propertyMap.get(key);
        }
        if (result == null && checkForUnprocessed) {
            result = (String) _unprocessedPropertyMap.get(key);
        }
        return result;
    }

    /**
     * Creates the directories above the last path element. A null path, or a bare name with no
     * parent, does nothing because the resulting exception is swallowed.
     */
    private static void createParentDirs(String filePath) {
        try {
            if (filePath == null) {
            } else {
                File file = new File(filePath);
                File parFile = file.getParentFile();
                parFile.mkdirs();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Read by LoadSummaryThread to bound its final wait and to decide whether it calls
     * System.exit.
     */
    public static void setForceQuit(boolean forceQuit) {
        _forceQuit = forceQuit;
    }

    public static boolean isOverridingFiles() {
        return _overRideFiles;
    }

    /**
     * Only values above 60 are accepted, so the force-quit wait stays at least the default 60
     * seconds; e.g. 30 is ignored and 120 is used.
     */
    public static void setTimeToWaitInSecBeforeKill(int time) {
        if (time > 60) {
            _timeToWaitInSecBeforeKill = time;
        }
    }

    /**
     * Rebuilds handlers only if the logger has none, using the handler config, the log file
     * pattern in append mode and the saved level. Handler levels are not set here, so each handler
     * keeps its own default.
     */
    public static void resetHandlers() {
        try {
            Handler[] hds = perfLogger.getHandlers();
            if (hds.length == 0) {
                if (_loggerConfig == HANDLER_FILE_AND_CONSOLE || _loggerConfig == HANDLER_FILE_ONLY) {
                    fileHandler = new FileHandler(logFileConfig, 0, 1, true);
                    fileHandler.setFormatter(new SimpleFormatter());
                    perfLogger.addHandler(fileHandler);
                    if (_loggerConfig == HANDLER_FILE_AND_CONSOLE) {
                        perfLogger.addHandler(new ConsoleHandler());
                    }
                } else {
                    perfLogger.addHandler(new ConsoleHandler());
                }
                perfLogger.setLevel(loggingLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same text as toString; this name is the key used in the running and suspended lists.
     */
    public String getThreadName() {
        return toString();
    }

    public static String getTimeStamp() {
        return _dateString;
    }

    protected long getRunCount() {
        return _runCount;
    }

    public static long getMaximumNumberOfTransactions() {
        return _maximumExecutions;
    }

    /**
     * num is 1-based, so 1 selects the first functionality; 0 or a value above
     * numberOfFunctionalities throws ArrayIndexOutOfBoundsException.
     */
    protected PerformanceManager getPerfManager(int num) {
        return _perfManagers[num - 1];
    }

    /**
     * The list methods and both move methods hold _synObj4, so no other mover sees a name between
     * the two lists.
     */
    private static void addToSuspendedThreads(String threadname) {
        synchronized (_synObj4) {
            _suspendedThreads.add(threadname);
        }
    }

    private static void addToRunningThreads(String threadname) {
        synchronized (_synObj4) {
            _runningThreads.add(threadname);
        }
    }

    /**
     * Throws if the name is not in the running list; otherwise adds it to suspended and then
     * removes it from running, both under the same lock.
     */
    protected void moveFromRunningToSuspended() throws Exception {
        String threadname = this.getThreadName();
        synchronized (_synObj4) {
            if (!_runningThreads.contains(threadname)) {
                throw new Exception("No Such running thread with name: " + threadname + " found");
            }
            _suspendedThreads.add(threadname);
            _runningThreads.remove(threadname);
        }
    }

    /**
     * The reverse move, with the same check against the suspended list.
     */
    protected void moveFromSuspendedToRunning() throws Exception {
        String threadname = this.getThreadName();
        synchronized (_synObj4) {
            if (!_suspendedThreads.contains(threadname)) {
                throw new Exception("No Such suspended thread with name: " + threadname + " found");
            }
            _runningThreads.add(threadname);
            _suspendedThreads.remove(threadname);
        }
    }

    /**
     * Adds the same number of seconds to every think time; a negative value shortens them, and
     * nothing here keeps them from going below zero.
     */
    public static void increaseAllThinkTime(float increase) {
        for (int i = 0; i < thinkTimesInSec.length; i++) {
            thinkTimesInSec[i] = thinkTimesInSec[i] + increase;
        }
    }

    protected PerformanceManager getOverAllPerfManager() {
        return _perfManager;
    }

    protected void incrementRunCount() {
        _runCount++;
    }

    /**
     * Resets the timer of a 1-based functionality counter; handleSuccessTime or handleFailureTime
     * read it afterwards.
     */
    protected void startClock(int functionalityCounter) {
        getPerfManager(functionalityCounter).resetTime();
    }

    public String toString() {
        return "Thread Number: " + this._threadCount;
    }

    /**
     * Shared total of transaction times in milliseconds, guarded by _synObj9.
     */
    protected void addToTransactionTime(double time) {
        synchronized (_synObj9) {
            _transactionTime += time;
        }
    }

    /**
     * Reads the timer started by startClock for this functionality, then adds the milliseconds to
     * the shared success total and counts one success, each under its own lock, and returns the
     * time.
     */
    protected double handleSuccessTime(int functionalityCounter) {
        double result = getPerfManager(functionalityCounter).getTimeInMillis();
        addToDoubleArraySuccess(result, functionalityCounter);
        incrementArrayElementSuccess(functionalityCounter);
        return result;
    }

    /**
     * Same as handleSuccessTime, but into the failure totals.
     */
    protected double handleFailureTime(int functionalityCounter) {
        double result = getPerfManager(functionalityCounter).getTimeInMillis();
        addToDoubleArrayFailure(result, functionalityCounter);
        incrementArrayElementFailure(functionalityCounter);
        return result;
    }

    /**
     * Overall time in milliseconds minus think time given in seconds, e.g. 3,500 ms with 2 s of
     * think time records 1,500 ms; the result is added to the shared transaction time.
     */
    protected double handleTotalTransactionTime(double totalThinkTime) {
        double result = PerformanceManager.truncateNumber(getOverAllPerfManager().getTimeInMillis() - (totalThinkTime * 1000));
        addToTransactionTime(result);
        return result;
    }

    /**
     * A negative tolerance turns failure control off; zero or more turns it on.
     */
    public static void setMaxFailureCount(long errorTolerance) {
        if (errorTolerance < 0) {
            _failureControl = false;
            _failureTolerance = errorTolerance;
        } else {
            _failureControl = true;
            _failureTolerance = errorTolerance;
        }
    }

    public static ResourceBundle getResource() {
        return _resource;
    }

    /**
     * Size of the running-name list, read without the list lock.
     */
    public static int getCurrentNumberOfRunningThreads() {
        return _runningThreads.size();
    }

    private static long getIntervalBetweenSnapShots() {
        return _timeIntervalBetweenSnaps;
    }

    private static int getNumberOfFunctionalities() {
        return numberOfFunctionalities;
    }

    private static double[] getSuccessTimers() {
        return _successTimers;
    }

    private static double[] getFailureTimers() {
        return _failureTimers;
    }

    private static double getTransactionTime() {
        return _transactionTime;
    }

    private static long[] getFailureCounters() {
        return _failureCounters;
    }

    private static long[] getSuccessCounters() {
        return _successCounters;
    }

    public static long getNumberOfTotalTransactions() {
        return _transactionCounter;
    }

    /**
     * Rate from the latest snapshot row; 0 until the first row is written.
     */
    public static double getCurrentTransactionRatePerMin() {
        return PerformanceManager.truncateNumber(_overallTransPerMin);
    }

    public static Logger getLogger() {
        return perfLogger;
    }

    /**
     * Follows getCause to the deepest cause and returns its toString, or the toString of e itself
     * if it has no cause; e must not be null.
     */
    public static String getRootCauseForException(Throwable e) {
        String result = null;
        result = e.toString();
        Throwable temp = e.getCause();
        while (temp != null) {
            result = temp.toString();
            temp = temp.getCause();
        }
        return result;
    }

    private static long getPassCasesCount() {
        return _passCount;
    }

    private static long getFailCasesCount() {
        return _failCount;
    }

    private static long getTotalExecution() {
        return _totalCount;
    }

    /**
     * Each character is a digit when the draw is 0, 3, 6 or 9 of ten (about 40%) and a letter
     * otherwise. Lower-case letters become upper case at the end, so the result holds only digits
     * and A to Z, e.g. ten characters for the thread group name.
     */
    public static String getRandomString(int length) {
        String result = null;
        String str = new String();
        int rand = 0;
        for (int i = 0; i < length; i++) {
            rand = (int) (Math.random() * 10) % 3;
            if (rand == 0) {
                str += (int) (Math.random() * 10);
            } else if (rand == 1) {
                str += (char) (int) (Math.random() * 26 + 65);
            } else {
                str += (char) (int) (Math.random() * 26 + 97);
            }
        }
        result = str.toUpperCase();
        return result;
    }

    /**
     * Returns the existing controller if one was created, ignoring the new arguments; otherwise it
     * creates and starts one, passing on the missing-stop-file error.
     */
    public static Thread getControllerThread(double timeToRun, String stopFilePath) throws Exception {
        if (_loadThreadController != null) {
            return _loadThreadController;
        }
        try {
            _loadThreadController = new LoadThreadController(timeToRun, stopFilePath);
        } catch (Exception e) {
            throw e;
        }
        return _loadThreadController;
    }

    /**
     * Returns null when server monitoring is off.
     */
    public static Thread getServerMonitorThread() throws Exception {
        if (_serverMonitorThread != null) {
            return _serverMonitorThread;
        }
        if (doMonitorServer) {
            try {
                _serverMonitorThread = new ServerMonitorThread();
            } catch (Exception e) {
                throw e;
            }
        }
        return _serverMonitorThread;
    }

    /**
     * The first call initializes LoadSummaryThread, which truncates the data file and writes the
     * header, and then starts it.
     */
    public static Thread getSummaryThread() {
        if (_loadSummaryThread != null) {
            return _loadSummaryThread;
        }
        _loadSummaryThread = new LoadSummaryThread();
        return _loadSummaryThread;
    }

    /**
     * Starts one daemon health thread per parsed target, once per process; a target whose thread
     * cannot be created is logged and skipped.
     */
    public static void startServerHealthMonitorThread() {
        if (doMonitorServerHealth && !_startedHealthCheck) {
            Iterator itr = _serverHealthMap.keySet().iterator();
            while (itr.hasNext()) {
                ServerInfo info = null;
                try {
                    info = (ServerInfo) itr.next();
                    if (info != null) {
                        new ServerHealthMonitorThread(info);
                    }
                } catch (Exception e) {
                    perfLogger.throwing("LoadBase", "startServerHealthMonitorThread", e);
                    perfLogger.severe("Exception in starting health check for server: " + info);
                }
            }
            _startedHealthCheck = true;
        }
    }

    public static Thread getExecutionControllerThread() {
        if (_transactionThread != null) {
            return _transactionThread;
        }
        _transactionThread = new LoadExecutionController();
        return _transactionThread;
    }

    /**
     * Creates and starts a new PlotThread on every call, unlike the cached getters.
     */
    public static Thread getPlotThread() {
        Thread result = null;
        result = new PlotThread();
        return result;
    }

    /**
     * Milliseconds since class initialization; the current clock is also stored in _currentTime.
     */
    private static long getCurrentRunTimeMillis() {
        long result = -1;
        _currentTime = System.currentTimeMillis();
        result = _currentTime - _startTime;
        return result;
    }

    public static ThreadGroup getLoadThreadGroup() {
        return _threadGroup;
    }

    /**
     * Each counter increment holds its own lock, so total, transaction, pass and fail counts can
     * be raised at once by different threads without lost updates.
     */
    protected static void incrementTotalCounter() {
        synchronized (_synObj10) {
            _totalCount++;
        }
    }

    protected static void incrementTransactionCounter() {
        synchronized (_synObj1) {
            _transactionCounter++;
        }
    }

    protected static void incrementPassCounter() {
        synchronized (_synObj2) {
            _passCount++;
        }
    }

    protected static void incrementFailCounter() {
        synchronized (_synObj3) {
            _failCount++;
        }
    }

    /**
     * Seconds given as a float are converted to whole milliseconds by truncation, e.g. 1.2345 s
     * sleeps 1,234 ms. An interruption is logged and ends the sleep early.
     */
    public static void sleepThread(float timeToSleepInSec) {
        //      sleep for time in seconds
        long sleepTime = (long) (timeToSleepInSec * 1000);
        try {
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            perfLogger.throwing("LoadBase", "Sleep", e);
            perfLogger.severe("This should have never happened. Exception in Sleeping thread");
        }
    }

    /**
     * Stops the run once failures exceed the tolerance, e.g. a tolerance of 10 stops on the 11th
     * counted failure. It acts only when called, so its callers decide how often the limit is
     * checked.
     */
    protected static void checkForFailureCounts() {
        if (_failureControl) {
            // THIS MEANS THAT THE FAILURES NEED TO BE CHECKED
            if (getFailCasesCount() > _failureTolerance) {
                // STOP ALL THE THREADS
                perfLogger.info("Numbers Of Failures exceeded the number of failures allowed. STOPPING all threads");
                stopAllThreads();
            }
        }
    }

    /**
     * Only makes the parent directories and returns the File; the file itself comes into being
     * when a writer or stream opens it.
     */
    private static File createFile(String fileName) throws Exception {
        if (fileName == null) {
            throw new Exception("Cant create file with null name");
        }
        createParentDirs(fileName);
        File result = new File(fileName);
        return result;
    }

    /**
     * Generic locked update of a 1-based slot: element indexPlusOne minus one is incremented under
     * _synObj12.
     */
    private static void incrementArrayElement(long[] arrayToBeModified, int indexPlusOne) {
        synchronized (_synObj12) {
            arrayToBeModified[indexPlusOne - 1] = arrayToBeModified[indexPlusOne - 1] + 1;
        }
    }

    /**
     * Success and failure arrays have separate locks, so updates for the same functionality do not
     * wait for each other.
     */
    private static void incrementArrayElementSuccess(int indexPlusOne) {
        synchronized (_synObj15) {
            _successCounters[indexPlusOne - 1] = _successCounters[indexPlusOne - 1] + 1;
        }
    }

    private static void incrementArrayElementFailure(int indexPlusOne) {
        synchronized (_synObj16) {
            _failureCounters[indexPlusOne - 1] = _failureCounters[indexPlusOne - 1] + 1;
        }
    }

    /**
     * Generic locked addition to a 1-based slot under _synObj11.
     */
    private static void addToDoubleArray(double[] arrayToBeModified, double tobeAdded, int indexPlusOne) {
        synchronized (_synObj11) {
            arrayToBeModified[indexPlusOne - 1] = arrayToBeModified[indexPlusOne - 1] + tobeAdded;
        }
    }

    private static void addToDoubleArraySuccess(double tobeAdded, int indexPlusOne) {
        synchronized (_synObj13) {
            _successTimers[indexPlusOne - 1] = _successTimers[indexPlusOne - 1] + tobeAdded;
        }
    }

    private static void addToDoubleArrayFailure(double tobeAdded, int indexPlusOne) {
        synchronized (_synObj14) {
            _failureTimers[indexPlusOne - 1] = _failureTimers[indexPlusOne - 1] + tobeAdded;
        }
    }

    /**
     * Clears the run flag and the controller flag under one lock. The loops in this class poll
     * these flags, and none of them is interrupted.
     */
    public static void stopAllThreads() {
        synchronized (_synObj8) {
            perfLogger.info("Turning Flag to Run to False");
            _continueRunning = false;
            // ALSO STOP THE LOADCONTROL THREAD
            LoadThreadController.stopControllerThread();
        }
    }

    /**
     * Polled by the controller, execution, monitor, summary and plot loops to decide whether to
     * keep going.
     */
    public static boolean canRun() {
        return _continueRunning;
    }

    public static boolean isSummaryThreadRunning() {
        return LoadSummaryThread.canSummaryThreadRun();
    }

    /**
     * Looks the name up on the context class loader first. getResource returns null for a missing
     * resource, and the resulting exception leads to a file-system check. If that file does not
     * exist either, the exception is rethrown.
     */
    private static String findFullFilePath(String fileName) throws Exception {
        String fullFileName = null;
        try {
            fullFileName = Thread.currentThread().getContextClassLoader().getResource(fileName).getPath();
        } catch (Exception e) {
            // MAYBE THE FILE PROVIDED IS NOT JUST A NAME, BUT GIVE AN ABSOLUTE PATH
            File file = new File(fileName);
            if (!file.exists()) {
                perfLogger.info("Could not find file or directory named \"" + fileName + "\" in the classpath");
                throw e;
            } else {
                fullFileName = fileName;
            }
        }
        return fullFileName;
    }

    /**
     * Accepts a classpath name or a file path and writes the PDF; any failure to find the file is
     * ignored silently.
     */
    public static void plotData(String dataFilePath) {
        try {
            String fullFileName = findFullFilePath(dataFilePath);
            File dataFile = new File(fullFileName);
            plotData(dataFile);
        } catch (Exception e) {
//ignore
        }

    }

    /**
     * Reads the data file and writes every chart into the PDF at _plotFile; failures are logged.
     */
    public static void plotData(File dataFile) {
        try {
            System.setProperty("java.awt.headless", "true");
            perfLogger.info("Graph data file name is: " + dataFile.getAbsolutePath());
            FilePlotData fp = new FilePlotData(dataFile);
            plotData(fp);
        } catch (Exception e) {
            perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
            perfLogger.severe("Exception in creating a plot of the performance data captured");
        }
    }

    /**
     * Resolves the path the same way as plotData(String); if it cannot be found, the data file
     * stays null and is passed on as null.
     */
    public static List<String> plotAndGetPlotHtmlTable(String dataFilePath,
            String outputDir,
            String subFolderForOutput,
            int imgWidth,
            int imgHeight,
            boolean useTimeStamp,
            boolean useAbsFilePath) {
        File dataFile = null;
        try {
            String fullFileName = findFullFilePath(dataFilePath);
            dataFile = new File(fullFileName);
        } catch (Exception e) {
        }
        return plotAndGetPlotHtmlTable(dataFile,
                outputDir,
                subFolderForOutput,
                imgWidth,
                imgHeight,
                useTimeStamp,
                useAbsFilePath);

    }

    /**
     * If reading the data fails, null is passed on to the chart calls; should one of them throw,
     * the exception is printed and the names written so far are returned.
     */
    public static List<String> plotAndGetPlotHtmlTable(File dataFile,
            String outputDir,
            String subFolderForOutput,
            int imgWidth,
            int imgHeight,
            boolean useTimeStamp,
            boolean useAbsFilePath) {
        FilePlotData data = null;
        try {
            data = new FilePlotData(dataFile);
        } catch (Exception e) {
        }
        return plotAndGetPlotHtmlTable(data,
                outputDir,
                subFolderForOutput,
                imgWidth,
                imgHeight,
                useTimeStamp,
                useAbsFilePath);
    }

    /**
     * Writes one PNG per chart into outputDir and returns their names in chart order: five overall
     * charts, then four per functionality. Entries are absolute paths or subfolder-relative names,
     * depending on useAbsFilePath.
     */
    public static List<String> plotAndGetPlotHtmlTable(FilePlotData data,
            String outputDir,
            String subFolderForOutput,
            int imgWidth,
            int imgHeight,
            boolean useTimeStamp,
            boolean useAbsFilePath) {
        System.setProperty("java.awt.headless", "true");
        String fileName = null;
        String subFolder = "";
        // A blank subfolder puts the files straight into outputDir. The subfolder must already
        // exist, since only the file is opened here.
        if (subFolderForOutput != null && !"".equals(subFolderForOutput.trim())) {
            subFolder += subFolderForOutput + File.separator;
        }
        int imageWidth = imgWidth;
        int imageHeight = imgHeight;
        // If either size is zero or less, both are reset to 500 wide by 300 high.
        if (imageWidth <= 0 || imageHeight <= 0) {
            imageWidth = 500;
            imageHeight = 300;
        }
        String tmpAdd = "";
        // With useTimeStamp the start timestamp is appended before .png, so files from runs
        // started at different times do not overwrite each other.
        if (useTimeStamp) {
            tmpAdd = _dateString;
        }
        List<String> list = new ArrayList();
        try {
            FilePlotData fp = data;
            String yTitle = "Number of active threads";
            String chartTitle = yTitle + " Vs. Execution time";
            // Write a image and add
            String baseFileName = "threads";
            // Example: outputDir out, subfolder img and no timestamp give out/img/threads.png,
            // listed as img/threads.png when useAbsFilePath is false.
            fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
            // The column numbers follow the same layout as the HTML charts: 2 to 6 for the overall
            // charts, then four per functionality.
            int cnt = 2;
            BufferedImage image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle}, imageHeight, imageWidth);
            File pngFile = new File(fileName);
            OutputStream ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
            ChartUtilities.writeBufferedImageAsPNG(ost, image);
            ost.close();
            if (useAbsFilePath) {
                list.add(pngFile.getAbsolutePath());
            } else {
                list.add(subFolder + pngFile.getName());
            }
            cnt++;

            yTitle = "Overall transactions per minute";
            chartTitle = yTitle + " Vs. Execution time";
            baseFileName = "transvsexec";
            fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle}, imageHeight, imageWidth);
            pngFile = new File(fileName);
            ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
            ChartUtilities.writeBufferedImageAsPNG(ost, image);
            ost.close();
            if (useAbsFilePath) {
                list.add(pngFile.getAbsolutePath());
            } else {
                list.add(subFolder + pngFile.getName());
            }
            cnt++;


            yTitle = "Hits/Executions Per minute";
            chartTitle = yTitle + " Vs. Execution time";
            baseFileName = "hitsvsexec";
            fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle}, imageHeight, imageWidth);
            pngFile = new File(fileName);
            ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
            ChartUtilities.writeBufferedImageAsPNG(ost, image);
            ost.close();
            if (useAbsFilePath) {
                list.add(pngFile.getAbsolutePath());
            } else {
                list.add(subFolder + pngFile.getName());
            }
            cnt++;


            yTitle = "Average transaction time";
            chartTitle = yTitle + " Vs. Execution time";
            baseFileName = "transtimevsexec";
            fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle + " (Milliseconds)", new String[]{yTitle}, imageHeight, imageWidth);
            pngFile = new File(fileName);
            ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
            ChartUtilities.writeBufferedImageAsPNG(ost, image);
            ost.close();
            if (useAbsFilePath) {
                list.add(pngFile.getAbsolutePath());
            } else {
                list.add(subFolder + pngFile.getName());
            }
            cnt++;


            yTitle = "Overall Errors per minute";
            chartTitle = yTitle + " Vs. Execution time";
            baseFileName = "errorvsexec";
            fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle}, imageHeight, imageWidth);
            pngFile = new File(fileName);
            ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
            ChartUtilities.writeBufferedImageAsPNG(ost, image);
            ost.close();
            if (useAbsFilePath) {
                list.add(pngFile.getAbsolutePath());
            } else {
                list.add(subFolder + pngFile.getName());
            }
            cnt++;

            // Per-functionality names use the subtransaction number, e.g. succtranstime5.png for
            // subtransaction 5.
            for (int i = 0; i < numberOfFunctionalities; i++) {
                yTitle = "Average time for Successful executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                baseFileName = "succtranstime" + subTransNumbers[i];
                fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Success time (ms)", new String[]{yTitle}, imageHeight, imageWidth);
                pngFile = new File(fileName);
                ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (useAbsFilePath) {
                    list.add(pngFile.getAbsolutePath());
                } else {
                    list.add(subFolder + pngFile.getName());
                }
                cnt++;
                yTitle = "Number of Successful executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                baseFileName = "succexecpermin" + subTransNumbers[i];
                fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Successful executions per minute", new String[]{yTitle}, imageHeight, imageWidth);
                pngFile = new File(fileName);
                ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (useAbsFilePath) {
                    list.add(pngFile.getAbsolutePath());
                } else {
                    list.add(subFolder + pngFile.getName());
                }
                cnt++;

                yTitle = "Average time for Failed executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                baseFileName = "failtranstime" + subTransNumbers[i];
                fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Failure time (ms)", new String[]{yTitle}, imageHeight, imageWidth);
                pngFile = new File(fileName);
                ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (useAbsFilePath) {
                    list.add(pngFile.getAbsolutePath());
                } else {
                    list.add(subFolder + pngFile.getName());
                }
                cnt++;
                yTitle = "Number of Failed executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                baseFileName = "failtransvsexec" + subTransNumbers[i];
                fileName = outputDir + File.separator + subFolder + baseFileName + tmpAdd + ".png";
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Failed executions per minute", new String[]{yTitle}, imageHeight, imageWidth);
                pngFile = new File(fileName);
                ost = new BufferedOutputStream(new FileOutputStream(pngFile, false));
                ChartUtilities.writeBufferedImageAsPNG(ost, image);
                ost.close();
                if (useAbsFilePath) {
                    list.add(pngFile.getAbsolutePath());
                } else {
                    list.add(subFolder + pngFile.getName());
                }
                cnt++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds the PDF at _plotFile with one page per chart: a chapter heading, four blank lines and
     * the image, in the same order and with the same column numbers as the HTML charts.
     */
    public static void plotData(FilePlotData fp) {
        System.setProperty("java.awt.headless", "true");
        perfLogger.info("Graph output file name is: " + _plotFile.getAbsolutePath());
        try {
            PdfDoc doc = new PdfDoc(_plotFile);
            Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
            String yTitle = "Number of active threads";
            String chartTitle = yTitle + " Vs. Execution time";
            int cnt = 2;
            Phrase phrase = new Phrase(chartTitle.toUpperCase(), font);
            // The chapter number is cnt minus one, so the overall charts are numbered 1 to 5 and
            // the numbering continues through each functionality.
            Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            BufferedImage image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Overall transactions per minute";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Hits/Executions Per minute";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Average transaction time";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle + " (Milliseconds)", new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Overall Errors per minute";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            for (int i = 0; i < numberOfFunctionalities; i++) {
                yTitle = "Average time for Successful executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Success time (ms)", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Number of Successful executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Successful executions per minute", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Average time for Failed executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Failure time (ms)", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Number of Failed executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Failed executions per minute", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
            }
            doc.closeDocument();
        } catch (Exception e) {
            perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
            perfLogger.severe("Exception in creating a plot of the performance data captured");
        }
    }

    /**
     * Combines several data files into one data set through addForLoadPlatform and plots it into a
     * single PDF using the standard chart sequence.
     */
    public static void mergeAndPlotData(File[] dataFile, String outputPdfFile) {
        try {
            System.setProperty("java.awt.headless", "true");
            File plotFile = null;

            String plotFileName = null;
            try {
                // .pdf is appended when missing; a null name throws at trim and falls back to the
                // bundle name, _imp_ and the start timestamp.
                if (!outputPdfFile.trim().endsWith(".pdf")) {
                    plotFileName = outputPdfFile.trim() + ".pdf";
                } else {
                    plotFileName = outputPdfFile;
                }
                File file = createFile(plotFileName);
                plotFile = file;
                perfLogger.info("Plotting superimposed data to file: " + plotFile.getAbsolutePath());

            } catch (Exception e) {
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                plotFileName = _resourceName + "_imp_" + _dateString + ".pdf";
                File file = createFile(plotFileName);
                plotFile = file;
                perfLogger.warning("Could not create output pdf file. Using default plot file: " + plotFile.getAbsolutePath());
            }
            perfLogger.info("Graph output file name for superimposed graphs is: " + plotFile.getAbsolutePath());
            FilePlotData fp = null;

            // fp starts as null and each file's data is passed the set built so far through
            // addForLoadPlatform; an empty array leaves it null.
            for (int i = 0; i < dataFile.length; i++) {
                FilePlotData tmpData = new FilePlotData(dataFile[i]);
                fp = tmpData.addForLoadPlatform(fp);
            }

            PdfDoc doc = new PdfDoc(plotFile);
            Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
            String yTitle = "Number of active threads";
            String chartTitle = yTitle + " Vs. Execution time";
            int cnt = 2;
            Phrase phrase = new Phrase(chartTitle.toUpperCase(), font);
            Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            BufferedImage image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Overall transactions per minute";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Hits/Executions Per minute";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Average transaction time";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle + " (Millseconds)", new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Overall Errors per minute";
            chartTitle = yTitle + " Vs. Execution time";
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", yTitle, new String[]{yTitle});
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            for (int i = 0; i < numberOfFunctionalities; i++) {
                yTitle = "Average time for Successful executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Success time (Millseconds)", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Number of Successful executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Successful executions per minute", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Average time for Failed executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Average Failure time (Millseconds)", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Number of Failed executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fp, 1, new int[]{cnt}, chartTitle, "Execution time (Minutes)", "Failed executions per minute", new String[]{yTitle});
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
            }
            doc.closeDocument();
        } catch (Exception e) {
            perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
            perfLogger.severe("Exception in creating a plot of the performance data captured");
        }
    }

    /**
     * Writes one PDF in which each chart overlays the same column from every data file, one series
     * per file, labeled with its version.
     */
    public static void plotData(File[] dataFiles, String[] versions, String outputPdfFile) {
        String[] vsns = new String[dataFiles.length];
        for (int i = 0; i < vsns.length; i++) {
            vsns[i] = "Version " + (i + 1);
        }
        // Labels default to Version 1, Version 2 and so on. A versions array of the same length
        // replaces them entry by entry, with null entries keeping the default; an array of any
        // other length is ignored.
        if (versions != null && versions.length == vsns.length) {
            for (int i = 0; i < vsns.length; i++) {
                if (versions[i] != null) {
                    vsns[i] = versions[i];
                }
            }
        }
        File plotFile = null;
        try {
            System.setProperty("java.awt.headless", "true");
            for (int i = 0; i < dataFiles.length; i++) {
                perfLogger.info("Graph data file name for " + vsns[i] + " is: " + dataFiles[i].getAbsolutePath());
            }

            String plotFileName = null;
            try {
                if (!outputPdfFile.trim().endsWith(".pdf")) {
                    plotFileName = outputPdfFile.trim() + ".pdf";
                } else {
                    plotFileName = outputPdfFile;
                }
                File file = createFile(plotFileName);
                plotFile = file;
                perfLogger.info("Plotting superimposed data to file: " + plotFile.getAbsolutePath());

            } catch (Exception e) {
                perfLogger.throwing("LoadBase", "Setup-Static", e);
                plotFileName = _resourceName + "_imp_" + _dateString + ".pdf";
                File file = createFile(plotFileName);
                plotFile = file;
                perfLogger.warning("Could not create output pdf file. Using default plot file: " + plotFile.getAbsolutePath());
            }
            perfLogger.info("Graph output file name for superimposed graphs is: " + plotFile.getAbsolutePath());
            FilePlotData[] fps = new FilePlotData[dataFiles.length];

            for (int i = 0; i < fps.length; i++) {
                fps[i] = new FilePlotData(dataFiles[i]);
            }
            PdfDoc doc = new PdfDoc(plotFile);
            Font font = FontFactory.getFont("Courier", 16, Font.ITALIC, Color.BLUE);
            String yTitle = "Number of active threads";
            String chartTitle = yTitle + " Vs. Execution time";
            String[] seriesDescs = new String[fps.length];
            for (int i = 0; i < seriesDescs.length; i++) {
                seriesDescs[i] = yTitle + " - " + vsns[i];
            }

            int cnt = 2;
            Phrase phrase = new Phrase(chartTitle.toUpperCase(), font);
            Chapter chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            // This overload takes the column number directly and draws one series per data file.
            BufferedImage image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", yTitle, seriesDescs);
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Overall transactions per minute";
            chartTitle = yTitle + " Vs. Execution time";
            for (int i = 0; i < seriesDescs.length; i++) {
                seriesDescs[i] = yTitle + " - " + vsns[i];
            }
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", yTitle, seriesDescs);
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;

            yTitle = "Hits/Executions Per minute";
            chartTitle = yTitle + " Vs. Execution time";
            for (int i = 0; i < seriesDescs.length; i++) {
                seriesDescs[i] = yTitle + " - " + vsns[i];
            }
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", yTitle, seriesDescs);
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;

            yTitle = "Average transaction time";
            chartTitle = yTitle + " Vs. Execution time";
            for (int i = 0; i < seriesDescs.length; i++) {
                seriesDescs[i] = yTitle + " - " + vsns[i];
            }
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", yTitle + " (Milliseconds)", seriesDescs);
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;


            yTitle = "Overall Errors per minute";
            chartTitle = yTitle + " Vs. Execution time";
            for (int i = 0; i < seriesDescs.length; i++) {
                seriesDescs[i] = yTitle + " - " + vsns[i];
            }
            phrase = new Phrase(chartTitle.toUpperCase(), font);
            chapter = new Chapter(new Paragraph(phrase), cnt - 1);
            image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", yTitle, seriesDescs);
            doc.addSingleElement(chapter);
            doc.addMultipleNewLine(4);
            doc.addSingleElement(image);
            doc.addNewPage();
            cnt++;

            for (int i = 0; i < numberOfFunctionalities; i++) {
                yTitle = "Average time for Successful executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                for (int j = 0; j < seriesDescs.length; j++) {
                    seriesDescs[j] = yTitle + " - " + vsns[j];
                }
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", "Average Success time (ms)", seriesDescs);
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;

                yTitle = "Number of Successful executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                for (int j = 0; j < seriesDescs.length; j++) {
                    seriesDescs[j] = yTitle + " - " + vsns[j];
                }
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", "Successful executions per minute", seriesDescs);
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Average time for Failed executions";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                for (int j = 0; j < seriesDescs.length; j++) {
                    seriesDescs[j] = yTitle + " - " + vsns[j];
                }
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", "Average Failure time (ms)", seriesDescs);
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
                yTitle = "Number of Failed executions per minute";
                chartTitle = yTitle + " for " + functionalityDescs[i] + " Vs. Execution time";
                for (int j = 0; j < seriesDescs.length; j++) {
                    seriesDescs[j] = yTitle + " - " + vsns[j];
                }
                phrase = new Phrase(chartTitle.toUpperCase(), font);
                chapter = new Chapter(new Paragraph(phrase), cnt - 1);
                image = PlotGraphs.createXYLineImage(fps, 1, cnt, chartTitle, "Execution time (Minutes)", "Failed executions per minute", seriesDescs);
                doc.addSingleElement(chapter);
                doc.addMultipleNewLine(4);
                doc.addSingleElement(image);
                doc.addNewPage();
                cnt++;
            }
            doc.closeDocument();
        } catch (Exception e) {
            perfLogger.throwing("LoadSummaryThread", "plotGraph", e);
            perfLogger.severe("Exception in creating a plot of the performance data captured");
        }

    }

    /**
     * Plots the data file named by the first argument into the configured PDF. Loading this class
     * runs the static setup first, so the properties bundle must be found or the process exits
     * with status 1.
     */
    public static void main(String[] args) {
//find data file and plot it
        plotData(args[0]);
    }
}
