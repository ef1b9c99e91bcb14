package org.velronix.performance;

import java.lang.reflect.Method;

/**
 * A load worker. It works on its own instance of the class named by implementingclassname and,
 * while resumed, runs one transaction after another: each sub-transaction method
 * subTransaction&lt;N&gt; in the order of subTransNumbers, each followed by its think time. While
 * suspended it waits, and it ends when the run stops.
 */
public class LoadThread extends LoadBase {

    private final Object _lock = new Object();
    private volatile boolean _suspended = true;

    /**
     * Moves this thread to the running list at once, on the caller's thread, then wakes the
     * worker.
     */
    public void resumeThread() throws Exception {
        moveFromSuspendedToRunning();
        synchronized (_lock) {
            _suspended = false;
            _lock.notifyAll();
        }
    }

    /**
     * The worker pauses before its next transaction.
     */
    public void suspendThread() throws Exception {
        moveFromRunningToSuspended();
        _suspended = true;
    }

    public void run() {
        Object implementingObject = null;
        Method[] methods = new Method[numberOfFunctionalities];
        try {
            Class cl = Class.forName(implementingClassName.trim());
            implementingObject = cl.newInstance();
            Method[] allMethods = cl.getMethods();
            for (int i = 0; i < methods.length; i++) {
                String methodName = "subTransaction" + subTransNumbers[i];
                for (int j = 0; j < allMethods.length; j++) {
                    if (allMethods[j].getName().equals(methodName)) {
                        methods[i] = allMethods[j];
                    }
                }
                if (methods[i] == null) {
                    throw new Exception("Could not find method " + methodName + " in class " + implementingClassName);
                }
            }
        } catch (Exception e) {
            perfLogger.throwing("LoadThread", "run", e);
            perfLogger.severe("Could not set up " + getThreadName() + " with class " + implementingClassName + ": " + getRootCauseForException(e));
            return;
        }

        while (canRun()) {
            if (_suspended) {
                synchronized (_lock) {
                    if (_suspended) {
                        try {
                            _lock.wait(1000);
                        } catch (InterruptedException e) {
                            // canRun is looked at again
                        }
                    }
                }
                continue;
            }
            getOverAllPerfManager().resetTime();
            float totalThinkTime = 0;
            for (int p = 1; p <= numberOfFunctionalities; p++) {
                Exception failure = null;
                startClock(p);
                try {
                    methods[p - 1].invoke(implementingObject, _methodArgs);
                } catch (Exception e) {
                    failure = e;
                }
                incrementTotalCounter();
                if (failure == null) {
                    incrementPassCounter();
                    handleSuccessTime(p);
                } else {
                    incrementFailCounter();
                    handleFailureTime(p);
                    perfLogger.warning(getThreadName() + ": failure in " + functionalityDescs[p - 1] + ": " + getRootCauseForException(failure));
                    checkForFailureCounts();
                }
                float thinkTime = thinkTimesInSec[p - 1];
                if (thinkTime > 0) {
                    sleepThread(thinkTime);
                    totalThinkTime += thinkTime;
                }
            }
            handleTotalTransactionTime(totalThinkTime);
            incrementTransactionCounter();
            incrementRunCount();
        }
    }
}
