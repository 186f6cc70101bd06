/*
 * Shows the quote page from a local HTML file in a WebView with JavaScript enabled. Page scripts
 * can reach a LeadJsInterface under the name AndroidBS. The WebView stays invisible behind a
 * loading label until the page finishes, and back presses walk the page history before leaving the
 * screen.
 */
package com.calnevo.freejathakam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import java.io.File;

public class BuySoftwareActivity extends AppCompatActivity {
    WebView webView;
    LeadJsInterface buySoftwareBridge;
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_software);
        final TextView loadingView = findViewById(R.id.tvLoading);
        webView = findViewById(R.id.wvBuySoftware);
        // The cache is cleared each time the screen is created, so earlier cached content is not
        // reused.
        webView.clearCache(true);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        buySoftwareBridge = new LeadJsInterface(BuySoftwareActivity.this);
        webView.addJavascriptInterface(buySoftwareBridge, "AndroidBS");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.INVISIBLE);
                try {
                    // onPageFinished runs on the UI thread, so this blocks it for 300 ms before
                    // the page is revealed.
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                view.setVisibility(View.VISIBLE);
            }
        });
        // When AssetCopier has not set quoteFile, falls back to filesDir/LSMEL/getquote.html and
        // stores that File in the same static field.
        if (AssetCopier.quoteFile == null) {
            String fp = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "getquote.html";
            AssetCopier.quoteFile = new File(fp);
        }
        String lurl = "file:///" + AssetCopier.quoteFile.getAbsolutePath();
        webView.loadUrl(lurl);
    }
    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logSimpleEvent( BuySoftwareActivity.this,"lsme_visit", new String[]{"none", "lsme_buy_software_screen", AppPreferences.getUtmResource(this)});

    }
}
