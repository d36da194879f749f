/*
 * Binds one switch to the "prefconfirm" boolean in the default shared preferences. The switch
 * shows true when the key is unset and writes each change at once.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

/**
 * The "prefconfirm" switch (confirm on exit, on by default) that MainActivity and AllScans read
 * from the default preferences.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SwitchCompat confirm = (SwitchCompat) findViewById(R.id.prefconfirm);
        // The default of true means confirmation starts on until the user turns it off.
        confirm.setChecked(prefs.getBoolean("prefconfirm", true));
        confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // commit writes synchronously, so the new value is stored before any other
                // activity reads it.
                prefs.edit().putBoolean("prefconfirm", checked).commit();
            }
        });
    }
}
