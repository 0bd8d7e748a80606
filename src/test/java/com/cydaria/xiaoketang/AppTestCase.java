/*
 * Shared setup for the app's Robolectric tests. startServer runs before every test but starts the
 * ApiServer only once, in a static field the later tests reuse. waitUntil and nextStarted are the
 * helpers subclasses use to wait for asynchronous answers and to read the activities the app
 * started.
 */
package com.cydaria.xiaoketang;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric against the server stand-in, started
 * once in-process on a free loopback port and named by the xiaoketang.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so it outlives each test instance; subclasses use it to set up answers and to read
     * SMS codes.
     */
    protected static ApiServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("xiaoketang.server", server.getUrl());
        }
    }

    /** Runs the main looper until the condition holds, while Volley answers on its own threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // 250 tries 20 ms apart give roughly 5 s before the test fails.
        for (int i = 0; i < 250; i++) {
            // idle runs only the tasks already due and never moves the clock on, so delayed posts
            // such as a 3 s timer do not fire here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** The next activity the app started, as Android would be asked to start it. */
    protected static Intent nextStarted() {
        // Each call takes one recorded intent off the list, so the next call returns the one after
        // it, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
