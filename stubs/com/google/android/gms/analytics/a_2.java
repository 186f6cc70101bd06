package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the obfuscated Google Analytics start-up call (no package serves this name):
 * it starts no tracking.
 */
public class a_2 {
    public static void a(Context context) {
    }
}
