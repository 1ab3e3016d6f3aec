package com.zennora;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the app in Robolectric (README: "start the app"): creates the launcher activity, follows
 * the start and prints the screen it lands on. Uses the API stand-in on the settings' port, started
 * here when none is running. Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        StandInServer server = null;
        try {
            server = StandInServer.start(TestSupport.PORT);
        } catch (IllegalStateException alreadyRunning) {
            System.out.println("using the stand-in already on port " + TestSupport.PORT);
        }
        Activity landed = TestSupport.startApp();
        System.out.println("landed on " + landed.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(landed)) {
            System.out.println("  " + text);
        }
        if (server != null) {
            server.stop();
        }
    }
}
