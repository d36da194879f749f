/*
 * Runs text extraction for one scan off the main thread and shares its fields with the listeners
 * it creates. doInBackground picks the route from the language code. A null code on Jelly Bean or
 * later starts the on-device recognizer, whose listeners fill recognizedText and rewrite the file
 * later. Otherwise, a language whose name is listed in cloudvisionlangs gets the retry marker as
 * its text. Either way the file is written at once, and onPostExecute schedules ReloadRunnable 2
 * seconds later.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class OcrTask extends  AsyncTask<Void,Boolean, Boolean> {

    final SingleGroup group;
    final File file;
    final String language;
    final Bitmap bitmap;
    /**
     * Set when the language name is listed in cloudvisionlangs, and cleared again once the retry
     * marker is made, also by OcrFailureListener.
     */
    boolean useCloudVision = false;
    /**
     * Starts empty, so a route that sets no text writes an empty file.
     */
    String recognizedText = "";

    OcrTask(SingleGroup group, File file, String language, Bitmap bitmap) {
        this.group = group;
        this.file = file;
        this.language = language;
        this.bitmap = bitmap;
    }




    @Override
    protected void onPostExecute(Boolean b) {
        new Handler().postDelayed(new ReloadRunnable(this), 2000);

        super.onPostExecute(b);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected Boolean doInBackground(Void... params) {
        System.gc();
        // Names come from the code-to-name map built in SingleGroup.onCreate, and the cloud list
        // is compared by name.
        String languageName = group.isoToName.get(language);


        String[] listVal = group.getResources().getStringArray(R.array.cloudvisionlangs);
        if (new ArrayList<String>(Arrays.asList(listVal)).contains(languageName)) {
            useCloudVision = true;
        }


        // The list holds a single null element, so this is true only when language is null.
        if (new ArrayList<String>(Arrays.asList((String) null)).contains(language) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);

            final FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
            Task<FirebaseVisionText> result = detector.processImage(image);
            result.addOnSuccessListener(new OcrSuccessListener(this, detector));
            result.addOnFailureListener(new OcrFailureListener(this, detector));


        } else {


            if (useCloudVision) {
                useCloudVision = false;
                try {
                    recognizedText = group.tryAgainMarker(bitmap, language);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // On the on-device route this runs before the listeners answer and writes the empty
        // starting text; the listener overwrites it later.
        if (file.exists()) {
            group.writeText(recognizedText.trim(), file);
        }
        return true;
    }
}
