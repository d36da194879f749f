package com.dradaza.ocr.english.image.to.text.pro;

import android.os.Handler;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.File;
import java.io.IOException;

/**
 * Failure listener for the recognizer started in processInProgressScan. It closes the recognizer
 * and, unless the scan was cancelled meanwhile, rewrites the header to "tryagain", so the tile
 * offers Retry. The reset follows 1500 ms later on this thread's Looper.
 */
class OcrFailureHandler implements OnFailureListener {
        final AllScans scans;

        final FirebaseVisionTextRecognizer recognizer;
        final String originalText;
        final File textFile;

        OcrFailureHandler(final AllScans scans, final FirebaseVisionTextRecognizer recognizer, final String ogText, final File textFile) {
            this.scans = scans;
            this.recognizer = recognizer;
            this.originalText = ogText;
            this.textFile = textFile;
        }

        @Override
        public void onFailure(Exception e) {
            e.printStackTrace();
            try {
                recognizer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (textFile.exists()) {
                scans.writeTextFile(originalText.replace("inprogress", "tryagain"), textFile);
            }
            final Handler h = new Handler();
            h.postDelayed(new ResetAfterFailure(this), 1500);
        }
    }
