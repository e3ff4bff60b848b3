package kz.lanralia.rl.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app outside surefire: runs ShowMainDriver (a Robolectric class) through JUnitCore.
 */
public class ShowMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ShowMainDriver.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 1 on any failure; System.exit also ends the JVM while other threads still run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
