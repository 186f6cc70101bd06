/*
 * Shows the report menu from a bundled icons page and prepares the chosen report for
 * ReportViewFinalActivity. showReport fills a report code into the shared HTML template from
 * Constants. For the "BEN" language it also writes that HTML and the web asset folders to local
 * files. It then maps the code to a page name, saves the name in AppPreferences and starts the
 * final screen. State shared with the final screen lives in static fields: reportFile holds the
 * written HTML, and closeRequested makes this screen finish on its next resume.
 */
package com.calnevo.freejathakam;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportViewActivity extends AppCompatActivity {
    /**
     * Static so that other classes can reach the menu WebView.
     */
    public static WebView reportView;
    public static boolean closeRequested;
    /**
     * Set only on the "BEN" path, and read by the final screen only for "BEN".
     */
    public static File reportFile;

    public void showReport(String reportCode) {
        // Replaces the [WINDOW_LOCATION] placeholder in the template with the code, so "LSM009" is
        // written into the page.
        Constants.sectionHtml = Constants.reportHtml.replace("[WINDOW_LOCATION]", reportCode);
        // Write the report and its web assets to local files
        if(Constants.reportLanguage.equals("BEN")) {
            try {
                File dir = new File(getFilesDir().toString() + "/LSMEL");
                // File.delete only removes an empty directory. If the folder already holds files,
                // the delete fails, mkdir returns false and the existing folder is reused.
                dir.delete();
                dir.mkdir();
                // If any copy or write throws IOException, the remaining steps are skipped and the
                // method returns without starting the final screen.
                AssetCopier.copyAssetFolder(this, "css");
                AssetCopier.copyAssetFolder(this, "fonts");
                AssetCopier.copyAssetFolder(this, "images");
                AssetCopier.copyAssetFolder(this, "js");
                AssetCopier.copyAssetFolder(this, "webfonts1.0");
                String path = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "LSMEReport.html";
                File htmlfile = new File(path);
                FileOutputStream fOut = new FileOutputStream(htmlfile);
                try {
                    // ISO-8859-1 writes one byte per character; characters outside that set are
                    // replaced by '?'.
                    fOut.write(Constants.sectionHtml.getBytes("ISO-8859-1"));
                } finally {
                    fOut.close();
                }
                reportFile=htmlfile;
            }
            catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }


        // Page name for the selected report code
        String page = "";
        // An unknown code leaves page empty, and the empty name is still saved and the final
        // screen started.
        switch(reportCode) {
            case "LSM004":
                page = "PanchangaPrediction";
                break;
            case "LSM005":
                page = "BasicAstrologyDetails";
                break;
            case "LSM006":
                page = "BasicAstrologyCalculations";
                break;
            case "LSM007":
                page = "JaminiSystem";
                break;
            case "LSM008":
                page = "ShodasaVarga";
                break;
            case "LSM009":
                page = "AshtaVarga";
                break;
            case "LSM010":
                page = "DasaDetails";
                break;
            case "LSM011":
                page = "AnalysisDetails";
                break;
            case "LSM012":
                page = "YogaDetails";
                break;
            case "LSM013":
                page = "BhavaPrediction";
                break;
            case "LSM014":
                page = "DasaPrediction";
                break;
            case "LSM015":
                page = "GrahaDosham";
                break;
            case "LSM016":
                page = "VariousRemedies";
                break;
            case "LSM017":
                page = "TransitForecast";
                break;
            case "LSM018":
                page = "FavourablePeriods";
                break;
            case "LSM019":
                page = "AshtavargaPrediction";
                break;
            default:
                break;
        }

        Intent intent = new Intent(this, ReportViewFinalActivity.class);
        // The final screen reads this saved name as its report code; for example "LSM010" saves
        // "DasaDetails".
        AppPreferences.saveReportPageDetails(ReportViewActivity.this, page);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view);

        // Resets the saved page so the final screen does not pick up a page name left over from an
        // earlier report.
        AppPreferences.saveReportPageDetails(ReportViewActivity.this, AppPreferences.emptyDefault);

        try {
            reportView = findViewById(R.id.wvReport);
            reportView.getSettings().setJavaScriptEnabled(true);
            reportView.getSettings().setLoadsImagesAutomatically(true);
            reportView.setWebViewClient(new WebViewClient());
            reportView.setWebChromeClient(new WebChromeClient());
            // The menu page's script reaches ReportJsBridge under the name "ILSReport".
            reportView.addJavascriptInterface(new ReportJsBridge(this), "ILSReport");
            reportView.loadUrl("file:///android_asset/report/web/icons.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logSimpleEvent(
                ReportViewActivity.this, "lsme_visit", new String[] {
                        "none",
                        "lsme_list_reportview",
                        AppPreferences.getUtmResource(this)
                });
        // Set by ReportViewFinalActivity when no report language is configured, so this screen
        // closes as well.
        if (ReportViewActivity.closeRequested) {
            finish();
        }
    }
}
