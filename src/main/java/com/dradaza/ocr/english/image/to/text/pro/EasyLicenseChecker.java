package com.dradaza.ocr.english.image.to.text.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks the licence server whether this install is licensed. A refusal or an error tells the user,
 * on the Handler's thread, that the app is not licensed; both buttons of that dialog close the
 * activity.
 */
public class EasyLicenseChecker implements LicenseCheckerCallback {
    private final Context context;
    private final Handler handler;

    public EasyLicenseChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        new LicenseChecker(context).checkAccess(this);
    }

    @Override
    public void allow(int reason) {
    }

    @Override
    public void dontAllow(int reason) {
        showNotLicensed();
    }

    @Override
    public void applicationError(int errorCode) {
        showNotLicensed();
    }

    // The callbacks arrive on a background thread, so the dialog is posted to the Handler.
    private void showNotLicensed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("Application not licensed")
                        .setMessage("This application is not licensed. Please purchase it from the store.")
                        .setCancelable(false)
                        .setPositiveButton("Buy app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + context.getPackageName())));
                                ((Activity) context).finish();
                            }
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                            }
                        }).show();
            }
        });
    }
}
