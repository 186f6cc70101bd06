/*
 * Sends Firebase Analytics events built from a positional string array. Each method pairs the
 * array, in order, with its own fixed list of parameter names, shortens long values, drops empty
 * ones, and logs the resulting bundle under the given event name. The methods differ only in their
 * name lists, and the purchase method also sends amount as a number.
 */
package com.calnevo.freejathakam.o;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {
    /**
     * Slots are label, screen and utm_tags, and any array entries beyond these are ignored.
     */
    public static void logSimpleEvent(Context c, String evtName,  String[] arr) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        String[] eventParams = "label,screen,utm_tags".split(",");
        Bundle bundle = new Bundle();
        for (int i=0; i<eventParams.length; ++i) {
            String paramName = eventParams[i];
            // A shorter array leaves the remaining slots empty, so they are absent from the
            // bundle: {"a"} sends only label.
            String paramValue = (arr.length > i) ? arr[i] : "";
            // A value over 100 characters is cut to its first 99, so a 150-character label is sent
            // as 99 characters, while a 100-character one is sent unchanged.
            if (paramValue.length() > 100)
                paramValue =  paramValue.substring(0,99);
            // Skipping empty strings keeps unset fields, such as a blank stored UTM value, out of
            // the event instead of sending them empty.
            if (!paramValue.equals("")) {
                if (paramName.equals("value")) bundle.putDouble(paramName, Double.parseDouble(paramValue));
                else bundle.putString(paramName, paramValue);
            }
        }
        mFirebaseAnalytics.logEvent(evtName, bundle);
    }
    /**
     * Slots are label, screen, product and utm_tags, with the same filtering as logSimpleEvent.
     */
    public static void logProductEvent(Context c, String evtName,  String[] arr) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        String[] eventParams = "label,screen,product,utm_tags".split(",");
        Bundle bundle = new Bundle();
        for (int i=0; i<eventParams.length; ++i) {
            String paramName = eventParams[i];
            String paramValue = (arr.length > i) ? arr[i] : "";
            if (paramValue.length() > 100)
                paramValue =  paramValue.substring(0,99);
            if (!paramValue.equals("")) {
                if (paramName.equals("value")) bundle.putDouble(paramName, Double.parseDouble(paramValue));
                else bundle.putString(paramName, paramValue);
            }
        }
        mFirebaseAnalytics.logEvent(evtName, bundle);
    }
    /**
     * Slots are label, screen, campaign_id and utm_tags.
     */
    public static void logCampaignEvent(Context c, String evtName,  String[] arr) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        String[] eventParams = "label,screen,campaign_id,utm_tags".split(",");
        Bundle bundle = new Bundle();
        for (int i=0; i<eventParams.length; ++i) {
            String paramName = eventParams[i];
            String paramValue = (arr.length > i) ? arr[i] : "";
            if (paramValue.length() > 100)
                paramValue =  paramValue.substring(0,99);
            if (!paramValue.equals("")) {
                if (paramName.equals("value")) bundle.putDouble(paramName, Double.parseDouble(paramValue));
                else bundle.putString(paramName, paramValue);
            }
        }
        mFirebaseAnalytics.logEvent(evtName, bundle);
    }
    /**
     * Slots are source, screen, isAstrologer and utm_tags, matching the array that LeadJsInterface
     * builds.
     */
    public static void logLeadEvent(Context c, String evtName,  String[] arr) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        String[] eventParams = "source,screen,isAstrologer,utm_tags".split(",");
        Bundle bundle = new Bundle();
        for (int i=0; i<eventParams.length; ++i) {
            String paramName = eventParams[i];
            String paramValue = (arr.length > i) ? arr[i] : "";
            if (paramValue.length() > 100)
                paramValue =  paramValue.substring(0,99);
            if (!paramValue.equals("")) {
                if (paramName.equals("value")) bundle.putDouble(paramName, Double.parseDouble(paramValue));
                else bundle.putString(paramName, paramValue);
            }
        }
        mFirebaseAnalytics.logEvent(evtName, bundle);
    }

    /**
     * Slots are screen, product, status, amount and utm_tags. There is no label slot, so the array
     * starts with the screen.
     */
    public static void logPurchaseEvent(Context c, String evtName,  String[] arr) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        String[] eventParams = "screen,product,status,amount,utm_tags".split(",");
        Bundle bundle = new Bundle();
        for (int i=0; i<eventParams.length; ++i) {
            String paramName = eventParams[i];
            String paramValue = (arr.length > i) ? arr[i] : "";
            if (paramValue.length() > 100)
                paramValue =  paramValue.substring(0,99);
            if (!paramValue.equals("")) {
                // amount is sent as a double, so "49.5" becomes 49.5. A non-numeric amount makes
                // parseDouble throw NumberFormatException out of this method, and nothing is
                // logged.
                if (paramName.equals("amount")) bundle.putDouble(paramName, Double.parseDouble(paramValue));
                else bundle.putString(paramName, paramValue);
            }
        }
        mFirebaseAnalytics.logEvent(evtName, bundle);
    }
}
