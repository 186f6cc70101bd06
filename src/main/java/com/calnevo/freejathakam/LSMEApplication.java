/*
 * attachBaseContext installs MultiDex before the application's onCreate runs. onCreate stores
 * Build.VERSION.SDK_INT in AppConfig.sdkVersion, which the backup screen compares against Android
 * M.
 */
package com.calnevo.freejathakam;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import app.AppConfig;

public class LSMEApplication extends Application
{
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate(); // Always call the superclass
        com.google.android.gms.analytics.a_2.a(this);
        AppConfig.sdkVersion = Build.VERSION.SDK_INT;
    }
}
