/*
 * Process-wide static report settings read by HoroscopeFormInterface.buildBirthData. The string
 * fields ayanamsa, bhavaType, bhavabalaMethod, chart and dasaSystem must hold integer text there.
 */
package com.calnevo.freejathakam;

/**
 * The report settings, loaded from the "LSMELiteKanAppSettings" preferences by MainActivity.
 */
public class AppSettings {
    public static String ayanamsa;
    public static int ayanamsaBaseYear;
    public static float ayanamsaPrecession;
    public static int sunRise;
    public static String bhavaType;
    public static String bhavabalaMethod;
    public static String dasaSystem;
    public static String chart;
    public static String chartBorderStyle;
    public static int gulikadiGroupCalc;
    public static int pariyandharStartFrom;
    public static int pariyandharReqInYears;
    /**
     * An index into SettingsActivity.favMarPeriods, not a period itself.
     */
    public static int favPeriodMarriage;
    public static String defaultLang;
    public static String houseSystem;
    public static String ayanamsaMode;
}
