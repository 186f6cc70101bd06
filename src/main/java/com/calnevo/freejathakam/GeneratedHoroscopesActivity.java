/*
 * Opens the remote report search page in a WebView with JavaScript enabled, passing
 * AppConfig.userName and AppConfig.androidIdCache as the query parameters dclno and dvid.
 */
package com.calnevo.freejathakam;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.AppConfig;
import com.calnevo.freejataka.kannada.R;

public class GeneratedHoroscopesActivity extends AppCompatActivity {
    WebView reportView;

    public GeneratedHoroscopesActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_horoscopes);
        reportView = findViewById(R.id.wvGeneratedReports);
        reportView.getSettings().setJavaScriptEnabled(true);
        reportView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        reportView.getSettings().setLoadsImagesAutomatically(true);
        try {
            // Any exception while building or loading the URL is caught and ignored.
            reportView.loadUrl("https://reports.example/prg/search.php?dclno=" + AppConfig.userName + "&dvid=" + AppConfig.androidIdCache);
        } catch (Exception e) {
        }
    }
}
