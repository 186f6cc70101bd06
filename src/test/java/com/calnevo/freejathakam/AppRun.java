package com.calnevo.freejathakam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: starts the app as a user does, each test on a fresh process state, and runs the
 * app's background work.
 */
public class AppRun {
    public static PausedExecutorService executor;

    /** Starts MainActivity and lets its update check finish. */
    public static MainActivity start() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishWork();
        return main;
    }

    /** Runs what the app handed to AsyncTask, then what it posted to the main thread. */
    public static void finishWork() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
