package com.dradaza.ocr.english.image.to.text.pro;

import java.io.IOException;

/**
 * Writes the recognizer's text as soon as it arrives, since OcrTask may already have written its
 * file. Then closes the recognizer.
 */
class OcrSuccessListener implements c.e.a.a.i.e_2<com.google.firebase.ml.vision.j.b_2> {
    final OcrTask task;
    final com.google.firebase.ml.vision.j.c_2 recognizer;

    OcrSuccessListener(OcrTask task, com.google.firebase.ml.vision.j.c_2 recognizer) {
        this.task = task;
        this.recognizer = recognizer;
    }

    @Override
    public void a(com.google.firebase.ml.vision.j.b_2 firebaseVisionText) {
        task.recognizedText = firebaseVisionText.a();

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
