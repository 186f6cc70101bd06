package com.calnevo.freejathakam;

/**
 * Holds five static string slots shared across the process.
 */
public class Constants {

    public static String firstKey;

    public static String secondKey;
    public static String thirdKey;
    public static String fourthKey;
    public static String fifthKey;

}
