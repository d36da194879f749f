/*
 * Shows one image full screen in an ImageView built in code, with no layout resource.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the scan image named by the "filepath" extra.
 */
public class ImageOnly extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // decodeFile gives null when the path is missing or cannot be decoded, and a null bitmap
        // just leaves the view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filepath")));
        setContentView(image);
    }
}
