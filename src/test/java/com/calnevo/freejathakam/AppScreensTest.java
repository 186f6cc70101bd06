/*
 * Drives the app from its start screen as a user would, on top of AppCase's stub server,
 * background-work runner and form helpers, and checks what each step leaves behind: files under
 * the app's LSMEL folder, stored preferences, started activities, dialogs, logged analytics events
 * and the report request the server last received. Every test except the first begins with
 * start(), so the start-up update check has already finished; the first builds MainActivity itself
 * to see the screen while that check is still pending.
 */
package com.calnevo.freejathakam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.facebook.appevents.AppEventsLogger;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AppScreensTest extends AppCase {
    /**
     * True unless the window has FLAG_NOT_TOUCHABLE, which the start screen holds while the update
     * check runs.
     */
    static boolean touchable(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theStartStoresNewerPagesAndWaitsForTheCheck() throws Exception {
        // The stub server serves this folder as the update: a version file saying 3 plus pages,
        // including ones in js and css subfolders, which must arrive at the same relative paths.
        new File(updates, "js").mkdir();
        new File(updates, "css").mkdir();
        Files.write(new File(updates, "version").toPath(), "3".getBytes());
        Files.write(new File(updates, "dataentry.html").toPath(), "<p>form 3</p>".getBytes());
        Files.write(new File(updates, "getquote.html").toPath(), "<p>quote 3</p>".getBytes());
        Files.write(new File(updates, "js/form.js").toPath(), "var v = 3;".getBytes());
        Files.write(new File(updates, "css/form.css").toPath(), "p { color: red }".getBytes());

        // Built without finishWork, so the check is still queued: the window refuses touches and a
        // dialog is up until the work runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(touchable(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finishWork();
        assertTrue(touchable(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File pages = new File(main.getFilesDir(), "LSMEL");
        assertEquals("<p>form 3</p>", read(new File(pages, "dataentry.html")));
        assertEquals("<p>quote 3</p>", read(new File(pages, "getquote.html")));
        assertEquals("var v = 3;", read(new File(pages, "js/form.js")));
        assertEquals("p { color: red }", read(new File(pages, "css/form.css")));
        assertEquals("3", main.getSharedPreferences("LSMEL_KAN_TempSettings", 0).getString("OLFVersion", ""));

        // With the server down, a second start must still unblock the screen and keep the pages
        // stored by the first.
        server.stop();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(touchable(again));
        finishWork();
        assertTrue(touchable(again));
        assertEquals("<p>form 3</p>", read(new File(pages, "dataentry.html")));
    }

    @Test
    public void buyFullVersionShowsTheQuotePageAndLogsTheLead() {
        MainActivity main = start();
        main.findViewById(R.id.btnBuyFullSoftware).performClick();
        BuySoftwareActivity buy = next(main, BuySoftwareActivity.class);
        // The quote page is loaded from the copy under filesDir/LSMEL, not from a remote address.
        assertEquals("file:///" + new File(main.getFilesDir(), "LSMEL/getquote.html").getAbsolutePath(),
                shadowOf(buy.webView).getLastLoadedUrl());
        LeadJsInterface page = (LeadJsInterface) shadowOf(buy.webView).getJavascriptInterface("AndroidBS");
        assertEquals("KAN", page.sendPackageInfo());
        // The first call logs Contact and then Lead-Astrologer; the "false" call below puts
        // Lead-Customer at index 2, so no second Contact comes before it.
        page.SetLeadType("true");
        assertEquals(Arrays.asList("Contact", "Lead-Astrologer"), AppEventsLogger.events);
        assertEquals("Lead-Astrologer", event("lsme_isAstrologer").getString("isAstrologer"));
        page.SetLeadType("false");
        assertEquals("Lead-Customer", AppEventsLogger.events.get(2));
        page.CloseActivity();
        assertTrue(buy.isFinishing());
    }

    @Test
    public void generatedHoroscopesNeedTheFullVersion() {
        MainActivity main = start();
        main.findViewById(R.id.btnGeneratedHoroscopes).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This feature is available in full version software only. Please purchase the full version software.", message(prompt));
        // The positive button leads to the buy screen; finishWork runs whatever the click left
        // pending before next() looks for the started activity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishWork();
        next(main, BuySoftwareActivity.class);
    }

    @Test
    public void savedSettingsGoIntoTheNextReportRequest() {
        MainActivity main = start();
        // Stored as the string "2" because DasaSystem is a string key; the spinner must come up at
        // position 2.
        main.getSharedPreferences("LSMELiteKanAppSettings", 0).edit().putString("DasaSystem", "2").commit();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent request = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        assertEquals(2, ((Spinner) settings.findViewById(R.id.spDasaSystem)).getSelectedItemPosition());
        assertEquals("25", ((EditText) settings.findViewById(R.id.edtPariyandharReqInYears)).getText().toString());
        // Pairs of spinner id and position to choose; the report request must then carry AYANAMSA
        // 3 for position 2, CHARTSTYLE 3 for 4, FAVMARPERIOD 4 for 3 (favMarPeriods[3]), and 0 for
        // SunRise 0, DasaSystem 1 and BhavabalaMethod 2, as checked at the end.
        int[][] choices = {{R.id.spAyanamsa, 2}, {R.id.spSunRise, 0}, {R.id.spDasaSystem, 1}, {R.id.spChart, 4},
                {R.id.spFavPeriodMarriage, 3}, {R.id.spBhavabalaMethod, 2}, {R.id.spDefaultLang, 1}};
        for (int[] choice : choices) {
            ((Spinner) settings.findViewById(choice[0])).setSelection(choice[1]);
        }
        ((EditText) settings.findViewById(R.id.edtPariyandharReqInYears)).setText("30");
        settings.findViewById(R.id.btnSaveSettings).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Handing RESULT_OK back makes the home screen finish, so a fresh start() follows to pick
        // up the saved values.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());

        main = start();
        // The contact prompt is treated as already answered before the form opens.
        knownContact(main);
        DataEntryActivity form = openForm(main);
        // DefaultLang position 1 was saved by name, and the form's bridge reports it back as
        // Kannada.
        assertEquals("Kannada", bridge(form).getDefaultLanguage());
        bridge(form).generateReport(form("Asha"));
        // finishWork runs the work generateReport left pending, after which lastReportRequest
        // holds the request text the server received.
        finishWork();
        for (String part : new String[] {"<AYANAMSA>3</AYANAMSA>", "<SUNRISEMETHOD>0</SUNRISEMETHOD>", "<DASASYSTEM>0</DASASYSTEM>",
                "<CHARTSTYLE>3</CHARTSTYLE>", "<FAVMARPERIOD>4</FAVMARPERIOD>", "<BHAVABALAMETHOD>0</BHAVABALAMETHOD>",
                "<PARYANTHAREND>30</PARYANTHAREND>", "<LANG>KAN</LANG>"}) {
            assertTrue(part, server.lastReportRequest.contains(part));
        }
    }

    @Test
    public void menuPagesShowTheVersionAndFallBackWhenOffline() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.about);
        AboutActivity about = next(main, AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.txtAbout)).getText().toString().contains("Version: 1.0.0"));

        String[] pages = {"http://policy.reportshop.example/Privacy_Policy.html", "http://policy.reportshop.example/Terms_of_Service.html"};
        int[] items = {R.id.privacypolicy, R.id.termsofservice};
        Class[] screens = {PrivacyPolicyActivity.class, TermsOfSeviceActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // The raw Class array needs an unchecked cast; both screens find wvPrivacyPolicy
            // because TermsOfSeviceActivity only overrides the page address of
            // PrivacyPolicyActivity.
            WebView web = next(main, (Class<? extends Activity>) screens[i]).findViewById(R.id.wvPrivacyPolicy);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            // A load error reported to the page's WebViewClient must switch it to the bundled
            // nodata.html asset.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", pages[i]);
            assertEquals("file:///android_asset/report/web/nodata.html", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = start();
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", message(ask));
        // Negative keeps the app running; only the positive answer below finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishWork();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishWork();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theInstallReferrerRidesAlongInTheEvents() {
        // The device's Play Store, as the install-referrer library finds and binds it
        String referrer = "utm_source=stall&utm_medium=poster";
        // Registers a store app package, its referrer service and intent filter, and a binder stub
        // so that the install-referrer library can bind and fetch a referrer.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            // Answers any request with a Bundle holding the referrer under install_referrer.
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });

        MainActivity main = start();
        assertEquals(referrer, AppPreferences.getUtmResource(main));
        // The click logs lsme_click with the referrer as utm_tags, and building the started
        // OpenDataActivity logs lsme_visit for the user list screen.
        main.findViewById(R.id.btnOpenData).performClick();
        assertEquals(referrer, event("lsme_click").getString("utm_tags"));
        next(main, OpenDataActivity.class);
        assertEquals(referrer, event("lsme_visit").getString("utm_tags"));
        assertEquals("lsme_userlist_screen", event("lsme_visit").getString("screen"));
    }
}
