/*
 * Shows the privacy policy page in a WebView and switches to a bundled "no data" asset page when
 * loading fails. Long presses are consumed, so no selection or context menu appears. A subclass
 * can override pageUrl to show a different page.
 */
package com.calnevo.freejathakam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView wvPrivacyPolicy = findViewById(R.id.wvPrivacyPolicy);

        wvPrivacyPolicy.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Runs on load errors such as a missing network connection; the local asset page
                // replaces the failed page.
                webView.loadUrl("file:///android_asset/report/web/nodata.html");
            }
        });
        wvPrivacyPolicy.loadUrl(pageUrl());
        wvPrivacyPolicy.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /** The policy page this screen shows. */
    protected String pageUrl() {
        return "http://policy.reportshop.example/Privacy_Policy.html";
    }
}
