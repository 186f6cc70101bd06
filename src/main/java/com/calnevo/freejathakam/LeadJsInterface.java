/*
 * Exposes methods to a WebView page as a JavaScript bridge. The page can report whether the user
 * is an astrologer, ask for the language code, and close the hosting activity. The lead type is
 * stored in AssetCopier.isAstrologer and sent both to Facebook app events and to Firebase through
 * EventLogger.
 */
package com.calnevo.freejathakam;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;
import com.facebook.appevents.AppEventsLogger;

public class LeadJsInterface {
    Activity activity;
    AppEventsLogger eventLogger;
    public LeadJsInterface(Activity activity) {
        this.activity = activity;
        eventLogger = AppEventsLogger.newLogger(activity);
    }


    @JavascriptInterface
    public void SetLeadType(String isAstrologerType) {
        Log.d("======", "set:" + isAstrologerType);
               // Only the exact string "true" marks an astrologer, so any other value, including
               // "TRUE", records a customer.
               AssetCopier.isAstrologer=isAstrologerType.equals("true");
               String contentType = "";
               if(AssetCopier.isAstrologer){
                   contentType = "Lead-Astrologer";
                   // Astrologers get an extra Contact event before the lead-type event, while
                   // customers get only the lead-type event.
                   eventLogger.logEvent("Contact");
                   eventLogger.logEvent(contentType);

               }
               else{
                   contentType = "Lead-Customer";
                   eventLogger.logEvent(contentType);
               }
        // The entries fill source, screen, isAstrologer and utm_tags in order, and an empty stored
        // UTM value is left out of the event.
        String[] eventParams =new String[]{ "SubmitClick", "BuyFullVersionSoftwareScrren", contentType,AppPreferences.getUtmResource(activity) };
        EventLogger.logLeadEvent(activity, "lsme_isAstrologer", eventParams);

    }

    @JavascriptInterface
    public String sendPackageInfo() {
        Log.d("======language", "set:" + "KAN");
        return "KAN";
    }

    @JavascriptInterface
    public void CloseActivity(){

       activity.finish();
    }
    @JavascriptInterface
    public void buyPaidReport(String value) {
        Log.d("======", "" + value);
    }
}
