package com.google.firebase.ml.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Firebase ML Kit's FirebaseVisionImage: the bitmap to read. A file that does not
 * decode gives an image without a bitmap, and the recognizer's Task then fails.
 */
public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public static FirebaseVisionImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new FirebaseVisionImage(BitmapFactory.decodeStream(in));
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
