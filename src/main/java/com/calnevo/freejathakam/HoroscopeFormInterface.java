/*
 * Connects a web page form to the report server. The page passes an array of form fields to the
 * @JavascriptInterface methods. buildBirthData combines those fields with AppSettings into a
 * BirthData. Each flow can save the person and asks once for contact details. It then either
 * fetches a free report or opens PaidReportActivity with the request XML. For the free report,
 * sendReport copies the data into a ReportRequest and renders it as XML. ReportFetchTask sends the
 * XML by GET, unpacks the payload and passes JSON with status and message to handleReportResponse
 * on the UI thread.
 */
package com.calnevo.freejathakam;

import model.BirthData;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;

import app.AppConfig;
import app.DataEncoder;
import app.RecordCodec;
import report.ReportRequest;

import SevenZip.Compression.LZMA.Decoder;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeFormInterface {

    /**
     * The last field array received from the page. showContactPrompt rebuilds the BirthData from
     * it after the contact dialog closes, so every entry point sets it before reaching that
     * prompt.
     */
    String[] formFields;
    private SharedPreferences prefs;
    /**
     * Set by sendReport and read by handleReportResponse for the report language, so a response is
     * only handled after a request has been built.
     */
    private ReportRequest reportRequest;
    /**
     * Static so onPageLoad can give the last pipe-joined record back to a reloaded page. It stays
     * empty until formatRecord first runs.
     */
    public static String formattedRecord="";
    private Context context;
    private RecordCodec formatter;
    /**
     * Maps the AppSettings.ayanamsa index (0 to 3) to the style index stored in BirthData.
     * buildReportXml maps it again through its own table, so setting 2 becomes 2 here and is sent
     * as 3, and setting 3 becomes 5 and is sent as 5.
     */
    int[] styleCodes = {0, 1, 2, 5};
    /**
     * A new task is created for each request in sendReport. The progress dialog's dismiss listener
     * cancels whichever task is current.
     */
    ReportFetchTask fetchTask;

    HoroscopeFormInterface(Context con) {
        context = con;
        formatter = new RecordCodec();
        // Holds the "contacts" flag and the saved email and phone that showContactPrompt reads and
        // writes.
        prefs = context.getSharedPreferences("LSMEL_KAN_CONTACT_DETAILS", Context.MODE_PRIVATE);
    }

    // Maps the stored chart style index to the server's chart style numbering.
    private int remapIndex(int i) {
        // Values up to 3 pass through, 4 becomes 6, and higher values shift down by one, so 5
        // becomes 4 and 7 becomes 6.
        if (i <= 3) return i;
        if (i == 4) return 6;
        return i - 1;
    }

    /**
     * The field layout by index is: 0 name, 1 gender, 2 to 4 day, month and year, 5 to 7 a 12-hour
     * time, 8 AM or PM, 9 time correction, 10 place, 11 to 13 longitude, 14 to 16 latitude, 17
     * zone text, 18 language, 19 zone name, 20 to 22 country, report type and place search.
     * Non-numeric text in a numeric slot throws NumberFormatException, and fewer than 23 entries
     * throws ArrayIndexOutOfBoundsException.
     */
    private BirthData buildBirthData(String[] fields) {
        BirthData b = new BirthData();
        b.name = fields[0].trim();
        b.nickname = "";
        // Any value other than MALE, compared ignoring case, becomes F.
        b.gender = fields[1].trim().toUpperCase().equals("MALE") ? "M" : "F";
        b.day = Integer.valueOf(fields[2].trim());
        b.month = Integer.valueOf(fields[3].trim());
        b.year = Integer.valueOf(fields[4].trim());
        // Converts to a 24-hour clock: 12 PM stays 12, 3 PM becomes 15, 12 AM becomes 0, and other
        // AM hours are unchanged.
        if (fields[8].trim().equals("PM")) {
            b.hour = (Integer.valueOf(fields[5].trim()) == 12) ? 12 : Integer.valueOf(fields[5].trim()) + 12;
        } else {
            b.hour = (Integer.valueOf(fields[5].trim()) == 12) ? 0 : Integer.valueOf(fields[5].trim());
        }
        b.minute = Integer.valueOf(fields[6].trim());
        b.second = Integer.valueOf(fields[7].trim());
        b.longDegree = Integer.valueOf(formatter.pad(fields[11].trim(), 2, '0', true));
        b.longMinute = Integer.valueOf(formatter.pad(fields[12].trim(), 2, '0', true));
        b.longDirection = fields[13].trim().toUpperCase();
        b.latDegree = Integer.valueOf(formatter.pad(fields[14].trim(), 2, '0', true));
        b.latMinute = Integer.valueOf(formatter.pad(fields[15].trim(), 2, '0', true));
        b.latDirection = fields[16].trim().toUpperCase();
        // Only the exact text "Standard Time" gives 0; any other choice gives 1.
        b.timeCorrection = fields[9].trim().equals("Standard Time") ? 0 : 1;
        b.place = fields[10].trim().replace(',', ' ');

        // The zone text is read by position: hours from characters 0 to 1 and minutes from 3 to 4,
        // so it needs at least five characters. The direction starts at index 6 for a 7-character
        // value and at index 5 for a 6-character value. Any other length leaves tzDirection unset.
        String tz = fields[17].trim();
        b.tzHour = Integer.valueOf(tz.substring(0, 2).trim());
        b.tzMinute = Integer.valueOf(tz.substring(3, 5).trim());
        if (tz.length() == 7) {
            b.tzDirection = tz.substring(6).trim();
        } else if (tz.length() == 6) {
            b.tzDirection = tz.substring(5).trim();
        }
        b.tzName = fields[19].trim();

        // AppSettings.ayanamsa must be the text "0" to "3" to index styleCodes.
        b.styleIndex = String.valueOf(styleCodes[Integer.valueOf(AppSettings.ayanamsa)]);
        b.houseSystem = AppSettings.houseSystem;
        b.ayanamsaMode = AppSettings.ayanamsaMode;
        b.sunriseMethod = AppSettings.sunRise;
        b.bhavaType = Integer.valueOf(AppSettings.bhavaType);
        b.bhavaBalance = Integer.valueOf(AppSettings.bhavabalaMethod);
        // A dasaSystem of "0" selects a 365.25-day year; any other value selects 360.
        b.yearLength = AppSettings.dasaSystem.equals("0") ? 365.25 : 360;
        // The setting is stored 0-based and becomes 1-based here. buildReportXml later remaps it
        // and subtracts one again.
        b.chartStyle = Integer.valueOf(AppSettings.chart) + 1;
        b.dasaSystem = Integer.valueOf(AppSettings.dasaSystem);
        b.hourFormat = "24";
        b.calendar = Calendar.getInstance();
        b.language = fields[18].trim().toUpperCase();

        // These three values go into ReportSelection statics rather than BirthData. formatRecord,
        // both saved records and buildReportXml read them from there, so they always reflect the
        // most recently parsed form.
        ReportSelection.country = fields[20].trim();
        ReportSelection.reportType = fields[21].trim();
        ReportSelection.placeSearch = fields[22].trim();

        // With a start offset, the calendar is set to the birth time plus that many years, and
        // buildReportXml turns the gap back into whole years. Without an offset the calendar keeps
        // the current time, which buildReportXml sends as 0.
        if (AppSettings.pariyandharStartFrom > 0) {
            b.calendar.set(b.year, b.month - 1, b.day, b.hour, b.minute, b.second);
            b.calendar.add(Calendar.YEAR, AppSettings.pariyandharStartFrom);
        }
        b.paryanthaEnd = AppSettings.pariyandharReqInYears;
        // favPeriodMarriage is an index into SettingsActivity.favMarPeriods, and the entry it
        // picks must be integer text.
        b.favMarPeriod = Integer.valueOf(SettingsActivity.favMarPeriods[AppSettings.favPeriodMarriage]);
        b.format = "JSON";
        b.chartBorder = AppSettings.chartBorderStyle;
        return b;
    }

    /**
     * Builds the '|'-separated record that onPageLoad returns, in this order: name, date, time,
     * place, zone, zone name, time correction, longitude, latitude, encoded language, gender,
     * country and place search.
     */
    private void formatRecord(BirthData b) {
        String joined = b.name + "|" + formatter.pad(String.valueOf(b.day), 2, '0', true) + "/" + formatter.pad(String.valueOf(b.month), 2, '0', true) + "/" + formatter.pad(String.valueOf(b.year), 2, '0', true) + "|" + formatter.pad(String.valueOf(b.hour), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.minute), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.second), 2, '0', true) + "|" + b.place + "|" + formatter.pad(String.valueOf(b.tzHour), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.tzMinute), 2, '0', true) + ":" + b.tzDirection + "|" + b.tzName + "|" + String.valueOf(b.timeCorrection) + "|" + b.longDegree + ":" + b.longMinute + ":" + b.longDirection + "|" + b.latDegree + ":" + b.latMinute + ":" + b.latDirection + "|" + DataEncoder.encodeString(b.language) + "|" + b.gender + "|" + ReportSelection.country + "|" + ReportSelection.placeSearch;
        formattedRecord = joined;
    }

    private ProgressDialog progressDialog = null;

    /**
     * Shows a cancelable spinner. Any dismissal, including the one in dismissProgress after the
     * result arrives, calls fetchTask.cancel(true). sendReport assigns fetchTask before execute()
     * runs onPreExecute, so the field is set whenever this listener can fire.
     */
    private void showProgress(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface di) {
                fetchTask.cancel(true);
            }
        });
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Copies the fields the request needs into the ReportRequest's own BirthData. It then builds
     * the XML from that copy and starts a new ReportFetchTask with it.
     */
    private void sendReport(BirthData b) {
        reportRequest = new ReportRequest();
        BirthData d = reportRequest.birthData;
        d.styleIndex = b.styleIndex;
        d.houseSystem = b.houseSystem;
        d.ayanamsaMode = b.ayanamsaMode;
        d.extra = b.extra;
        d.day = b.day;
        d.month = b.month;
        d.year = b.year;
        d.hour = b.hour;
        d.minute = b.minute;
        d.second = b.second;
        d.latDegree = b.latDegree;
        d.latMinute = b.latMinute;
        d.latDirection = b.latDirection;
        d.longDegree = b.longDegree;
        d.longMinute = b.longMinute;
        d.longDirection = b.longDirection;
        d.place = b.place;
        d.timeCorrection = b.timeCorrection;
        d.tzHour = b.tzHour;
        d.tzMinute = b.tzMinute;
        d.tzDirection = b.tzDirection;
        d.sunriseMethod = b.sunriseMethod;
        d.bhavaType = b.bhavaType;
        d.bhavaBalance = b.bhavaBalance;
        d.yearLength = b.yearLength;
        d.gender = b.gender;
        d.name = b.name;
        d.nickname = b.nickname;
        d.language = b.language;
        d.format = b.format;
        d.chartStyle = b.chartStyle;
        d.chartBorder = b.chartBorder;
        d.dasaSystem = b.dasaSystem;
        d.hourFormat = b.hourFormat;
        d.calendar = b.calendar;
        d.paryanthaEnd = b.paryanthaEnd;
        d.favMarPeriod = b.favMarPeriod;
        d.format = b.format;

        String call = buildReportXml(d);
        String pdfCall = call.replace("<RTYPE>APPHTML</RTYPE>", "<RTYPE>PDF</RTYPE>");
        Log.d("====call", "" + call);
        Log.d("====call", "" + pdfCall);
        fetchTask = new ReportFetchTask();
        // execute runs onPreExecute on this thread, then doInBackground on a worker thread, then
        // onPostExecute back on the UI thread.
        fetchTask.execute(new String[] { call });
    }

    /**
     * Compares trimmed, upper-cased names against the file names that savePersonData writes, so
     * "abc " and "ABC" count as the same person.
     */
    private boolean personExists(String name) {
        File internalDir = context.getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);
        String[] names = internalDir.list();
        boolean exists = false;
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().toUpperCase().equals(name.trim().toUpperCase())) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Renders a BirthData as the server's XML request, together with ReportSelection, AppConfig
     * and fixed values. Only the name and the place search are HTML-escaped; every other value is
     * inserted as it is.
     */
    private String buildReportXml(BirthData d) {
        RecordCodec codec = new RecordCodec();
        String serviceName = "LS-TST2";
        String gender = d.gender.equals("M") ? "Male" : "Female";
        String name = TextUtils.htmlEncode(d.name);
        String day = "" + d.day;
        String month = "" + d.month;
        String year = "" + d.year;
        // The time is sent as hh.mm.ss with dots between the parts.
        String t24h = codec.pad("" + d.hour, 2, '0', true) + "." + codec.pad("" + d.minute, 2, '0', true) + "." + codec.pad("" + d.second, 2, '0', true);

        // For example, AppSettings.chart "0" is stored as 1, remapIndex keeps 1, and 0 is sent. A
        // stored 5 remaps to 4 and sends 3, and a stored 4 remaps to 6 and sends 5.
        String chartstyle = "" + (remapIndex(d.chartStyle) - 1);
        String chartborderstyle = "" + d.chartBorder;
        String language = d.language;

        String sunrisemethod = "" + d.sunriseMethod;
        String bhavatype = "" + d.bhavaType;
        // A timeCorrection of 0 or 1 is sent as 1 or 2.
        String correction = "" + (1 + d.timeCorrection);
        String longDir = d.longDirection;
        String longitude = codec.pad("" + d.longDegree, 3, '0', true) + "." + codec.pad("" + d.longMinute, 2, '0', true);
        String latDir = d.latDirection;
        String latitude = codec.pad("" + d.latDegree, 2, '0', true) + "." + codec.pad("" + d.latMinute, 2, '0', true);
        // PLACE carries the place search text from ReportSelection, not d.place.
        String place = TextUtils.htmlEncode(ReportSelection.placeSearch);
        String tzone = codec.pad("" + d.tzHour, 2, '0', true) + "." + codec.pad("" + d.tzMinute, 2, '0', true);
        String tDirection = d.tzDirection;

        int ayanamsaIndex = Integer.parseInt(d.styleIndex);
        // This second mapping of the ayanamsa choice needs styleIndex from 0 to 5. For example, a
        // styleIndex of 3 sends 0 and a styleIndex of 0 sends 1.
        int[] ayanamsas = { 1, 2, 3, 0, 4, 5 };
        String ayanamsa = "" + ayanamsas[ayanamsaIndex];
        // A 360-day year sends 0 and any other length sends 1, and a dasaSystem of 2 forces 0.
        // With buildBirthData's rule, dasaSystem "0" therefore sends 1 and every other value sends
        // 0.
        String dasaSystem = (d.yearLength == 360) ? "0" : "1";
        if (d.dasaSystem == 2) dasaSystem = "0";
        String gulika = "1";

        // Whole years between the birth date and the chosen calendar date.
        String parystart = "0";
        // A gap is computed only when the calendar's year differs from the current year.
        // 31557600000 ms is 365.25 days, and the cast truncates, so a gap of 10.9 years sends 10.
        Calendar current = Calendar.getInstance();
        if (current.get(Calendar.YEAR) != d.calendar.get(Calendar.YEAR)) {
            Calendar birth = Calendar.getInstance();
            birth.set(d.year, d.month - 1, d.day, d.hour, d.minute, d.second);
            parystart = "" + (int) ((d.calendar.getTimeInMillis() - birth.getTimeInMillis()) / 31557600000d);
        }
        String parysend = "" + d.paryanthaEnd;
        String favMarPeriod = "" + d.favMarPeriod;

        // A bhavaBalance of 2 sends 0 and any other value sends 1.
        String bhavaBalance = d.bhavaBalance == 2 ? "0" : "1";
        String advOption1 = "" + 0;
        String advOption2 = "" + 0;
        String advOption3 = "" + 0;
        String advOption4 = "" + 0;

        String email = AppConfig.email;
        String ph = AppConfig.phone;
        String dvid = AppConfig.androidIdCache;
        String rtype = ReportSelection.reportType;

        String version = AppConfig.versionName;
        // appPrefix needs at least five characters, and whatever follows the first five is sent as
        // LANG.
        String lang = AppConfig.appPrefix.substring(5);

        String xml = "<DATA>" +
                "<BIRTHDATA>" +
                "<SEX>" + gender + "</SEX>" +
                "<NAME>" + name + "</NAME>" +
                "<DAY>" + day + "</DAY>" +
                "<MONTH>" + month + "</MONTH>" +
                "<YEAR>" + year + "</YEAR>" +
                "<TIME24HR>" + t24h + "</TIME24HR>" +
                "<CORR>" + correction + "</CORR>" +
                "<PLACE>" + place + "</PLACE>" +
                "<LONG>" + longitude + "</LONG>" +
                "<LAT>" + latitude + "</LAT>" +
                "<LONGDIR>" + longDir + "</LONGDIR>" +
                "<LATDIR>" + latDir + "</LATDIR>" +
                "<TZONE>" + tzone + "</TZONE>" +
                "<TZONEDIR>" + tDirection + "</TZONEDIR>" +
                "</BIRTHDATA>" +
                "<OPTIONS>" +
                "<CHARTSTYLE>" + chartstyle + "</CHARTSTYLE>" +
                "<CHARTBORDERSTYLE>" + chartborderstyle + "</CHARTBORDERSTYLE>" +
                "<LANGUAGE>" + language + "</LANGUAGE>" +
                "<REPTYPE>" + serviceName + "</REPTYPE>" +
                "<REPFORMAT>JSON</REPFORMAT>" +
                "<CLNTID>CLIENT_ID</CLNTID>" +
                "<ORDID>ORDER_ID</ORDID>" +
                "<HSETTINGS>" +
                "<AYANAMSA>" + ayanamsa + "</AYANAMSA>" +
                "<DASASYSTEM>" + dasaSystem + "</DASASYSTEM>" +
                "<GULIKATYPE>" + gulika + "</GULIKATYPE>" +
                "<PARYANTHARSTART>" + parystart + "</PARYANTHARSTART>" +
                "<PARYANTHAREND>" + parysend + "</PARYANTHAREND>" +
                "<FAVMARPERIOD>" + favMarPeriod + "</FAVMARPERIOD>" +
                "<BHAVABALAMETHOD>" + bhavaBalance + "</BHAVABALAMETHOD>" +
                "<SUNRISEMETHOD>" + sunrisemethod + "</SUNRISEMETHOD>" +
                "<BHAVATYPE>" + bhavatype + "</BHAVATYPE>" +
                "<ADVANCEDOPTION1>" + advOption1 + "</ADVANCEDOPTION1>" +
                "<ADVANCEDOPTION2>" + advOption2 + "</ADVANCEDOPTION2>" +
                "<ADVANCEDOPTION3>" + advOption3 + "</ADVANCEDOPTION3>" +
                "<ADVANCEDOPTION4>" + advOption4 + "</ADVANCEDOPTION4>" +
                "</HSETTINGS>" +
                "</OPTIONS>" +
                "<RPARAMS>" +
                "<EMAIL>" + email + "</EMAIL>" +
                "<PHONENO>" + ph + "</PHONENO>" +
                "<DVID>" + dvid + "</DVID>" +
                "<RTYPE>" + rtype + "</RTYPE>" +
                "<VER>" + version + "</VER>" +
                "<LANG>" + lang + "</LANG>" +
                "<REPLACEAD001></REPLACEAD001>" +
                "<REPLACEAD002></REPLACEAD002>" +
                "<REPLACEAD003></REPLACEAD003>" +
                "<REPLACEAD004></REPLACEAD004>" +
                "<REPLACEAD005></REPLACEAD005>" +
                "<REPLACEAD006></REPLACEAD006>" +
                "<REPLACEAD007></REPLACEAD007>" +
                "<REPLACEAD008></REPLACEAD008>" +
                "<REPLACEAD009></REPLACEAD009>" +
                "<REPLACEAD010></REPLACEAD010>" +
                "</RPARAMS>" +
                "</DATA>";
        return xml;
    }

    private void requestReport(BirthData b) {
        sendReport(b);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name such as "../x" ends up outside
     * dir and returns false. The appended separator stops a sibling such as "dir2" from matching
     * the prefix "dir". A file equal to dir itself also fails, and any IOException counts as
     * outside.
     */
    private boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes a '|'-separated Key=value record to a file named after the person in the private
     * LSMEL_PERSON_DATA folder, which is the folder personExists checks.
     */
    private void savePersonData(BirthData b) {
        String joined = "Name=" + b.name + "|" + "DOB=" + formatter.pad(String.valueOf(b.day), 2, '0', true) + "/" + formatter.pad(String.valueOf(b.month), 2, '0', true) + "/" + formatter.pad(String.valueOf(b.year), 2, '0', true) + "|" + "TOB=" + formatter.pad(String.valueOf(b.hour), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.minute), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.second), 2, '0', true) + "|" + "Place=" + b.place + "|" + "TZone=" + formatter.pad(String.valueOf(b.tzHour), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.tzMinute), 2, '0', true) + ":" + b.tzDirection + "|" + "TZoneName=" + b.tzName + "|" + "TCorr=" + String.valueOf(b.timeCorrection) + "|" + "Long=" + b.longDegree + ":" + b.longMinute + ":" + b.longDirection + "|" + "Lat=" + b.latDegree + ":" + b.latMinute + ":" + b.latDirection + "|" + "Language=" + DataEncoder.encodeString(b.language) + "|" + "Gender=" + b.gender + "|" + "HCountry=" + ReportSelection.country + "|" + "HTxtPlaceSearch=" + ReportSelection.placeSearch;
        File internalDir = context.getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);
        File file = new File(internalDir, b.name);
        // A name that would resolve outside the folder is not saved, and the call returns without
        // any message.
        if (!isInside(internalDir, file)) {
            return;
        }
        FileOutputStream fos;
        try {
            // Passing false opens the file in overwrite mode, so an earlier record under the same
            // name is replaced.
            fos = new FileOutputStream(file, false);
            try {
                fos.write(joined.getBytes());
            } catch (IOException e) {
                e.getMessage();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
        }
    }

    /**
     * Writes the same record as savePersonData to LSMEL_PERSON_DATA_RECENT. Every report flow
     * reaches this method, and the save-and-generate flow writes here twice.
     */
    private void saveRecentData(BirthData b) {
        String joined = "Name=" + b.name + "|" + "DOB=" + formatter.pad(String.valueOf(b.day), 2, '0', true) + "/" + formatter.pad(String.valueOf(b.month), 2, '0', true) + "/" + formatter.pad(String.valueOf(b.year), 2, '0', true) + "|" + "TOB=" + formatter.pad(String.valueOf(b.hour), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.minute), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.second), 2, '0', true) + "|" + "Place=" + b.place + "|" + "TZone=" + formatter.pad(String.valueOf(b.tzHour), 2, '0', true) + ":" + formatter.pad(String.valueOf(b.tzMinute), 2, '0', true) + ":" + b.tzDirection + "|" + "TZoneName=" + b.tzName + "|" + "TCorr=" + String.valueOf(b.timeCorrection) + "|" + "Long=" + b.longDegree + ":" + b.longMinute + ":" + b.longDirection + "|" + "Lat=" + b.latDegree + ":" + b.latMinute + ":" + b.latDirection + "|" + "Language=" + DataEncoder.encodeString(b.language) + "|" + "Gender=" + b.gender + "|" + "HCountry=" + ReportSelection.country + "|" + "HTxtPlaceSearch=" + ReportSelection.placeSearch;
        File internalDir = context.getDir("LSMEL_PERSON_DATA_RECENT", Context.MODE_PRIVATE);
        File file = new File(internalDir, b.name);
        if (!isInside(internalDir, file)) {
            return;
        }
        file.delete();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, false);
            try {
                fos.write(joined.getBytes());
            } catch (IOException e1) {
                e1.getMessage();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e1) {
            e1.getMessage();
        }
    }

    /**
     * The paid path does not contact the server here. It passes the request XML through the static
     * PaidReportActivity.reportData and opens that activity.
     */
    private void openPaidReport(BirthData b) {
        String callXml = buildReportXml(b);
        PaidReportActivity.reportData = callXml;
        Intent i = new Intent(context, PaidReportActivity.class);
        context.startActivity(i);
    }

    /**
     * Does nothing until a progress dialog has been shown. Dismissing the dialog also runs its
     * listener, which cancels fetchTask.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    public void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Expects the JSON built by ReportFetchTask.doInBackground. A status of "1" stores the report
     * HTML in Constants and opens ReportViewActivity, and any other status shows the message in a
     * dialog. reportRequest must already be set by sendReport.
     */
    public void handleReportResponse(String result) throws JSONException {
        JSONObject r = new JSONObject(result);
        String status = r.get("status").toString();
        String message = r.get("message").toString();
        if (status.equals("1")) {
            Constants.reportHtml = message;
            Constants.reportLanguage = reportRequest.birthData.language;
            Constants.mimeType = "text/html";
            Constants.encoding = "";
            ReportViewActivity.closeRequested = false;
            Intent i = new Intent(context, ReportViewActivity.class);
            context.startActivity(i);
        } else {
            showMessage(context, message);
        }
    }

    /**
     * Loads the saved email and phone into AppConfig, which buildReportXml sends. Until the
     * "contacts" flag is saved, a non-cancelable dialog asks for these details first. The free
     * path (showForm true) or the paid path then runs only from its OK button, and Cancel ends the
     * flow without sending anything.
     */
    public void showContactPrompt(final boolean showForm) {
        boolean known = prefs.getBoolean("contacts", false);
        AppConfig.email = prefs.getString("LSL_email", "");
        AppConfig.phone = prefs.getString("LSL_phone", "");
        if (!known) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.popupinputdialogview, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button btn = view.findViewById(R.id.btnCancelPopup);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] paramString = {"CancelGenerateHoroscope", "DataEntryScreen", "none", AppPreferences.getUtmResource(context)};
                    EventLogger.logProductEvent(context, "lsme_click", paramString);
                    dialog.cancel();
                }
            });
            Button okBtn = view.findViewById(R.id.btnOKPopup);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = ((EditText) dialog.findViewById(R.id.edtPopupEmail)).getText().toString();
                    // The assignment inside the check stores the typed email in AppConfig whether
                    // or not it is valid. If it is invalid, the dialog stays open for another try.
                    if (!BackupUtils.isValidEmail(AppConfig.email = email)) {
                        BackupUtils.showToast(context, "Please provide a valid email address.");
                        return;
                    }
                    String ph = ((EditText) dialog.findViewById(R.id.edtPopupPhoneNo)).getText().toString();
                    AppConfig.phone = ph;
                    dialog.cancel();
                    // The report flow starts before the contact details below are saved.
                    if (showForm) {
                        submitReport();
                    } else {
                        BirthData b = buildBirthData(formFields);
                        saveRecentData(b);
                        openPaidReport(b);
                    }
                    // The flag and details are saved only after a valid email, so later calls skip
                    // the dialog and use the stored values.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("contacts", true);
                    edit.putString("LSL_email", AppConfig.email);
                    edit.putString("LSL_phone", AppConfig.phone);
                    edit.commit();
                }
            });
        } else {
            if (showForm) {
                submitReport();
            } else {
                BirthData b = buildBirthData(formFields);
                saveRecentData(b);
                openPaidReport(b);
            }
        }
    }

    /**
     * This is the free report path. It rebuilds the BirthData from formFields, stores the page
     * record, records it as recent and sends the request.
     */
    public void submitReport() {
        BirthData b = buildBirthData(formFields);
        formatRecord(b);
        saveRecentData(b);
        requestReport(b);
    }

    /**
     * The paid path parses the fields before the connectivity check, so malformed input fails even
     * when offline. formFields is kept so that showContactPrompt(false) can rebuild the data for
     * PaidReportActivity.
     */
    @JavascriptInterface
    public void buyPaidReport(String[] fields) {
        formFields = fields;
        BirthData b = buildBirthData(formFields);
        formatRecord(b);
        if (!BackupUtils.isOnline(context)) {
            BackupUtils.showToast(context, "Please turn on the Internet and try again.");
            return;
        }
        String[] paramString = {"GeneratePremiumHoroscope", "DataEntryScreen", "none", AppPreferences.getUtmResource(context)};
        EventLogger.logProductEvent(context, "lsme_click", paramString);
        showContactPrompt(false);
    }

    /**
     * The cast requires the context given to the constructor to be an Activity.
     */
    @JavascriptInterface
    public void closeForm() {
        ((Activity) context).finish();
    }

    /**
     * The free path without saving the person: the report is requested once the contact step
     * finishes.
     */
    @JavascriptInterface
    public void generateReport(String[] fields) {
        formFields = fields;
        BirthData b = buildBirthData(formFields);
        formatRecord(b);
        if (!BackupUtils.isOnline(context)) {
            BackupUtils.showToast(context, "Please turn on the Internet and try again.");
            return;
        }
        String[] paramString = {"GenerateFreeHoroscope", "DataEntryScreen", "none", AppPreferences.getUtmResource(context)};
        EventLogger.logProductEvent(context, "lsme_click", paramString);
        showContactPrompt(true);
    }

    /**
     * Returns BackupUtils.languages joined with commas, for example "English,Kannada", with no
     * trailing comma.
     */
    @JavascriptInterface
    public String getAppLanguages() {
        String ls = "";
        for (int i = 0; i < BackupUtils.languages.length; i++) {
            if (i > 0) {
                ls = ls + ",";
            }
            ls = ls + BackupUtils.languages[i];
        }
        return ls;
    }

    @JavascriptInterface
    public String getDefaultLanguage() {
        return AppSettings.defaultLang;
    }

    /**
     * Gives the page the last record built by formatRecord in this process, or an empty string if
     * none has been built.
     */
    @JavascriptInterface
    public String onPageLoad() {
        return formattedRecord;
    }

    /**
     * An unknown name is saved to both folders straight away. A name that already exists, matched
     * ignoring case and spaces, is saved only if the user answers Yes, and No ends the flow. Both
     * branches then continue to the free report through showContactPrompt(true).
     */
    @JavascriptInterface
    public void saveAndGenerateReport(String[] fields) {
        formFields = fields;
        final BirthData b = buildBirthData(fields);
        formatRecord(b);
        if (!BackupUtils.isOnline(context)) {
            BackupUtils.showToast(context, "Please turn on the Internet and try again.");
            return;
        }
        String name = b.name;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePersonData(b);
                saveRecentData(b);
                showContactPrompt(true);
            }
        };
        if (personExists(name)) {
            new AlertDialog.Builder(context).setMessage("Name already exists. Do you want to replace?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", null).show();
        } else {
            savePersonData(b);
            saveRecentData(b);
            String[] paramString = {"Save&GenerateHoroscope", "DataEntryScreen", "none", AppPreferences.getUtmResource(context)};
            EventLogger.logProductEvent(context, "lsme_click", paramString);
            showContactPrompt(true);
        }
    }

    /**
     * Runs the server request off the UI thread. It turns network failures and unreadable replies
     * into status 0 and passes a JSON string with status and message to handleReportResponse.
     */
    private class ReportFetchTask extends AsyncTask<String, Void, String> {
        // The payload is an LZMA stream: 5 property bytes followed by the compressed data.
        public String decodeReport(String s) {
            byte[] rb = new byte[1];
            try {
                rb = DataEncoder.decodeString(s);
            } catch (Exception e) {
            }
            Decoder decoder = new Decoder();
            ByteArrayInputStream inStream = new ByteArrayInputStream(rb);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] properties = new byte[5];
            inStream.read(properties, 0, 5);
            decoder.SetDecoderProperties(properties);
            try {
                // An output size of -1 means the size is unknown, so decoding runs until the
                // stream ends.
                decoder.Code(inStream, outStream, -1);
                rb = outStream.toByteArray();
            } catch (IOException e) {
                rb = new byte[1];
            }
            // doInBackground URL-decodes this text afterwards to get the report HTML.
            return new String(rb);
        }

        @Override
        protected String doInBackground(String... params) {
            String xml = params[0];
            String status = "0";
            String message = "Report generation failed. Please try again.";
            String result;
            HttpURLConnection urlConnection = null;
            try {
                // The whole XML is URL-encoded into the query string of a GET request.
                xml = URLEncoder.encode(xml, "UTF-8");
                URL url = new URL("https://reports.example/prg/report.php?xml=" + xml);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "text/plain");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64;rv:12.0) Gecko/20100101 Firefox/12.0");
                // The 15-second limit applies only to connecting; reading uses the default
                // timeout.
                urlConnection.setConnectTimeout(15000);
                InputStream in = urlConnection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                // readLine strips line breaks, so the lines of a multi-line reply are joined
                // without them.
                while ((line = r.readLine()) != null) {
                    stringBuilder.append(line);
                }
                r.close();
                result = stringBuilder.toString();
            } catch (SocketTimeoutException e) {
                // Failures are given the same JSON shape as a server reply, with status 0 and the
                // text under "msg".
                result = "{\"status\" : \"0\", \"msg\" : \" Server request timed out. Please try again.\" }";
            } catch (Exception e) {
                result = "{\"status\" : \"0\", \"msg\" : \" Server communication error.\" }";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // If the reply is not JSON, or status or msg is missing, status becomes 0 and message
            // keeps its default failure text. msg is read after status, so message changes only
            // when both keys were read.
            try {
                JSONObject jsonObj = new JSONObject(result);
                status = jsonObj.getString("status");
                message = jsonObj.getString("msg");
            } catch (JSONException e) {
                status = "0";
            }
            // Only successful replies carry an encoded report. decodeReport unpacks it and
            // URL-decoding yields the HTML. If URL-decoding throws, the undecoded text is kept.
            if (status.equals("1")) {
                message = decodeReport(message);
                try {
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (Exception e) {
                }
            }
            JSONObject resultObject = null;
            try {
                // The text is repackaged under "message" rather than "msg", because that is the
                // key handleReportResponse reads.
                resultObject = new JSONObject();
                resultObject.put("status", status);
                resultObject.put("message", message);
            } catch (JSONException e) {
            }
            return resultObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                handleReportResponse(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(context);
        }
    }
}
