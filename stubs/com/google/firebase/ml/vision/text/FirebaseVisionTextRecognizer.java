package com.google.firebase.ml.vision.text;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Callable;

import tesseract.TessReader;

/**
 * Stand-in for Firebase ML Kit's on-device FirebaseVisionTextRecognizer: reads English with the
 * machine's Tesseract on a background thread; the Task's listeners run on the main thread.
 */
public class FirebaseVisionTextRecognizer implements Closeable {

    public Task<FirebaseVisionText> processImage(final FirebaseVisionImage image) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<FirebaseVisionText>() {
            @Override
            public FirebaseVisionText call() throws Exception {
                return new FirebaseVisionText(TessReader.read(image.getBitmap(), "eng"));
            }
        });
    }

    /** Each processImage starts and ends its own engine, so nothing is held open here. */
    @Override
    public void close() throws IOException {
    }
}
