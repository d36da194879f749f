package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for Fabric's Crashlytics kit: its log lines go to android.util.Log. */
public class Crashlytics extends Kit {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
