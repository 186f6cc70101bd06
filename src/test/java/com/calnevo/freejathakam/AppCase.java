package com.calnevo.freejathakam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.calnevo.freejataka.kannada.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

/**
 * Test helper: each test starts from a fresh process state, with the report/update stand-in as the
 * app's server (its update folder empty unless the test fills it), and runs the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected StubServer server;
    protected File updates;
    protected PausedExecutorService executor;
    protected ActivityController<MainActivity> home;

    @Before
    public void newProcess() throws Exception {
        updates = Files.createTempDirectory("updates").toFile();
        server = new StubServer(updates).useAsProxy();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
        AppSettings.defaultLang = null;
        AssetCopier.dataFile = null;
        AssetCopier.quoteFile = null;
        MainActivity.refreshOnResume = false;
        // a device has an id and mounted storage; Robolectric's has neither until it is given them
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app as a user does and lets the start-up update check finish. */
    protected MainActivity start() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        finishWork();
        return home.get();
    }

    /** Runs what is pending on the main thread, what the app handed to AsyncTask, then what that posted. */
    protected void finishWork() {
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that `from` started last, which must be a `type`, started in its turn. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The parameters of the last event logged under this name. */
    protected static Bundle event(String name) {
        for (int i = FirebaseAnalytics.events.size() - 1; i >= 0; i--) {
            if (FirebaseAnalytics.events.get(i).name.equals(name)) {
                return FirebaseAnalytics.events.get(i).params;
            }
        }
        throw new AssertionError("no event " + name);
    }

    static String[] form(String name) {
        return new String[] {name, "Female", "15", "8", "1990", "10", "30", "0", "PM", "Standard Time", "Mysuru, Karnataka",
                "76", "39", "E", "12", "18", "N", "05:30:E", "KAN", "IST", "India", "APPHTML", "Mysuru"};
    }

    /** New on the home screen: the birth-data form. */
    DataEntryActivity openForm(MainActivity main) {
        main.findViewById(R.id.btnNewData).performClick();
        return next(main, DataEntryActivity.class);
    }

    /** What the form's page calls as Android. */
    static HoroscopeFormInterface bridge(DataEntryActivity form) {
        return (HoroscopeFormInterface) shadowOf(form.webView).getJavascriptInterface("Android");
    }

    /** The contact prompt was answered before. */
    static void knownContact(MainActivity main) {
        main.getSharedPreferences("LSMEL_KAN_CONTACT_DETAILS", 0).edit().putBoolean("contacts", true).commit();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
