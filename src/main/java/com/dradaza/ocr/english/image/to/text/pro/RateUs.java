/*
 * All state lives in the "rateus" preferences: a launch count, the first launch time and a
 * "dontshowagain" flag. Each call counts one launch. The dialog shows only from the fifth counted
 * launch on, and only once three days have passed since the first launch.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once there have been enough of them over enough days, asks the user to
 * rate the app until they rate it or say never.
 */
public class RateUs {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The count is stored before the checks, so launches are counted while the prompt is still
        // held back.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch yet. The first call records the current time, and later
        // calls keep it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount)
                .putLong("date_firstlaunch", firstLaunch).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            return;
        }
        // "Later" leaves the counts as they are, so the prompt comes back on the next launch.
        new AlertDialog.Builder(context)
                .setTitle("Rate Us")
                .setMessage("If you enjoy using " + context.getString(R.string.app_name)
                        + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both Rate and No, thanks set the flag, so the first check returns at
                        // once on every later launch.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                }).show();
    }
}
