package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for Fabric's Answers kit: custom events go to android.util.Log. */
public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
