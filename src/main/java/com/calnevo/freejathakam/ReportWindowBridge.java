/*
 * JavaScript bridge for the final report page: two methods close the report window, and one logs
 * the PDF click and shows a full-version notice instead of printing.
 */
package com.calnevo.freejathakam;

import android.webkit.JavascriptInterface;

import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

public class ReportWindowBridge {
    private ReportViewFinalActivity activity;

    public ReportWindowBridge(ReportViewFinalActivity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void ShowDataEntryScreen() {
    // Setting this shared flag is the only difference from ShowTileScreen, which finishes without
    // setting it.
    ReportViewActivity.closeRequested = true;
    this.activity.finish();
    }


    @JavascriptInterface
    public void PrintPDFReport(){
        String[] eventParams =new String[]{ "PrintPDFClick", "ReportViewFinalScreen", "none",AppPreferences.getUtmResource(activity) };
        EventLogger.logProductEvent(activity, "lsme_click", eventParams);
        BackupUtils.showMessage(activity,"This feature is available in full version software only. Please purchase the full version software.");
    }
    @JavascriptInterface
    public void ShowTileScreen(){
        this.activity.finish();
    }
}
