package com.facebook.c0;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the obfuscated Facebook app-events logger (no package serves this name): it sends
 * nothing and keeps each event name, so the events can be read.
 */
public class g_2 {
    public static final List<String> events = new ArrayList<>();

    public static g_2 b(Context context) {
        return new g_2();
    }

    public void a(String eventName) {
        events.add(eventName);
    }
}
