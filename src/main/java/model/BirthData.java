/*
 * Carries one person's birth data and report options as public mutable fields, with no checks or
 * behaviour; each field keeps Java's default, 0, 0.0 or null, until a caller assigns it.
 */
package model;

import java.util.Calendar;

/**
 * One person's birth data and the report options sent with it.
 */
public class BirthData {
    public String name;
    public String nickname;
    public String gender;
    public int day;
    public int month;
    public int year;
    public int hour;
    public int minute;
    public int second;
    /**
     * Longitude and latitude are each kept as whole degrees and minutes plus a separate direction
     * string, not as one signed number.
     */
    public int longDegree;
    public int longMinute;
    public String longDirection;
    public int latDegree;
    public int latMinute;
    public String latDirection;
    public int timeCorrection;
    public String place;
    public int tzHour;
    public int tzMinute;
    public String tzDirection;
    public String tzName;
    public String styleIndex;
    public String houseSystem;
    public String ayanamsaMode;
    public int sunriseMethod;
    public int bhavaType;
    public int bhavaBalance;
    public double yearLength;
    public int chartStyle;
    public int dasaSystem;
    public String hourFormat;
    public Calendar calendar;
    public String language;
    public int paryanthaEnd;
    public int favMarPeriod;
    public String format;
    public String chartBorder;
    public String extra;
}
