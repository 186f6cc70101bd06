package com.calnevo.freejathakam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;

public class TermsOfSeviceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView wvTermsOfService = findViewById(R.id.wvPrivacyPolicy);

        wvTermsOfService.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                webView.loadUrl("file:///android_asset/report/web/nodata.html");
            }
        });
        wvTermsOfService.loadUrl("http://policy.reportshop.example/Terms_of_Service.html");
        wvTermsOfService.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
