/*
 * Hosts a payment web page and logs what that page reports back. The page's address must be placed
 * in the static paymentUrl before launch. PaymentBridge is exposed to the page's JavaScript under
 * AppPreferences.platformName. The page calls InitPurchase when a purchase starts and
 * getPaymentResponse with the outcome; each payload is parsed as JSON and passed to EventLogger.
 * The screen closes when the page goes to the site root, or on any resume after the first.
 */
package com.calnevo.freejathakam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {
    public static String paymentUrl;
    private Context context;
    /**
     * Becomes true after the first onResume, so that every later resume finishes the screen.
     */
    private boolean returned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        context = this;
        WebView wvPayment = findViewById(R.id.wvPayment);
        // Clearing the cache, disk files included, makes the payment page load fresh each time.
        wvPayment.clearCache(true);
        wvPayment.getSettings().setJavaScriptEnabled(true);

        // The page's script must call the bridge by this same name.
        wvPayment.addJavascriptInterface(new PaymentBridge(this), AppPreferences.platformName);
        wvPayment.setWebChromeClient(new WebChromeClient());
        wvPayment.getSettings().setLoadsImagesAutomatically(true);
        wvPayment.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("https://www.reportshop.example/") || url.equals("https://www.reportshop.example"))
                {
                    ((Activity)context).finish();
                }
                view.loadUrl(url);
                return true;
            }
        });
        wvPayment.loadUrl(paymentUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventLogger.logSimpleEvent(
            PaymentActivity.this, "lsme_visit", new String[]{
                "none",
                "lsme_payment_screen",
                AppPreferences.getUtmResource(this)
            });

        // The first resume comes right after onCreate, while returned is still false, so only
        // later resumes close the screen.
        if (returned) {
            // Close the payment screen when it is resumed a second time
            finish();
        }

        returned = true;
    }

    /**
     * Methods that the page's JavaScript can call. The WebView runs them on a background thread,
     * not on the UI thread.
     */
    public class PaymentBridge {
        Activity activity;

        public PaymentBridge(Activity a) {
            activity = a;
        }

        @JavascriptInterface
        public void InitPurchase(String pdata) {
            try {
                // The JSON needs the keys "gateway" and "report_name". Malformed JSON or a missing
                // key throws JSONException; the stack trace is printed and no event is logged.
                JSONObject data = new JSONObject(pdata);
                String payment_gateway = data.getString("gateway");
                String report_name = data.getString("report_name");
                EventLogger.logProductEvent(activity, "lsme_click", new String[]{ payment_gateway, "PaymentScreen", report_name, AppPreferences.getUtmResource(PaymentActivity.this) });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getPaymentResponse(String prdata)
        {
            try
            {
                // The JSON needs "report_name", "status" and "amount". All three are read as
                // strings, so the amount is logged exactly as the page sends it.
                JSONObject reportData = new JSONObject(prdata);
                String reportName = reportData.getString("report_name");
                String paymentStatus = reportData.getString("status");
                String paymentAmount = reportData.getString("amount");
                EventLogger.logPurchaseEvent(activity, "lsme_purchase", new String[]{"PaymentScreen", reportName, paymentStatus, paymentAmount, AppPreferences.getUtmResource(PaymentActivity.this) });
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
