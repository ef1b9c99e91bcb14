/*
 * Drives a load test from a resource bundle: main reads the run settings, starts the controller,
 * monitor and health threads through LoadThread and LoadBase, creates a fixed pool of LoadThread
 * workers sized to the thread maximum, and then varies how many of them are resumed. Four modes
 * come from the properties: a static ramp that resumes workers in array order at fixed intervals,
 * a steady-rate loop that keeps the per-minute transaction count inside a band, a loop whose band
 * is driven by an external monitor class invoked by reflection, and a loop that follows a thread
 * count read from a file. The three dynamic modes share runningList and suspendedList and move
 * workers between them from index 0. A missing or malformed required setting ends the process with
 * exit status 1 before any worker is created.
 */
package org.velronix.performance;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.velronix.util.StringParseUtility;

/**
 * Holds only static code: main runs the whole test on the calling thread,
 * getNumberOfDynamicThreads serves the file-driven mode, and sleepForTime paces the three dynamic
 * control loops.
 */
public class LoadRunner {

	/**
	 * Shared with both helpers; main assigns it from LoadThread.getLogger() before anything else
	 * logs, so the helpers must not be called before that.
	 */
	private static Logger logger = null;

	/**
	 * Works in three phases: settings are read into locals, with each optional one falling back to
	 * a default when absent or malformed; support threads and the worker pool are started; then
	 * one control branch runs. The static ramp returns once the maximum is reached, while the
	 * dynamic loops run until LoadBase.canRun() turns false. The command-line arguments are not
	 * read.
	 */
	public static void main(String[] args) {
		// -1 marks a value not yet read; in the dynamic modes the start count, increment count and
		// increment period keep it because setup never reads them.
		int startThreadNumber = -1;
		int maxNumberOfThreads = -1;
		int threadIncrementCount = -1;
		int timeBetweenIncrementsInSecond = -1;
		// A negative run time makes setup read the stop file path; otherwise stopfilePath stays
		// null when both reach getControllerThread.
		double runTimeInMins = -1.0;
		String stopfilePath = null;
		long failureTolerance = -1;
		ResourceBundle resource = null;

		boolean isDynamicLoadProfile = false;
		// The band for the rate-based modes is read from properties only in constant-rate mode;
		// the external-monitor loop overwrites it at run time.
		boolean isSteadyTransactionRate = false;
		double transRateLowLimit = 0.0;
		double transRateHighLimit = 0.0;

		String dynamicFileName = null;
		long dynamicInfoCheckInterval = 0;

		// These intervals are in minutes and are not read from the properties, so the steady and
		// external-monitor loops each sample once every 60000 ms.
		int steadystatecheckinterval = 1;
		int extmonstatecheckinterval = 1;

		// These initial values hold only when the settings are absent from the flow; if the
		// think-time properties fail to parse, the catch blocks below use their own fallbacks
		// instead.
		boolean changeThinkTimeForSteady = true;
		float increaseInThinkTime = 0.10f;
		int maxNumberOfIncreaseInThink = 10;

		// The reflective monitor parts are filled in only in external-monitor mode: the class
		// name, a no-argument instance, and the method looked up on it.
		boolean externalMonitorForTrans = false;
		String externalClassName = null;
		Class externalMonitorClass = null;
		Object externalMonitorObject = null;
		String externalMethodName = null;
		Method externalMethod = null;

		boolean changeThinkTimeForExtMon = true;
		float increaseInThinkTimeExtMon = 0.10f;
		int maxNumberOfIncreaseInThinkExtMon = 10;

		// Only the dynamic modes use these lists; every worker starts in suspendedList, moves to
		// runningList when resumed and moves back when suspended, always taken from index 0.
		List runningList = null;
		List suspendedList = null;

		// Sent to LoadBase only when killallthreadsatend is true and the wait property parses;
		// otherwise this value goes unused.
		int timeToWaitInSecBeforeKill = 60;
		boolean forceStopThreadsAtEnd = false;

		/* Reading information from property file */
		try {
			// The logger and the settings bundle both come from LoadThread; every property below
			// is looked up in that bundle by its full key.
			logger = LoadThread.getLogger();
			resource = LoadThread.getResource();

			// A missing key, or any value other than true or false (trimmed, case-insensitive),
			// falls into the catch and selects the static, non-dynamic profile.
			try {
				String isDynamic = resource
						.getString("org.velronix.performance.isdynamicworkload");
				if ("true".equalsIgnoreCase(isDynamic.trim())) {
					isDynamicLoadProfile = true;
					logger.info("Using Dynamic Load Profile");
				} else if ("false".equalsIgnoreCase(isDynamic.trim())) {
					isDynamicLoadProfile = false;
					logger.info("Not using Dynamic Load Profile");
				} else {
					throw new Exception(
							"Unknown value for org.velronix.performance.isdynamicworkload: "
									+ isDynamic);
				}
			} catch (Exception e) {
				logger.throwing("LoadRunner", "Getting property value", e);
				logger
						.warning("Failure in getting property of org.velronix.performance.isdynamicworkload. Using default value of false");
				isDynamicLoadProfile = false;
			}

			// Unlike the other flags, a missing key or an unknown value here quietly means false.
			try {
				String killStr = resource.getString("org.velronix.performance.killallthreadsatend");
				if ("true".equalsIgnoreCase(killStr.trim())) {
					forceStopThreadsAtEnd = true;
				} else if ("false".equalsIgnoreCase(killStr.trim())) {
					forceStopThreadsAtEnd = false;
				} else {
					forceStopThreadsAtEnd = false;
				}
			} catch (Exception e) {
				forceStopThreadsAtEnd = false;
				logger.throwing("LoadRunner", "Getting property value", e);
			}
			// Set on LoadBase before any worker exists.
			LoadBase.setForceQuit(forceStopThreadsAtEnd);
			if (forceStopThreadsAtEnd) {
				// A missing key or a parse error is swallowed; the setter call is then skipped, so
				// LoadBase's wait is left untouched.
				try {
					timeToWaitInSecBeforeKill = Integer.parseInt(resource.getString("org.velronix.performance.timebeforekillthreadatend"));
					LoadBase.setTimeToWaitInSecBeforeKill(timeToWaitInSecBeforeKill);
				} catch (Exception e) {
				}
			}

			// A dynamic profile picks one of three sub-modes: constant rate, external monitor, or,
			// when neither flag is true, a thread count read from a file.
			if (isDynamicLoadProfile) {
				try {
					String isSteady = resource
							.getString("org.velronix.performance.isconstanttransactionrate");
					if ("true".equalsIgnoreCase(isSteady.trim())) {
						isSteadyTransactionRate = true;
						logger.info("Using constant transaction rate");
					} else if ("false".equalsIgnoreCase(isSteady.trim())) {
						isSteadyTransactionRate = false;
						logger.info("Not using constant transaction rate");
					} else {
						throw new Exception(
								"Unknown value for org.velronix.performance.isconstanttransactionrate: "
										+ isSteady);
					}
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Getting property value", e);
					logger
							.warning("Failure in getting property of org.velronix.performance.isconstanttransactionrate. Using default value of false");
					isSteadyTransactionRate = false;
				}

				try {
					String isExternal = resource
							.getString("org.velronix.performance.hasexternalmonitorfortransaction");
					if ("true".equalsIgnoreCase(isExternal.trim())) {
						externalMonitorForTrans = true;
						logger.info("Using constant transaction rate");
					} else if ("false".equalsIgnoreCase(isExternal.trim())) {
						externalMonitorForTrans = false;
						logger.info("Not using constant transaction rate");
					} else {
						throw new Exception(
								"Unknown value for org.velronix.performance.hasexternalmonitorfortransaction: "
										+ isExternal);
					}
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Getting property value", e);
					logger
							.warning("Failure in getting property of org.velronix.performance.hasexternalmonitorfortransaction. Using default value of false");
					externalMonitorForTrans = false;
				}

				// This throw has no local catch, so the outer handler logs it and exits with
				// status 1.
				if (isSteadyTransactionRate && externalMonitorForTrans) {
					throw new Exception(
							"Profile can not have both steady state transaction as well as external monitor for maintaining transaction rate");
				}

				// Both limits are required, and an unparsable number ends the run. They are
				// compared against the number of transactions gained in each one-minute check, and
				// equal limits are allowed.
				if (isSteadyTransactionRate) {
					String lowLimit = resource
							.getString("org.velronix.performance.transrateperminlowlimit");
					transRateLowLimit = Double.parseDouble(lowLimit);
					String highLimit = resource
							.getString("org.velronix.performance.transrateperminhighlimit");
					transRateHighLimit = Double.parseDouble(highLimit);
					if (transRateHighLimit < transRateLowLimit) {
						throw new Exception(
								"Transaction rate high limit can not be less that transaction rate low limit. Values in property file:- High limit: "
										+ transRateHighLimit
										+ ", Low limit: "
										+ transRateLowLimit);
					}

					runTimeInMins = Double
							.parseDouble(resource
									.getString("org.velronix.performance.runtimeinminute"));
					// The stop file path is read, and therefore required, only when the run time
					// is negative.
					if (runTimeInMins < 0.0) {
						stopfilePath = resource
								.getString("org.velronix.performance.stopfilepath");
					}

					try {
						String changeThinkTime = resource
								.getString("org.velronix.performance.changethinktimeforsteadystate");
						if ("true".equalsIgnoreCase(changeThinkTime.trim())) {
							changeThinkTimeForSteady = true;
							logger
									.info("Changing think time to attain steady state:  "
											+ changeThinkTimeForSteady);
						} else if ("false".equalsIgnoreCase(changeThinkTime
								.trim())) {
							changeThinkTimeForSteady = false;
							logger
									.info("Changing think time to attain steady state:  "
											+ changeThinkTimeForSteady);
						} else {
							throw new Exception(
									"Unknown value for org.velronix.performance.changethinktimeforsteadystate: "
											+ changeThinkTime);
						}
					} catch (Exception ex) {
						logger.throwing("LoadRunner",
								"Getting property value", ex);
						logger
								.warning("Failure in getting property of org.velronix.performance.changethinktimeforsteadystate. Using default value of true");
						changeThinkTimeForSteady = true;
					}

					// When these properties are missing or unparsable, the fallbacks are 0.15 and
					// 6, not the initial 0.10 and 10.
					if (changeThinkTimeForSteady) {
						try {
							String bumpThinkTime = resource
									.getString("org.velronix.performance.thinktimeincreaseforsteadystate");
							increaseInThinkTime = Float
									.parseFloat(bumpThinkTime);
						} catch (Exception ex) {
							increaseInThinkTime = 0.15f;
							logger.throwing("LoadRunner",
									"Getting property value", ex);
							logger
									.warning("Failure in getting property of org.velronix.performance.thinktimeincreaseforsteadystate. Using default value of: "
											+ increaseInThinkTime);
						}

						try {
							String maxThinkSteady = resource
									.getString("org.velronix.performance.maxnumberthinktimeincrease");
							maxNumberOfIncreaseInThink = Integer
									.parseInt(maxThinkSteady);
						} catch (Exception ex) {
							maxNumberOfIncreaseInThink = 6;
							logger.throwing("LoadRunner",
									"Getting property value", ex);
							logger
									.warning("Failure in getting property of org.velronix.performance.maxnumberthinktimeincrease. Using default value of: "
											+ maxNumberOfIncreaseInThink);
						}
					}
				} else if (externalMonitorForTrans) {
					// External-monitor mode reads the same run time and stop file settings, then
					// its own think-time settings, with fallbacks of 0.10 and 10.
					runTimeInMins = Double
							.parseDouble(resource
									.getString("org.velronix.performance.runtimeinminute"));
					if (runTimeInMins < 0.0) {
						stopfilePath = resource
								.getString("org.velronix.performance.stopfilepath");
					}

					try {
						String changeThinkTime = resource
								.getString("org.velronix.performance.changethinktimeexternalmon");
						if ("true".equalsIgnoreCase(changeThinkTime.trim())) {
							changeThinkTimeForExtMon = true;
							logger
									.info("Changing think time to attain state using external monitor:  "
											+ changeThinkTimeForExtMon);
						} else if ("false".equalsIgnoreCase(changeThinkTime
								.trim())) {
							changeThinkTimeForExtMon = false;
							logger
									.info("Changing think time to attain state using external monitor:  "
											+ changeThinkTimeForExtMon);
						} else {
							throw new Exception(
									"Unknown value for org.velronix.performance.changethinktimeforsteadystate: "
											+ changeThinkTime);
						}
					} catch (Exception ex) {
						logger.throwing("LoadRunner",
								"Getting property value", ex);
						logger
								.warning("Failure in getting property of org.velronix.performance.changethinktimeexternalmon. Using default value of true");
						changeThinkTimeForExtMon = true;
					}

					if (changeThinkTimeForExtMon) {
						try {
							String bumpThinkTime = resource
									.getString("org.velronix.performance.thinktimeincreaseforextmon");
							increaseInThinkTimeExtMon = Float
									.parseFloat(bumpThinkTime);
						} catch (Exception ex) {
							increaseInThinkTimeExtMon = 0.10f;
							logger.throwing("LoadRunner",
									"Getting property value", ex);
							logger
									.warning("Failure in getting property of org.velronix.performance.thinktimeincreaseforextmon. Using default value of: "
											+ increaseInThinkTime);
						}

						try {
							String maxThinkSteady = resource
									.getString("org.velronix.performance.maxnumberthinktimeincreaseextmon");
							maxNumberOfIncreaseInThinkExtMon = Integer
									.parseInt(maxThinkSteady);
						} catch (Exception ex) {
							maxNumberOfIncreaseInThinkExtMon = 10;
							logger.throwing("LoadRunner",
									"Getting property value", ex);
							logger
									.warning("Failure in getting property of org.velronix.performance.maxnumberthinktimeincrease. Using default value of: "
											+ maxNumberOfIncreaseInThinkExtMon);
						}
					}

					// The monitor class name has no default, so a missing key ends the run with
					// status 1.
					externalClassName = resource
							.getString("org.velronix.performance.exttransratemonitorclass");
					logger
							.info("Using external class for controlling transaction rate: "
									+ externalClassName);
					// A missing method-name key falls back to isTransactionRateCorrect rather than
					// failing the setup.
					try {
						externalMethodName = resource
								.getString("org.velronix.performance.exttransratemonitormethodname");
					} catch (Exception ex) {
						externalMethodName = "isTransactionRateCorrect";
						logger.throwing("LoadRunner",
								"Getting property value", ex);
						logger
								.warning("Failure in getting property of org.velronix.performance.thinktimeincreaseforextmon. Using default value of: "
										+ externalMethodName);
					}

					// The class needs an accessible no-argument constructor and a public
					// no-argument method of that name whose result can be cast to Boolean. The
					// cast is done at every check in the loop, not here.
					externalMonitorClass = Class.forName(externalClassName
							.trim());
					externalMonitorObject = externalMonitorClass.newInstance();
					externalMethod = externalMonitorClass.getMethod(
							externalMethodName);
				} else {
					// In file-driven mode the thread-info file key is required, and the stop file
					// path is required too, because this mode ignores the run time.
					dynamicFileName = resource
							.getString("org.velronix.performance.dynamicthreadinfofile");
					StringParseUtility
							.getFullPathToFile(dynamicFileName);

					// This interval is in milliseconds, unlike the minute-based loops, and falls
					// back to 2000.
					try {
						dynamicInfoCheckInterval = Long
								.parseLong(resource
										.getString("org.velronix.performance.dynamicthreadinfocheckinterval"));
					} catch (Exception ex) {
						logger.throwing("LoadRunner",
								"Getting property value", ex);
						logger
								.warning("Failure in getting property of org.velronix.performance.dynamicthreadinfocheckinterval. Using default value of 2000 ms");
						dynamicInfoCheckInterval = 2000;
					}

					runTimeInMins = -1.0; // Set to negative value so that time
					// based stopping of the
					// threads is not done.
					stopfilePath = resource
							.getString("org.velronix.performance.stopfilepath");
				}
			}

			// The static profile requires an initial count of at least 0 and an increment count;
			// the maximum and the increment period are read only when the increment is positive.
			if (!isDynamicLoadProfile) {
				/* Getting initial start up load test related information */
				startThreadNumber = Integer
						.parseInt(resource
								.getString("org.velronix.performance.initialthreadcount"));
				logger.info("Start Number of threads: " + startThreadNumber);
				if (startThreadNumber < 0) {
					throw new Exception(
							"Start number of threads can not be negative. You provided number as: "
									+ startThreadNumber);
				}

				threadIncrementCount = Integer
						.parseInt(resource
								.getString("org.velronix.performance.threadincrementcount"));
				logger.info("Threads to be incremented: "
						+ threadIncrementCount);
				if (threadIncrementCount > 0) {
					maxNumberOfThreads = Integer
							.parseInt(resource
									.getString("org.velronix.performance.maxthreadcount"));
					logger.info("Maximum number of threads: "
							+ maxNumberOfThreads);
					timeBetweenIncrementsInSecond = Integer
							.parseInt(resource
									.getString("org.velronix.performance.threadincrementtimeinsec"));
					// A start above the maximum is clamped because only maxNumberOfThreads workers
					// will exist. For example, a start of 20 with a maximum of 15 begins at 15.
					if (startThreadNumber > maxNumberOfThreads) {
						logger
								.info("Maximum number of threads ("
										+ maxNumberOfThreads
										+ ") is less than the start number of threads. Setting starting number of threads to: "
										+ maxNumberOfThreads);
						startThreadNumber = maxNumberOfThreads;
					}

					if (timeBetweenIncrementsInSecond < 0) {
						throw new Exception(
								"Thread increment time can not be negative. You provided increment time as: "
										+ timeBetweenIncrementsInSecond);
					}
				} else {
					// With a zero or negative increment there is no ramp, and the pool is sized
					// exactly to the start count.
					maxNumberOfThreads = startThreadNumber;
				}

				runTimeInMins = Double
						.parseDouble(resource
								.getString("org.velronix.performance.runtimeinminute"));
				if (runTimeInMins < 0.0) {
					stopfilePath = resource
							.getString("org.velronix.performance.stopfilepath");
				}
			}else{
				// Every dynamic mode sizes the worker pool from maxthreadcount, which must be
				// present and parse as an int.
				maxNumberOfThreads = Integer
				.parseInt(resource.getString("org.velronix.performance.maxthreadcount"));
				logger.info("Maximum number of threads: " + maxNumberOfThreads);
			}
			// failuresallowed is optional; -1 is the fallback that is later handed to
			// LoadThread.setMaxFailureCount.
			try {
				failureTolerance = Long
						.parseLong(resource
								.getString("org.velronix.performance.failuresallowed"));
			} catch (Exception e) {
				failureTolerance = -1;
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger
						.warning("Could not find maximum number of failures allowed from property file. Using default value of uncontrolled number of failures allowed");
			}
		} catch (Exception e) {
			// Any missing or malformed required setting, or the conflicting-mode check, lands here
			// and ends the process before any worker is created.
			logger.throwing("LoadRunner", "Setup-Main", e);
			logger
					.severe("One or more information needed for setting up performance test could not be found or values were wrong");
			System.exit(1);
		}

		/* Time control thread to stop the execution on time */
		Thread timeControlThread = null;
		try {
			// Receives the run time and stop file chosen above. A failure here, or in starting the
			// execution controller, exits with status 0 rather than the 1 used for setup errors.
			timeControlThread = LoadThread.getControllerThread(runTimeInMins,
					stopfilePath);
			logger.info("Started the time management thread");
		} catch (Exception e) {
			logger.throwing("LoadRunner", "Setup-Main", e);
			logger.severe("Could not start the time management thread");
			System.exit(0);
		}

		// Execution controller thread
		Thread executionControlThread = null;
		try {
			executionControlThread = LoadThread
					.getExecutionControllerThread();
			logger.info("Started the execution controller thread");
		} catch (Exception e) {
			logger.throwing("LoadRunner", "Setup-Main", e);
			logger.severe("Could not start the execution controller thread");
			System.exit(0);
		}

		Thread monitorServerThread = null;
		try {
			// A null return is not an error and means no server monitoring; an exception only logs
			// a warning, and the run continues.
			monitorServerThread = LoadThread.getServerMonitorThread();
			if (monitorServerThread == null) {
				logger.info("No server monitoring will be done");
			} else {
				logger.info("Monitoring Servers");
			}
		} catch (Exception ex) {
			logger.throwing("LoadRunner", "Setup-Main", ex);
			logger.warning("Could not start the monitor server thread");
		}
		// Set before any worker is created or started.
		LoadThread.setMaxFailureCount(failureTolerance);

		LoadBase.startServerHealthMonitorThread();

		runningList = new ArrayList();
		suspendedList = new ArrayList();

		/*
		 * Create all the threads with maximum number of threads
		 */
		Thread[] thread = new LoadThread[maxNumberOfThreads];

		// The array's runtime type is LoadThread[], so every element is a LoadThread, which the
		// casts to LoadThread further down depend on.
		logger.fine("Creating " + maxNumberOfThreads
				+ " number of maximum threads");
		// Every worker is created up front and listed as suspended; the dynamic modes draw from
		// the head of this list.
		for (int i = 0; i < thread.length; i++) {
			thread[i] = new LoadThread();
			suspendedList.add(thread[i]);
			logger.finest("Created new thread - " + " " + thread[i].toString());
		}

		/*
		 * Starting all the threads
		 */
		int failureCount = 0;
		// All workers are started here, including ones that the ramp or a control loop resumes
		// only later. A worker that fails to start is counted but stays in the array and in
		// suspendedList.
		for (int i = 0; i < thread.length; i++) {
			try {
				thread[i].start();
				// resetHandlers runs once, right after thread 0 starts; if thread 0 fails to
				// start, it is not called at all.
				if (i == 0) {
					/*
					 * Reset the handlers once the first thread has been
					 * started
					 */
					LoadBase.resetHandlers();
				}
				logger.finest("Started thread - " + " " + thread[i].toString());
			} catch (Exception e) {
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.severe("Thread " + "- " + thread[i].toString()
						+ " could NOT be started");
				failureCount++;
			}
		}

		/*
		 * If Dynamic profiling is not used then the number of threads is
		 * incremented statically
		 */
		if (!isDynamicLoadProfile) {
			try {
				// Resumes the first startThreadNumber workers in array order, which the ramp below
				// relies on; any failure exits with status 1.
				for (int i = 0; i < startThreadNumber; i++) {
					((LoadThread) thread[i]).resumeThread();
					logger.finest("Resuming thread - " + " "
							+ thread[i].toString());
				}
			} catch (Exception e) {
				logger.throwing("LoadRunner",
						"Resuming of intial Threads -Main", e);
				logger.severe("Failure in resuming of new threads. Could not continue");
				System.exit(1);
			}

			// With more than two workers, the run is stopped when at most one started; for
			// example, with 10 workers it stops when failureCount is above 8. Pools of one or two
			// are not checked.
			if (thread.length > 2) {
				if (failureCount > thread.length - 2) {
					logger
							.severe("Threads could NOT be started properly and hence tests could not be run");
					LoadThread.stopAllThreads();
				}
			}

			// Each branch starts its own summary and plot threads after the workers exist, and a
			// failure only logs.
			Thread summaryThread = null;
			try {
				summaryThread = LoadThread.getSummaryThread();
				logger.info("Started the summary thread");
			} catch (Exception e) {
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.severe("Could not start the summary thread");
			}

			Thread plotThread = null;
			try {
				plotThread = LoadThread.getPlotThread();
				logger.info("Started the plot thread");
			} catch (Exception e) {
				logger.throwing("LoadRunner", "Setup-Main", e);
				logger.severe("Could not start the plot thread");
			}

			try {
				// Each ramp round sleeps the increment period, then resumes workers by index,
				// taking LoadBase's running count as the index of the first worker not yet
				// resumed. It ends when that count reaches the maximum or LoadThread.canRun()
				// turns false. For example, with start 4, maximum 10 and increment 4, indexes 4 to
				// 7 are resumed, then the remaining difference of 2 shrinks the step and indexes 8
				// and 9 finish the ramp.
				if (threadIncrementCount > 0) {
					int beginNumber = LoadBase.getCurrentNumberOfRunningThreads();
					while (beginNumber < maxNumberOfThreads
							&& LoadThread.canRun()) {
						long waitTime = timeBetweenIncrementsInSecond * 1000;
						logger.finest("Waiting for time " + waitTime
								+ " to increment threads");
						Thread.sleep(waitTime);
						long difference = maxNumberOfThreads - beginNumber;
						// The step stays shrunk for the final round, which keeps beginNumber + i
						// inside the array.
						if (difference < threadIncrementCount) {
							threadIncrementCount = (int) difference;
							logger
									.info("Only "
											+ difference
											+ " number of threads needed to be increased to reach the maximum number of threads "
											+ maxNumberOfThreads
											+ ". Hence increasing number of threads by "
											+ difference);
						}

						for (int i = 0; i < threadIncrementCount; i++) {
							((LoadThread) thread[beginNumber + i])
									.resumeThread();
						}
						beginNumber = LoadBase.getCurrentNumberOfRunningThreads();
					}
					// This message is also logged when the run stops during the ramp, since the
					// loop also exits on canRun().
					logger
							.info("Number of threads have reached the maximum number of threads. No more increment in number of threads needed");
				} else {
					logger.fine("No increment in number of threads needed");
				}
			} catch (Exception e) {
				logger.throwing("LoadRunner", "Addition of Threads -Main", e);
				logger.severe("Failure in addition of new threads");
			}
		} else if (isSteadyTransactionRate) {
			// In steady-rate control, the transactions gained since the previous check are
			// compared with the low/high band, and the target thread count moves by one toward the
			// band. It never rises above maxNumberOfThreads and is never reduced below 1. The
			// target starts at 0, so the first low reading resumes the first worker.
			try {
				int currentNumOfThreads = 0;
				int previousNumberofThreads = 0;
				int currentTransactionRate = 0;
				long prevTansCount = 0;
				long currTransCount = 0;

				boolean doIncrease = false;
				boolean doDecrease = false;

				boolean prevIncrease = false;
				boolean prevDecrease = false;

				int patternCounter = 0;

				int numberOfTimeIncreased = 0;

				Thread summaryThread = null;
				try {
					summaryThread = LoadThread.getSummaryThread();
					logger.info("Started the summary thread");
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the summary thread");
				}

				Thread plotThread = null;
				try {
					plotThread = LoadThread.getPlotThread();
					logger.info("Started the plot thread");
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the plot thread");
				}

				while (LoadBase.canRun()) {
					currTransCount = LoadBase.getNumberOfTotalTransactions();
					// On the first pass prevTansCount is 0, so this rate covers every transaction
					// recorded so far.
					currentTransactionRate = (int) (currTransCount - prevTansCount);
					prevTansCount = currTransCount;

					// The previous direction is saved before reclassifying so that reversals can
					// be detected.
					prevIncrease = doIncrease;
					prevDecrease = doDecrease;

					// patternCounter counts consecutive reversals: a move opposite to the previous
					// one adds one, a repeat of the same move restarts it at 1, and an in-band
					// reading clears it to 0. For example, low, high, low gives 1, 2, 3, which
					// trips the check below.
					if (currentTransactionRate < transRateLowLimit) {
						/*
						 * Do increase add threads
						 */
						doIncrease = true;
						doDecrease = false;

						if (prevDecrease) {
							patternCounter++;
						} else {
							patternCounter = 1;
						}

						logger
								.info("Current transaction rate: "
										+ currentTransactionRate
										+ " is lower than low limit on transaction rate: "
										+ transRateLowLimit
										+ ". Increase in number of threads needed");
					} else if (currentTransactionRate >= transRateLowLimit
							&& currentTransactionRate <= transRateHighLimit) {
						/*
						 * Do nothing
						 */
						doIncrease = false;
						doDecrease = false;
						patternCounter = 0;

						logger
								.info("Current transaction rate: "
										+ currentTransactionRate
										+ " is between low limit: "
										+ transRateLowLimit + " and high limit: "
										+ transRateHighLimit
										+ ". No change in number of threads needed");
					} else {
						/*
						 * Do decrease remove threads
						 */
						doIncrease = false;
						doDecrease = true;

						if (prevIncrease) {
							patternCounter++;
						} else {
							patternCounter = 1;
						}
						logger
								.info("Current transaction rate: "
										+ currentTransactionRate
										+ " is higher than high limit on transaction rate: "
										+ transRateHighLimit
										+ ". Decrease in number of threads needed");
					}

					// The counter is reset whether or not think time is raised. Because the limit
					// test uses <=, a limit of 6 allows 7 raises.
					if (patternCounter > 2) {
						/*
						 * Alternating increase/decrease pattern found, so
						 * increase think time
						 */
						if (changeThinkTimeForSteady) {
							if (numberOfTimeIncreased <= maxNumberOfIncreaseInThink) {
								logger
										.info("Increase decrease pattern found. Increasing think time by: "
												+ increaseInThinkTime
												+ " sec");
								LoadBase.increaseAllThinkTime(increaseInThinkTime);
								numberOfTimeIncreased++;
							} else {
								logger
										.info("Increase decrease pattern found. Can not increase think time as already increased think time maximum number of allowed time: "
												+ maxNumberOfIncreaseInThink);
							}
						}
						patternCounter = 0;
					}

					// Only the target moves here; the lists are changed afterwards by comparing
					// the target with the previous one.
					if (doIncrease) {
						// For example, once the target sits at the maximum of 5, further low
						// readings only log. Because the target never exceeds the pool size,
						// suspendedList.get(0) below always has a worker to return.
						if (currentNumOfThreads < maxNumberOfThreads) {
							currentNumOfThreads++;
						} else {
							logger
									.info("Current number of threads is already at maximum number of threads: "
											+ maxNumberOfThreads
											+ ". Can not increase number of threads anymore");
						}
					}

					if (doDecrease) {
						if (currentNumOfThreads > 1) {
							currentNumOfThreads--;
						} else {
							logger
									.info("Current number of threads is already at 1. Can not reduce number of threads below 1");
						}
					}

					// The target changes by at most one per pass, so a single worker moves: the
					// oldest running one is suspended, or the first suspended one is resumed.
					if (currentNumOfThreads < previousNumberofThreads) {
						logger.info("Decreasing number of threads from: "
								+ previousNumberofThreads + " to: "
								+ currentNumOfThreads);

						LoadThread lt = (LoadThread) runningList.get(0);
						lt.suspendThread();
						suspendedList.add(lt);
						runningList.remove(0);

					} else if (currentNumOfThreads > previousNumberofThreads) {
						logger.info("Increasing number of threads from: "
								+ previousNumberofThreads + " to: "
								+ currentNumOfThreads);

						LoadThread lt = (LoadThread) suspendedList.get(0);
						lt.resumeThread();
						runningList.add(lt);
						suspendedList.remove(0);

					}

					previousNumberofThreads = currentNumOfThreads;
					// steadystatecheckinterval is 1, giving 60000 ms, and an interrupted sleep
					// just ends early.
					sleepForTime(steadystatecheckinterval * 1000 * 60); // Sleep for specified interval
				}

			} catch (Exception e) {
				// Any exception in the loop, including a failed suspend or resume, ends the
				// process with status 1.
				logger
						.throwing("LoadRunner",
								"Steady state transaction rate thread management",
								e);
				logger
						.severe("Exception in Steady state transaction rate thread management. Can not continue. Exiting...");
				System.exit(1);
			}
		} else if (externalMonitorForTrans) {
			// This runs the same control loop as the steady-rate mode, but the band is not read
			// from the properties. It keeps the values left by setup and is reset from the current
			// rate whenever the monitor method returns true.
			try {
				int currentNumOfThreads = 0;
				int previousNumberofThreads = 0;
				int currentTransactionRate = 0;
				long prevTansCount = 0;
				long currTransCount = 0;

				boolean doIncrease = false;
				boolean doDecrease = false;

				boolean prevIncrease = false;
				boolean prevDecrease = false;

				int patternCounter = 0;

				int numberOfTimeIncreased = 0;

				Thread summaryThread = null;
				try {
					summaryThread = LoadThread.getSummaryThread();
					logger.info("Started the summary thread");
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the summary thread");
				}

				Thread plotThread = null;
				try {
					plotThread = LoadThread.getPlotThread();
					logger.info("Started the plot thread");
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the plot thread");
				}

				while (LoadBase.canRun()) {
					currTransCount = LoadBase.getNumberOfTotalTransactions();
					currentTransactionRate = (int) (currTransCount - prevTansCount);
					prevTansCount = currTransCount;

					// The reflective call passes no arguments. A non-Boolean result throws
					// ClassCastException and a null result throws NullPointerException, and either
					// ends the run through the catch.
					boolean isRateAboveHighLimit = ((Boolean) externalMethod
							.invoke(externalMonitorObject, null)).booleanValue();

					// For example, a rate of 50 sets the band to 43 to 49, so the reading counts
					// as too high and one thread is removed. A rate of 5 gives 4 and -2, and the
					// low end is raised to 1. The band then stays as set until the monitor returns
					// true again.
					if (isRateAboveHighLimit) {
						/*
						 * Move the limits below the current rate so that the
						 * number of threads is reduced
						 */
						transRateHighLimit = currentTransactionRate - 1;
						transRateLowLimit = currentTransactionRate - 7;
						if (transRateHighLimit < 1) {
							transRateHighLimit = 1;
						}
						if (transRateLowLimit < 1) {
							transRateLowLimit = 1;
						}
					}

					prevIncrease = doIncrease;
					prevDecrease = doDecrease;

					if (currentTransactionRate < transRateLowLimit) {
						/*
						 * Do increase add threads
						 */
						doIncrease = true;
						doDecrease = false;

						if (prevDecrease) {
							patternCounter++;
						} else {
							patternCounter = 1;
						}

						logger
								.info("Current transaction rate: "
										+ currentTransactionRate
										+ " is lower than low limit on transaction rate: "
										+ transRateLowLimit
										+ ". Increase in number of threads needed");
					} else if (currentTransactionRate >= transRateLowLimit
							&& currentTransactionRate <= transRateHighLimit) {
						/*
						 * Do nothing
						 */
						doIncrease = false;
						doDecrease = false;
						patternCounter = 0;

						logger
								.info("Current transaction rate: "
										+ currentTransactionRate
										+ " is between low limit: "
										+ transRateLowLimit + " and high limit: "
										+ transRateHighLimit
										+ ". No change in number of threads needed");
					} else {
						/*
						 * Do decrease remove threads
						 */
						doIncrease = false;
						doDecrease = true;

						if (prevIncrease) {
							patternCounter++;
						} else {
							patternCounter = 1;
						}
						logger
								.info("Current transaction rate: "
										+ currentTransactionRate
										+ " is higher than high limit on transaction rate: "
										+ transRateHighLimit
										+ ". Decrease in number of threads needed");
					}

					// This uses the external-monitor think-time settings; the same <= test allows
					// maxNumberOfIncreaseInThinkExtMon plus one raises.
					if (patternCounter > 2) {
						/*
						 * Alternating increase/decrease pattern found, so
						 * increase think time
						 */
						if (changeThinkTimeForExtMon) {
							if (numberOfTimeIncreased <= maxNumberOfIncreaseInThinkExtMon) {
								logger
										.info("Increase decrease pattern found. Increasing think time by: "
												+ increaseInThinkTimeExtMon
												+ " sec");
								LoadBase.increaseAllThinkTime(increaseInThinkTimeExtMon);
								numberOfTimeIncreased++;
							} else {
								logger
										.info("Increase decrease pattern found. Can not increase think time as already increased think time maximum number of allowed time: "
												+ maxNumberOfIncreaseInThinkExtMon);
							}
						}
						patternCounter = 0;
					}

					if (doIncrease) {
						if (currentNumOfThreads < maxNumberOfThreads) {
							currentNumOfThreads++;
						} else {
							logger
									.info("Current number of threads is already at maximum number of threads: "
											+ maxNumberOfThreads
											+ ". Can not increase number of threads anymore");
						}
					}

					if (doDecrease) {
						if (currentNumOfThreads > 1) {
							currentNumOfThreads--;
						} else {
							logger
									.info("Current number of threads is already at 1. Can not reduce number of threads below 1");
						}
					}

					// Moves one worker between the shared lists, exactly as in the steady-rate
					// loop.
					if (currentNumOfThreads < previousNumberofThreads) {
						logger.info("Decreasing number of threads from: "
								+ previousNumberofThreads + " to: "
								+ currentNumOfThreads);

						LoadThread lt = (LoadThread) runningList.get(0);
						lt.suspendThread();
						suspendedList.add(lt);
						runningList.remove(0);

					} else if (currentNumOfThreads > previousNumberofThreads) {
						logger.info("Increasing number of threads from: "
								+ previousNumberofThreads + " to: "
								+ currentNumOfThreads);

						LoadThread lt = (LoadThread) suspendedList.get(0);
						lt.resumeThread();
						runningList.add(lt);
						suspendedList.remove(0);

					}

					previousNumberofThreads = currentNumOfThreads;
					// extmonstatecheckinterval is 1, so the monitor is consulted once a minute.
					sleepForTime(extmonstatecheckinterval * 1000 * 60); // Sleep for specified interval
				}

			} catch (Exception e) {
				logger
						.throwing("LoadRunner",
								"Steady state transaction rate thread management",
								e);
				logger
						.severe("Exception in Steady state transaction rate thread management. Can not continue. Exiting...");
				System.exit(1);
			}
		} else {
			// In file-driven control, the file is polled every dynamicInfoCheckInterval ms, and
			// workers are resumed or suspended in bulk to match its count, capped at
			// maxNumberOfThreads. Nothing changes until the file value differs from the last value
			// read.
			try {
				int currentNumOfThreads = 0;
				int previousNumberofThreads = 0;
				int numOfThreads = 0;
				int prevCntInFile = 0;

				Thread summaryThread = null;
				try {
					summaryThread = LoadThread.getSummaryThread();
					logger.info("Started the summary thread");
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the summary thread");
				}

				Thread plotThread = null;
				try {
					plotThread = LoadThread.getPlotThread();
					logger.info("Started the plot thread");
				} catch (Exception e) {
					logger.throwing("LoadRunner", "Setup-Main", e);
					logger.severe("Could not start the plot thread");
				}

				while (LoadBase.canRun()) {
					numOfThreads = getNumberOfDynamicThreads(dynamicFileName);
					// prevCntInFile holds the raw file value, not the applied count. It starts at
					// 0, so a file holding 0 is not acted on at first. After an unreadable poll
					// stores -1, the next valid value counts as new; the inner check then skips it
					// if it equals the current count.
					if (prevCntInFile != numOfThreads) {
						prevCntInFile = numOfThreads;

						// -1 from getNumberOfDynamicThreads means the file was unreadable,
						// unparsable or held a negative number; the running workers are left as
						// they are.
						if (numOfThreads < 0) {
							currentNumOfThreads = previousNumberofThreads;
							logger
									.info("Dynamic thread info file check provided negative value. Keeping number of threads to same as previous value: "
											+ currentNumOfThreads);
						} else {
							if (numOfThreads != previousNumberofThreads) {
								// For example, with a previous count of 3, a file value of 8 and a
								// maximum of 5, the count is clamped to 5 and two workers are
								// resumed. Because prevCntInFile keeps 8, later polls that still
								// read 8 change nothing.
								if (numOfThreads > maxNumberOfThreads) {
									logger
											.info("Dynamic thread info file check provided value new thread count value: "
													+ numOfThreads
													+ " Number of threads can not be more than maximum number of allowed threads: "
													+ maxNumberOfThreads
													+ ". Changing value of threads from: "
													+ previousNumberofThreads
													+ " to: "
													+ maxNumberOfThreads);
									numOfThreads = maxNumberOfThreads;
									currentNumOfThreads = numOfThreads;
								} else {
									currentNumOfThreads = numOfThreads;
									logger
											.info("Dynamic thread info file check provided value new thread count value: "
													+ currentNumOfThreads
													+ " Changing number of threads from: "
													+ previousNumberofThreads
													+ " to: "
													+ currentNumOfThreads);
								}

								// One worker moves per unit of difference, from the head of
								// suspendedList or of runningList. The cap at maxNumberOfThreads
								// keeps suspendedList from running out.
								if (currentNumOfThreads > previousNumberofThreads) {
									int difference = currentNumOfThreads
											- previousNumberofThreads;
									for (int cnt = 0; cnt < difference; cnt++) {
										LoadThread lt = (LoadThread) suspendedList
												.get(0);
										lt.resumeThread();
										runningList.add(lt);
										suspendedList.remove(0);
									}
								} else {
									int difference = previousNumberofThreads
											- currentNumOfThreads;
									for (int cnt = 0; cnt < difference; cnt++) {
										LoadThread lt = (LoadThread) runningList
												.get(0);
										lt.suspendThread();
										suspendedList.add(lt);
										runningList.remove(0);
									}
								}

								previousNumberofThreads = currentNumOfThreads;
							}

						}
					}
					// Unlike the minute-based loops, this interval is in milliseconds, 2000 by
					// default.
					sleepForTime(dynamicInfoCheckInterval); // Sleep for specified interval
				}
			} catch (Exception e) {
				logger
						.throwing("LoadRunner", "Dynamic thread management",
								e);
				logger
						.severe("Exception in dynamic thread management. Can not continue. Exiting...");
				System.exit(1);
			}
		}
	}

	/**
	 * Returns the trimmed integer written in the file, or -1 when the file cannot be read, does
	 * not hold an integer, or holds a negative number; the caller treats -1 as "keep the current
	 * count". Each call logs at info level, once per poll.
	 */
	private static int getNumberOfDynamicThreads(String fileName) {
		int result = -1;
		logger.info("Checking dynamic thread info file...");
		try {
			String count = StringParseUtility
					.readFileAsString(fileName);
			count = count.trim();
			result = Integer.parseInt(count);
			if (result < 0) {
				throw new Exception(
						"Number of threads can not be negative. Found value: "
								+ result);
			}
		} catch (Exception e) {
			logger.throwing("LoadRunner",
					"Getting number of dynamic thread from file: " + fileName, e);
			result = -1;
		}
		return (result);
	}

	/**
	 * Sleeps the given number of milliseconds and swallows any exception. An interrupt only
	 * shortens the wait, and a negative time throws IllegalArgumentException, which is also
	 * swallowed, so the call returns at once and the calling loop goes on to its canRun check.
	 */
	private static void sleepForTime(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception ex) {

		}
	}
}
