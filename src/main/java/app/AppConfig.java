/*
 * Holds app-wide state in static fields: license and mode flags, permission results, paths,
 * contact details and cached identifiers. init fills two of these at start. getDeviceId reads the
 * device's ANDROID_ID from Settings.Secure into androidIdCache, and loadVersionName reads the
 * installed package's versionName into versionName. Callers read the fields directly.
 */
package app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

public class AppConfig {
    /**
     * An empty value means no id has been cached yet, and getDeviceId then does a fresh lookup.
     */
    public static String androidIdCache = "";
    public static int sdkVersion = 0;
    public static String appName;
    public static String versionName = "1.0.0.0";
    public static final Boolean falseValue = false;
    public static boolean offline;
    public static boolean premium;
    public static boolean trial;
    public static boolean registered;
    public static boolean licensed;
    public static String copyright = "\u00a9 2020 Stellar Works Pvt Ltd";
    public static String userName = "";
    public static String installPath;
    public static String dataPath;
    public static AssetManager assets;
    public static String appPrefix;
    public static String email;
    public static String phone;
    public static boolean isRunning;
    public static boolean exitDirectly;
    public static boolean phoneGranted;
    public static boolean phoneDenied;
    public static boolean storageGranted;
    public static boolean storageDenied;

    /**
     * Caches the device id and the installed version name at start.
     */
    public static void init(android.telephony.TelephonyManager tm, android.content.Context context) {
        getDeviceId(tm, context);
        loadVersionName(context.getPackageManager());
    }

    /**
     * If the Settings lookup throws, the exception is swallowed, the cache is left as it was, and
     * the empty string is returned.
     */
    public static String getDeviceId(android.telephony.TelephonyManager tm, android.content.Context context) {
        if (androidIdCache.trim() != "")
            return androidIdCache;
        String id = "";
        try {
            if (id.trim() == "")
                id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            androidIdCache = id;
        } catch (Exception ex) {
        }

        return id;
    }

    public static void loadVersionName(PackageManager pm) {
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo("com.calnevo.freejataka.kannada", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {}
        versionName = pInfo.versionName;
    }

}
