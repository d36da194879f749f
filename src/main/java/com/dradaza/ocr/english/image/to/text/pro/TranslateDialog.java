package com.dradaza.ocr.english.image.to.text.pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * SingleScan's "Translate": the user picks a target language, and the text opens in a
 * translation page, with the source language detected there.
 */
public class TranslateDialog {
    /**
     * Target languages as language tags; the list shows their names.
     */
    static final String[] LANGUAGES = {"en", "es", "fr", "de", "it", "pt", "ru", "ar", "hi", "zh-CN", "ja", "ko"};

    public void show(final Activity activity, final String text) {
        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            names[i] = Locale.forLanguageTag(LANGUAGES[i]).getDisplayLanguage();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Translate to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.google.com/?sl=auto&tl="
                                + LANGUAGES[which] + "&text=" + Uri.encode(text))));
                    }
                })
                .show();
    }
}
