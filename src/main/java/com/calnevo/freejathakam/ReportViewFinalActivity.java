/*
 * Shows the report that ReportViewActivity prepared and sends links to the report site to
 * PaymentActivity. reportCode is the page name saved in AppPreferences and tags each logged event.
 * For language "BEN" the content is the written HTML file; for other languages it is
 * Constants.sectionHtml, loaded with the bundled web folder as base URL. With no language set, the
 * screen finishes and asks the list screen to close too. The WebView stays hidden behind a loading
 * label until a page finishes loading.
 */
package com.calnevo.freejathakam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

public class ReportViewFinalActivity extends AppCompatActivity {
    private String reportCode;
    private WebView finalWebView;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view_final);
        // reportCode stays null when the saved value is emptyDefault.
        if (!AppPreferences.getReportPageDetails(ReportViewFinalActivity.this).equals(AppPreferences.emptyDefault)) {
            reportCode = AppPreferences.getReportPageDetails(this);
        }

        final TextView loadingView = findViewById(R.id.tvLoading);
        context = this;

        finalWebView = findViewById(R.id.wvFinalReport);
        // Kept hidden until onPageFinished makes it visible.
        finalWebView.setVisibility(View.INVISIBLE);
        finalWebView.getSettings().setJavaScriptEnabled(true);
        // The page gets two bridges: AdsBridge under AppPreferences.platformName and
        // ReportWindowBridge under "IReportWindow".
        finalWebView.addJavascriptInterface(new AdsBridge(this), AppPreferences.platformName);
        finalWebView.setWebChromeClient(new WebChromeClient());
        finalWebView.getSettings().setLoadsImagesAutomatically(true);
        finalWebView.getSettings().setBuiltInZoomControls(true);
        // Replaces the plain WebChromeClient set a few lines above.
        finalWebView.setWebChromeClient(new WebChromeClient() {
        });
        finalWebView.addJavascriptInterface(new ReportWindowBridge(this), "IReportWindow");

        finalWebView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // URLs on the report site's domain are logged and opened in PaymentActivity
                // through the static paymentUrl, not here. Returning false for any other URL lets
                // it load in this WebView.
                if (url.contains("reportshop.example")) {
                    ret =true;
                    EventLogger.logProductEvent(ReportViewFinalActivity.this,"lsme_click",new String[]{"PaymentClick","ReportViewFinalScreen",reportCode,AppPreferences.getUtmResource(ReportViewFinalActivity.this)});
                    PaymentActivity.paymentUrl=url;
                    Intent intent = new Intent(context, PaymentActivity.class);
                    startActivity(intent);
                }
                return ret;
            }

            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.INVISIBLE);
                try {
                    // onPageFinished runs on the UI thread, so this 300 ms wait happens there
                    // before the page is made visible.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // Ignore
                }
                view.setVisibility(View.VISIBLE);
            }
        });

        finalWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        if(Constants.reportLanguage != null && !Constants.reportLanguage.trim().equals("")){
            if(Constants.reportLanguage.equals("BEN")){
                // Uses the file that ReportViewActivity.showReport wrote, which exists only for
                // "BEN".
                finalWebView.loadUrl("file:///"+ReportViewActivity.reportFile.getAbsolutePath());
            }
            else {
                // The asset base URL lets relative links in the HTML find the bundled css, images
                // and scripts.
                finalWebView.loadDataWithBaseURL("file:///android_asset/report/web/", Constants.sectionHtml, Constants.mimeType, Constants.encoding, "");
            }
        }
        else {
            // Makes ReportViewActivity finish on its next resume, so both screens close.
            ReportViewActivity.closeRequested = true;
            finish();
        }
    }

    public class AdsBridge {
        Activity activity;

        public AdsBridge(Activity a) {
            activity = a;
        }

        @JavascriptInterface
        public String sendPackageInfo() {
            // Gives the page a fixed language tag.
            return "KAN";
        }

        @JavascriptInterface
        public void getAdsDetails(String campaignName) {
            // Called from page script when an ad campaign is clicked, and logs it under the
            // current reportCode.
            EventLogger.logCampaignEvent(activity,"lsme_campaign_click",new String[]{"PaymentScreen",reportCode,campaignName,AppPreferences.getUtmResource(ReportViewFinalActivity.this)});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventLogger.logSimpleEvent(
            ReportViewFinalActivity.this, "lsme_visit", new String[]{
                "lsme_reportviewfinalscreen",
                reportCode,
                AppPreferences.getUtmResource(this)
            });
    }
}
