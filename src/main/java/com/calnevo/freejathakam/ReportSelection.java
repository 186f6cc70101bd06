package com.calnevo.freejathakam;

/**
 * The form's country, report type and place search of the last report request.
 */
public class ReportSelection {
    public static String country;
    public static String reportType;
    public static String placeSearch;
}
