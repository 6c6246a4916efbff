package com.jalvonex.supercarstore.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start (not a test), run by build/start.sh once the backend stand-in is up: runs
 * the app under Robolectric from its launcher as Android would (see {@link AppStartDriver}).
 * Usage: java -cp ... com.jalvonex.supercarstore.start.AppStart http://127.0.0.1:PORT
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        String url = args[0];
        System.setProperty(AppStartDriver.BACKEND_PROPERTY, url);
        System.out.println("backend: " + url);
        Result result = new JUnitCore().run(AppStartDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
