package com.dradaza.ocr.english.image.to.text.pro;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialModule;

/**
 * Registers the Material icon font that IconDrawable and IconTextView draw with, and starts
 * Firebase, whose Crashlytics AllScans logs to.
 */
public class TextScannerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new MaterialModule());
        FirebaseApp.initializeApp(this);
    }
}
