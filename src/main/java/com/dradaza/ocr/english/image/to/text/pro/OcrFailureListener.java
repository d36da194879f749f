package com.dradaza.ocr.english.image.to.text.pro;

import java.io.IOException;

/**
 * On failure, closes the recognizer and stores the retry marker on the task. The task may already
 * have written its file by then.
 */
class OcrFailureListener implements c.e.a.a.i.d_2 {
    final OcrTask task;
    final com.google.firebase.ml.vision.j.c_2 recognizer;

    OcrFailureListener(OcrTask task, com.google.firebase.ml.vision.j.c_2 recognizer) {
        this.task = task;
        this.recognizer = recognizer;
    }

    @Override
    public void a(Exception e) {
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
    }
}
