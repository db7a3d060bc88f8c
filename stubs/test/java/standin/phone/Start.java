/*
 * The start (stand-in for the phone): builds nothing itself; `mvn -q test-compile exec:java@start`
 * runs this. It starts the app's launcher activity under Robolectric with the mower and cloud
 * stand-ins running and the mower paired, then reads the user's actions from standard input, one a
 * line, and prints the screen after each (see README, "Start").
 */
package standin.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    /**
     * Options are system properties (Maven's -D reaches this JVM): start.serial, start.mac,
     * start.model (FAMILY,MARKET,TYPE), start.main, start.disp, start.staff.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
