package com.dradaza.ocr.english.image.to.text.pro;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of MainActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
