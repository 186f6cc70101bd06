/*
 * Hosts the horoscope data entry form, a local dataentry.html page, in a WebView with JavaScript
 * enabled. A HoroscopeFormInterface is exposed to the page as Android. Creating the screen sets
 * MainActivity.refreshOnResume. When a permission request with code 1 comes back with its first
 * permission granted, the bridge's submitReport is called; a denial or an empty result does
 * nothing.
 */
package com.calnevo.freejathakam;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import java.io.File;

public class DataEntryActivity extends AppCompatActivity {
    WebView webView;
    HoroscopeFormInterface dataEntryBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_entry);
        webView = findViewById(R.id.wvDataEntry);
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        dataEntryBridge = new HoroscopeFormInterface(this);
        webView.addJavascriptInterface(dataEntryBridge, "Android");
        if (AssetCopier.dataFile == null) {
            String fp = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "dataentry.html";
            AssetCopier.dataFile = new File(fp);
        }
        String lurl = "file://" + AssetCopier.dataFile.getAbsolutePath();
        webView.loadUrl(lurl);
        // Set on every creation of this screen, whether or not the form is later submitted.
        MainActivity.refreshOnResume = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as on a cancelled request, fails the length check
                // and skips submitReport.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dataEntryBridge.submitReport();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logSimpleEvent( DataEntryActivity.this,"lsme_visit", new String[]{"none", "lsme_data_entry_screen", AppPreferences.getUtmResource(this)});

    }
}
