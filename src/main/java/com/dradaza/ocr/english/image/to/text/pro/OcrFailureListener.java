package com.dradaza.ocr.english.image.to.text.pro;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.IOException;

/**
 * On failure, closes the recognizer and writes the retry marker to the task's file, which the task
 * may already have written by then.
 */
class OcrFailureListener implements OnFailureListener {
    final OcrTask task;
    final FirebaseVisionTextRecognizer recognizer;

    OcrFailureListener(OcrTask task, FirebaseVisionTextRecognizer recognizer) {
        this.task = task;
        this.recognizer = recognizer;
    }

    @Override
    public void onFailure(Exception e) {
        try {
            recognizer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        task.useCloudVision = false;
        try {
            task.recognizedText = task.group.tryAgainMarker(task.bitmap, task.language);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // OcrTask may have written its file already, so the marker is written here too.
        if (task.file.exists()) {
            task.group.writeText(task.recognizedText.trim(), task.file);
        }
    }
}
