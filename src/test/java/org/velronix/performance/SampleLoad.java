package org.velronix.performance;

/**
 * The user's class of the load-runner tests: two sub-transactions, the second failing when the
 * system property sample.fail is true, and the hooks the bundle can name.
 */
public class SampleLoad {

	/** A public member class: the hooks are still found by name alone. */
	public static class Member {
	}

	public void subTransaction1() throws Exception {
		Thread.sleep(20);
	}

	public void subTransaction2() {
		if (Boolean.getBoolean("sample.fail")) {
			throw new IllegalStateException("failed on purpose");
		}
	}

	public boolean isTransactionRateCorrect() {
		System.out.println("EXTERNAL MONITOR ASKED");
		return true;
	}

	public void monitorServer() {
		System.out.println("SERVER MONITOR CALLED");
	}

	public void failingMonitor() {
		System.out.println("FAILING MONITOR CALLED");
		throw new IllegalStateException("failed on purpose");
	}

	public static void cleanMonitorResources() {
		System.out.println("SERVER MONITOR CLEANED");
	}

	public void doPostProcessing() {
		System.out.println("POST PROCESSING CALLED");
	}
}
