/*
 * Lets the report-list web page open a report. ShowReport logs the click to Firebase under the
 * report name that matches the code, then passes the raw code to the owning ReportViewActivity,
 * which displays it.
 */
package com.calnevo.freejathakam;

import android.webkit.JavascriptInterface;

import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

public class ReportJsBridge {
    public ReportViewActivity activity;

    public ReportJsBridge(ReportViewActivity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void ShowReport(String reportType){
        String reportName="";
        // Codes LSM004 through LSM019 each map to one name. Any other code leaves reportName
        // empty, so the product field is dropped from the event, but the code is still passed to
        // showReport.
        switch (reportType){
            case "LSM004":  reportName = "PanchangaPrediction"; break;
            case "LSM005":  reportName = "BasicAstrologyDetails"; break;
            case "LSM006":  reportName = "BasicAstrologyCalculations"; break;
            case "LSM007":  reportName = "JaminiSystem"; break;
            case "LSM008":  reportName = "ShodasaVarga"; break;
            case "LSM009":  reportName = "AshtaVarga"; break;
            case "LSM010":  reportName = "DasaDetails"; break;
            case "LSM011":  reportName = "AnalysisDetails"; break;
            case "LSM012":  reportName = "YogaDetails"; break;
            case "LSM013":  reportName = "BhavaPrediction"; break;
            case "LSM014":  reportName = "DasaPrediction"; break;
            case "LSM015":  reportName = "GrahaDosham"; break;
            case "LSM016":  reportName = "VariousRemedies"; break;
            case "LSM017":  reportName = "TransitForecast"; break;
            case "LSM018":  reportName = "FavourablePeriods"; break;
            case "LSM019":  reportName = "AshtavargaPrediction"; break;
        }
        // The entries fill logProductEvent's label, screen, product and utm_tags slots in that
        // order.
        String[] eventParams =new String[]{ "ViewReportClick", "ListReportScreen", reportName,AppPreferences.getUtmResource(activity) };
        EventLogger.logProductEvent(activity, "lsme_click", eventParams);
        activity.showReport(reportType);
    }
}
