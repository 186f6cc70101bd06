/*
 * Drives the horoscope report from the home screen's New button, through the form's JavaScript
 * bridge, to the report server, then on through the tiles, section and payment screens. Each test
 * starts MainActivity, opens the form and calls bridge methods as the page would. finishWork lets
 * the request run before the server's last request body and the app's outcome are checked.
 * Constants.reportHtml, ReportViewActivity.reportView and PaymentActivity.paymentUrl are static
 * state that the screens pass along, so later screens are built only after the report exists or
 * the static is set.
 */
package com.calnevo.freejathakam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import app.DataEncoder;
import com.calnevo.freejataka.kannada.R;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HoroscopeReportTest extends AppCase {
    @Test
    public void newOpensTheEmptyFormOnlineOnly() {
        MainActivity main = start();
        DataEntryActivity form = openForm(main);
        // The form loads the copy of the page in the files directory, not the asset, so first
        // start must already have laid it out.
        assertEquals("file://" + new File(main.getFilesDir(), "LSMEL/dataentry.html").getAbsolutePath(),
                shadowOf(form.webView).getLastLoadedUrl());
        // An empty onPageLoad string means a blank form; a reopened record returns its
        // pipe-separated fields instead.
        assertEquals("", bridge(form).onPageLoad());
        assertEquals("English,Kannada", bridge(form).getAppLanguages());

        offline();
        main.findViewById(R.id.btnNewData).performClick();
        assertEquals("Please turn on the Internet and try again.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void generateAsksTheContactOnceAndShowsTheReportTiles() throws Exception {
        MainActivity main = start();
        DataEntryActivity form = openForm(main);
        bridge(form).generateReport(form("Asha"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edtPopupEmail)).setText("not an email");
        // The first report with no stored contact asks for an email; an invalid address gives a
        // toast and leaves the dialog open for another try.
        prompt.findViewById(R.id.btnOKPopup).performClick();
        assertEquals("Please provide a valid email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.edtPopupEmail)).setText("asha@example.org");
        prompt.findViewById(R.id.btnOKPopup).performClick();
        finishWork();

        // The request is XML. The form's 22:30:00 travels as 22.30.00 and longitude 76:39 as
        // 076.39, and LANGUAGE (KAN) and LANG (ENG) are separate tags with separate values.
        String xml = server.lastReportRequest;
        for (String part : new String[] {"<NAME>Asha</NAME>", "<SEX>Female</SEX>", "<TIME24HR>22.30.00</TIME24HR>", "<PLACE>Mysuru</PLACE>",
                "<LONG>076.39</LONG>", "<LAT>12.18</LAT>", "<TZONE>05.30</TZONE>", "<LANGUAGE>KAN</LANGUAGE>", "<AYANAMSA>1</AYANAMSA>",
                "<EMAIL>asha@example.org</EMAIL>", "<LANG>ENG</LANG>", "<VER>1.0.0</VER>"}) {
            assertTrue(part, xml.contains(part));
        }
        // The reply is kept in Constants.reportHtml with the [WINDOW_LOCATION] marker still in it;
        // the section page replaces the marker later.
        assertTrue(Constants.reportHtml.contains("Horoscope of Asha") && Constants.reportHtml.contains("[WINDOW_LOCATION]"));
        assertEquals("KAN", Constants.reportLanguage);
        next(form, ReportViewActivity.class);
        // Generate also stores the person in the recent folder as one file named after the person,
        // with fields written as Key=value and joined by '|'.
        String recent = new String(Files.readAllBytes(new File(main.getDir("LSMEL_PERSON_DATA_RECENT", 0), "Asha").toPath()));
        assertTrue(recent.startsWith("Name=Asha|DOB=15/08/1990|TOB=22:30:00|Place=Mysuru  Karnataka|"));
        // The address entered once is kept in preferences, so the second report asks for no email.
        assertEquals("asha@example.org", main.getSharedPreferences("LSMEL_KAN_CONTACT_DETAILS", 0).getString("LSL_email", ""));

        bridge(form).generateReport(form("Ravi"));
        // The latest dialog has no email field, so no new email prompt was shown for Ravi.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtPopupEmail));
        finishWork();
        assertTrue(server.lastReportRequest.contains("<NAME>Ravi</NAME>"));
    }

    @Test
    public void saveAndGenerateStoresTheProfileAndAsksBeforeReplacing() throws Exception {
        MainActivity main = start();
        knownContact(main);
        DataEntryActivity form = openForm(main);
        bridge(form).saveAndGenerateReport(form("Asha"));
        finishWork();
        File saved = new File(main.getDir("LSMEL_PERSON_DATA", 0), "Asha");
        String profile = new String(Files.readAllBytes(saved.toPath()));
        // In the saved profile only Language goes through DataEncoder; gender is stored as F and
        // the place search as typed.
        assertTrue(profile.contains("|Language=" + DataEncoder.encodeString("KAN") + "|Gender=F|HCountry=India|HTxtPlaceSearch=Mysuru"));
        next(form, ReportViewActivity.class);

        String[] changed = form("Asha");
        // Index 4 of the form array is the birth year, as the DOB assertions below show.
        changed[4] = "1991";
        bridge(form).saveAndGenerateReport(changed);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name already exists. Do you want to replace?", message(ask));
        // Until the replace question is answered, the saved file keeps the old year.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("DOB=15/08/1990"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishWork();
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("DOB=15/08/1991"));
        // After Yes, the file is overwritten and the report is requested with the new year.
        assertTrue(server.lastReportRequest.contains("<YEAR>1991</YEAR>"));
    }

    @Test
    public void premiumOpensTheShopWithTheRequest() throws Exception {
        MainActivity main = start();
        knownContact(main);
        DataEntryActivity form = openForm(main);
        // Buying a paid report sends nothing to the report server; it opens the shop page with the
        // encoded request in the data parameter.
        bridge(form).buyPaidReport(form("Asha"));
        PaidReportActivity paid = next(form, PaidReportActivity.class);
        String url = shadowOf((WebView) paid.findViewById(R.id.wvPaidReport)).getLastLoadedUrl();
        String prefix = "https://www.reportshop.example/py/app-payment.php?data=";
        assertTrue(url.startsWith(prefix) && url.endsWith("&ptype=Q1Q5OTk="));
        // Recovering the request takes URL decoding first, then DataEncoder.decodeString on the
        // result.
        String data = URLDecoder.decode(url.substring(prefix.length(), url.indexOf("&ptype")), "UTF-8");
        assertTrue(new String(DataEncoder.decodeString(data)).contains("<NAME>Asha</NAME>"));
        assertNull(server.lastReportRequest);
    }

    /** A report of Asha, then its tiles screen. */
    ActivityController<ReportViewActivity> tiles() {
        MainActivity main = start();
        knownContact(main);
        DataEntryActivity form = openForm(main);
        bridge(form).generateReport(form("Asha"));
        finishWork();
        // The tiles screen is built from the intent the form started, so it receives what the form
        // passed.
        return Robolectric.buildActivity(ReportViewActivity.class, shadowOf(form).getNextStartedActivity()).setup();
    }

    @Test
    public void aTileShowsItsSectionAndItsLinksOpenThePaymentPage() {
        ReportViewActivity tiles = tiles().get();
        // The tiles come from the bundled icons.html asset; reportView is static, so it is read
        // from the class.
        assertEquals("file:///android_asset/report/web/icons.html", shadowOf(ReportViewActivity.reportView).getLastLoadedUrl());
        ((ReportJsBridge) shadowOf(ReportViewActivity.reportView).getJavascriptInterface("ILSReport")).ShowReport("LSM010");
        // A tile click arrives as ShowReport on the ILSReport interface; section LSM010 logs a
        // click for the DasaDetails product.
        assertEquals("DasaDetails", event("lsme_click").getString("product"));
        ReportViewFinalActivity section = next(tiles, ReportViewFinalActivity.class);
        WebView page = section.findViewById(R.id.wvFinalReport);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The section page is loaded as data with a base URL, with the section shown and the
        // marker replaced.
        assertTrue(html.contains("Section LSM010") && !html.contains("[WINDOW_LOCATION]"));

        String link = "https://www.reportshop.example/py/buy.php?section=LSM010";
        // A shop link is intercepted (true), stored in PaymentActivity.paymentUrl and opened in
        // PaymentActivity instead of loading in place.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, PaymentActivity.paymentUrl);
        next(section, PaymentActivity.class);
    }

    @Test
    public void theSectionPageGoesBackClosesAndOffersTheFullVersion() {
        ActivityController<ReportViewActivity> tiles = tiles();
        ((ReportJsBridge) shadowOf(ReportViewActivity.reportView).getJavascriptInterface("ILSReport")).ShowReport("LSM004");
        // The section screen gets no intent here: ShowReport above chose LSM004 before it was
        // built.
        ActivityController<ReportViewFinalActivity> section = Robolectric.buildActivity(ReportViewFinalActivity.class).setup();
        WebView page = section.get().findViewById(R.id.wvFinalReport);
        ReportWindowBridge window = (ReportWindowBridge) shadowOf(page).getJavascriptInterface("IReportWindow");

        ((ReportViewFinalActivity.AdsBridge) shadowOf(page).getJavascriptInterface("Android")).getAdsDetails("full_report_offer");
        assertEquals("full_report_offer", event("lsme_campaign_click").getString("campaign_id"));
        // In this free version, printing a PDF only shows the full-version message.
        window.PrintPDFReport();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("This feature is available in full version software only."));
        window.ShowTileScreen();
        // ShowTileScreen closes the section, and the tiles screen stays open when it resumes.
        assertTrue(section.get().isFinishing());
        tiles.pause().resume();
        assertFalse(tiles.get().isFinishing());

        window.ShowDataEntryScreen();
        tiles.pause().resume();
        // ShowDataEntryScreen, unlike ShowTileScreen, leaves the tiles screen to close itself on
        // its next resume.
        assertTrue(tiles.get().isFinishing());
    }

    @Test
    public void paymentLogsItsEventsAndClosesWhenResumedAgain() {
        // The payment screen reads its URL from the static field when it is created, so the field
        // is set before building.
        PaymentActivity.paymentUrl = "https://www.reportshop.example/py/buy.php?section=LSM010";
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class).setup();
        WebView page = payment.get().findViewById(R.id.wvPayment);
        assertEquals(PaymentActivity.paymentUrl, shadowOf(page).getLastLoadedUrl());
        PaymentActivity.PaymentBridge bridge = (PaymentActivity.PaymentBridge) shadowOf(page).getJavascriptInterface("Android");
        bridge.InitPurchase("{\"gateway\":\"card\",\"report_name\":\"DasaDetails\"}");
        // InitPurchase logs a click labelled with the gateway from its JSON.
        assertEquals("card", event("lsme_click").getString("label"));
        bridge.getPaymentResponse("{\"report_name\":\"DasaDetails\",\"status\":\"paid\",\"amount\":\"99.5\"}");
        // The amount string 99.5 from the payment response is logged as a number.
        assertEquals(99.5, event("lsme_purchase").getDouble("amount"), 0);
        assertFalse(payment.get().isFinishing());
        payment.pause().resume();
        // The screen stays open after the payment response and finishes on the next pause and
        // resume.
        assertTrue(payment.get().isFinishing());
    }

    @Test
    public void aRefusedOrFailedRequestShowsItsMessageAndNoReport() {
        MainActivity main = start();
        knownContact(main);
        DataEntryActivity form = openForm(main);
        bridge(form).generateReport(form(""));
        finishWork();
        // An empty name is refused with this message, and no report screen opens.
        assertEquals("The birth data has no name.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(form).getNextStartedActivity());

        server.stop();
        bridge(form).generateReport(form("Asha"));
        finishWork();
        // With the server stopped, the failure message is shown exactly, leading space included,
        // and no report opens.
        assertEquals(" Server communication error.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
