package com.dradaza.ocr.english.image.to.text.pro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help text; its layout's TextViewWithImages turns the "[img src=name/]" tokens into icons.
 */
public class Help extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("Help");
    }
}
