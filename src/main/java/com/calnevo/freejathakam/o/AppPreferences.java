/*
 * Thin wrappers over three private SharedPreferences files: one holds the report page details, one
 * the chart layout, and one the UTM resource that the bridges add to analytics events. Each getter
 * returns the empty string when nothing has been saved. Each saver uses apply, so the write
 * reaches disk asynchronously, while later reads in the same process already see the new value.
 */
package com.calnevo.freejathakam.o;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static String reportPrefsName = "LSME_REPORTDETAILS";
    public static String langPrefsName = "LSME_LANGDETAILS";
    public static String utmPrefsName = "LSME_UTM_DETAILS";
    public static String emptyDefault = "";
    public static String platformName = "Android";
    public static String getReportPageDetails(Context c) {
        SharedPreferences settings = c.getSharedPreferences(reportPrefsName, Context.MODE_PRIVATE);
        return settings.getString("reportpagedetails", emptyDefault);
    }
    /**
     * Unlike the other values, this one is an int and is kept in the language file.
     */
    public static void saveChartDetails(Context c, int layout) {
        SharedPreferences settings = c.getSharedPreferences(langPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("chartdetails", layout);
        editor.apply();
    }
    public static void saveReportPageDetails(Context c, String reportPage) {
        SharedPreferences settings = c.getSharedPreferences(reportPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("reportpagedetails", reportPage);
        editor.apply();
    }
    public static String getUtmResource(Context c) {
        SharedPreferences settings = c.getSharedPreferences(utmPrefsName, Context.MODE_PRIVATE);
        return settings.getString("utm_resource", emptyDefault);
    }
    public static void saveUtmResource(Context c, String utmResource) {
        SharedPreferences settings = c.getSharedPreferences(utmPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("utm_resource", utmResource);
        editor.apply();
    }
}
