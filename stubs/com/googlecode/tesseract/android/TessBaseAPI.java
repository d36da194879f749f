package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import tesseract.TessReader;

/**
 * Stand-in for tess-two's TessBaseAPI, whose native libraries are built for Android devices only:
 * the same calls read the image with the machine's Tesseract through tesseract.TessReader.
 */
public class TessBaseAPI {
    /** Debian's traineddata holds only the LSTM engine, so every mode reads with that. */
    public static final int OEM_DEFAULT = 3;

    private TessReader reader;

    /** dataPath is the parent of tessdata/, which holds lang.traineddata. */
    public boolean init(String dataPath, String lang, int ocrEngineMode) {
        reader = TessReader.open(dataPath + "tessdata/", lang);
        return reader != null;
    }

    public void setPageSegMode(int mode) {
        reader.setPageSegMode(mode);
    }

    public void setImage(Bitmap bmp) {
        reader.setImage(bmp);
    }

    public String getUTF8Text() {
        return reader.getText();
    }

    public void end() {
        reader.end();
    }
}
