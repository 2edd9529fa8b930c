package com.dradetor.Hospital.Register.ArmedForceSSSD;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app without a device: mvn -q test-compile exec:exec (see README).
 */
public class ScreenshotMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScreenshotCapture.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind, which would keep the JVM running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
