/*
 * Opens a paid report checkout page in a WebView. Callers must set the static reportData before
 * starting this screen. That data is encoded with DataEncoder, then URL-encoded, and sent as the
 * "data" query parameter together with a fixed "ptype" value. Navigating to the report site's root
 * address closes the screen.
 */
package com.calnevo.freejathakam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;

import app.DataEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaidReportActivity extends AppCompatActivity {
    public static String reportData;
    public static String encodedReportData;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_report);

        context = this;
        WebView wvPaidReport = findViewById(R.id.wvPaidReport);
        wvPaidReport.getSettings().setJavaScriptEnabled(true);
        wvPaidReport.getSettings().setLoadsImagesAutomatically(true);
        wvPaidReport.setWebChromeClient(new WebChromeClient());
        wvPaidReport.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The site root, with or without a trailing slash, finishes the activity. Because
                // true is returned, every URL, including that one, is then loaded into this same
                // WebView.
                if (url.equals("https://www.reportshop.example/") || url.equals("https://www.reportshop.example"))
                {
                    ((Activity)context).finish();
                }
                view.loadUrl(url);
                return true;
            }
        });

        encodedReportData = DataEncoder.encodeString(reportData);

        try {
            // URL-encoding makes the encoded data safe to use as a single query parameter value.
            // If UTF-8 is not supported the value becomes empty, and no page is loaded.
            encodedReportData = URLEncoder.encode(encodedReportData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedReportData = "";
        }
        String paidReportUrl, pType = "Q1Q5OTk=";
        paidReportUrl = "https://www.reportshop.example/py/app-payment.php?data=";

        // When the data is empty the WebView stays blank.
        if((!encodedReportData.equals(""))) {
            String reportUrl = paidReportUrl + encodedReportData +"&ptype="+pType;
            wvPaidReport.loadUrl(reportUrl);
        }
    }
}
