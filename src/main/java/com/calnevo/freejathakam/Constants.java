package com.calnevo.freejathakam;

/**
 * The report as the server sent it and as the report screens show it, shared across the process.
 */
public class Constants {

    public static String reportHtml;

    public static String sectionHtml;
    public static String mimeType;
    public static String encoding;
    public static String reportLanguage;

}
