package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

/**
 * Stand-in for Firebase ML Kit's FirebaseVision (the library is not served): hands out the two
 * text recognizers, which read with the machine's Tesseract.
 */
public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return new FirebaseVisionTextRecognizer();
    }

    public FirebaseVisionDocumentTextRecognizer getCloudDocumentTextRecognizer() {
        return new FirebaseVisionDocumentTextRecognizer();
    }
}
