package com.dradaza.ocr.english.image.to.text.pro;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Failure listener for the recognizer started in processInProgressScan. It closes the recognizer
 * and rewrites the header to "tryagain", so the tile offers Retry. The reset follows 1500 ms later
 * on this thread's Looper.
 */
class OcrFailureHandler implements c.e.a.b.l.d_2 {
        final AllScans scans;

        final com.google.firebase.ml.vision.j.c_2 recognizer;
        final String originalText;
        final File textFile;

        OcrFailureHandler(final AllScans scans, final com.google.firebase.ml.vision.j.c_2 recognizer, final String ogText, final File textFile) {
            this.scans = scans;
            this.recognizer = recognizer;
            this.originalText = ogText;
            this.textFile = textFile;
        }

        @Override
        public void d(Exception e) {
            e.printStackTrace();
            try {
                recognizer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            scans.writeTextFile(originalText.replace("inprogress", "tryagain"), textFile);
            final Handler h = new Handler();
            h.postDelayed(new ResetAfterFailure(this), 1500);
        }
    }
