package com.google.firebase.ml.vision.document;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Callable;

import tesseract.TessReader;

/**
 * Stand-in for Firebase ML Kit's cloud FirebaseVisionDocumentTextRecognizer: reads with every
 * language installed in the machine's tessdata folder, on a background thread; the Task's
 * listeners run on the main thread.
 */
public class FirebaseVisionDocumentTextRecognizer implements Closeable {

    public Task<FirebaseVisionDocumentText> processImage(final FirebaseVisionImage image) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<FirebaseVisionDocumentText>() {
            @Override
            public FirebaseVisionDocumentText call() throws Exception {
                return new FirebaseVisionDocumentText(
                        TessReader.read(image.getBitmap(), TessReader.installedLanguages()));
            }
        });
    }

    /** Each processImage starts and ends its own engine, so nothing is held open here. */
    @Override
    public void close() throws IOException {
    }
}
