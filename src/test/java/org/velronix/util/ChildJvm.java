package org.velronix.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a main class in a child JVM, as a user starts it: working in dir, with dir and the test
 * classpath as its classpath, its output in dir/console.txt.
 */
public class ChildJvm {

	public static Process start(File dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true"));
		cmd.addAll(jvmArgs);
		cmd.addAll(List.of("-cp", dir.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"), mainClass));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "console.txt")).start();
	}
}
