// Stand-in plumbing: a JUnit 4 run listener that starts StubServer (the stand-in for FireTube's remote
// services) before any test runs, so every test run talks to it.
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        try {
            StubServer.start();
        } catch (RuntimeException e) {
            // Tests still run (against another running instance, if there is one), but say why loudly.
            System.err.println("StubListener: the stub server did not start: " + e);
            e.printStackTrace();
        }
    }
}
