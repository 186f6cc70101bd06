/*
 * Static helpers shared across the app: a connectivity check, dialog and toast messages, email and
 * storage checks, and the CRC32 checksum that validates backup text.
 */
package com.calnevo.freejathakam;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.widget.Toast;

import java.util.zip.CRC32;

public class BackupUtils {
    /** The report languages the form offers and Settings picks the default from. */
    public static String[] languages = {"English", "Kannada"};

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Null gives false, and the match ignores leading and trailing spaces.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount fails the check.
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the CRC32 of the string's bytes in the platform default charset as a decimal string.
     * getValue is never negative, so the text has no sign.
     */
    public static String checksum(String data) {
        CRC32 crc = new CRC32();
        crc.update(data.getBytes());
        return String.valueOf(crc.getValue());
    }

    /** A backup is checksum#data; it is valid when the checksum matches the data after the first '#'. */
    public static boolean isValidBackup(String content) {
        // pos > 0 rejects text with no '#' (indexOf gives -1) and text that starts with '#', whose
        // checksum part would be empty. For example, "123#a#b" is valid only if checksum("a#b")
        // equals "123".
        int pos = content.indexOf('#');
        return pos > 0 && content.substring(0, pos).equals(checksum(content.substring(pos + 1)));
    }
}
