/*
 * Stores the full text of a successful recognition in its OcrTask, writes it trimmed to the task's
 * file when that file still exists, and then closes the recognizer. Unlike OcrResultListener, it
 * keeps the recognizer's own text order.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.IOException;

class OcrSuccessListener implements OnSuccessListener<FirebaseVisionText> {
    final OcrTask task;
    final FirebaseVisionTextRecognizer recognizer;

    OcrSuccessListener(OcrTask task, FirebaseVisionTextRecognizer recognizer) {
        this.task = task;
        this.recognizer = recognizer;
    }

    @Override
    public void onSuccess(FirebaseVisionText firebaseVisionText) {
        task.recognizedText = firebaseVisionText.getText();

        if (task.file.exists()) {
            task.group.writeText(task.recognizedText.trim(), task.file);
        }
        try {
            recognizer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }
}
