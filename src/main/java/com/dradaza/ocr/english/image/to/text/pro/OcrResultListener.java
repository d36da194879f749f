/*
 * Receives on-device text recognition results for one scan, orders them top to bottom and writes
 * them into the scan's text file. Blocks are taken by smallest bounding-box top, and within each
 * block its lines the same way, each line followed by a newline. The trimmed text replaces the
 * file only if the file still exists. The recognizer is then closed, and 2 seconds later
 * ResetItemRunnable drops the in-progress path and swaps in a fresh row for the scan.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.os.Handler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class OcrResultListener implements OnSuccessListener<FirebaseVisionText> {
    final SingleGroup group;
    final File file;
    final FirebaseVisionTextRecognizer recognizer;

    OcrResultListener(SingleGroup group, File file, FirebaseVisionTextRecognizer recognizer) {
        this.group = group;
        this.file = file;
        this.recognizer = recognizer;
    }

    @Override
    public void onSuccess(FirebaseVisionText firebaseVisionText) {
        ArrayList<FirebaseVisionText.TextBlock> texts = new ArrayList<>();
        StringBuilder sortedText = new StringBuilder();
        texts.addAll(firebaseVisionText.getTextBlocks());
        while (true){
            if(texts.size()>0){
                // take the topmost remaining block
                int minTop = texts.get(0).getBoundingBox().top;
                FirebaseVisionText.TextBlock minBox = texts.get(0);
                for(FirebaseVisionText.TextBlock bd:texts){
                    // Strict less-than keeps the earlier block on equal tops, e.g. tops 300, 50,
                    // 50 are taken as the first 50, then the second 50, then 300.
                    if(bd.getBoundingBox().top<minTop){
                        minTop = bd.getBoundingBox().top;
                        minBox = bd;
                    }
                }

                ArrayList<FirebaseVisionText.Line> innerTxt = new ArrayList<>();
                innerTxt.addAll(minBox.getLines());
                while (true){
                    if(innerTxt.size()>0){
                        // take the topmost remaining line of the block
                        int minInTop = innerTxt.get(0).getBoundingBox().top;
                        FirebaseVisionText.Line minInBox = innerTxt.get(0);
                        for (FirebaseVisionText.Line bd:innerTxt){
                            if(bd.getBoundingBox().top<minInTop) {
                                minInTop = bd.getBoundingBox().top;
                                minInBox = bd;
                            }
                        }
                        // Lines are emitted only within their own block, so the lines of two
                        // side-by-side blocks are never interleaved.
                        sortedText.append(minInBox.getText()).append("\n");
                        innerTxt.remove(minInBox);

                    } else {
                        break;
                    }
                }
                texts.remove(minBox);



            } else {

                break;
            }
        }

        // The guard keeps a scan that was deleted while OCR ran from being recreated as a new
        // file.
        if(file.exists()){
            group.writeText(sortedText.toString().trim(), file);
        }

        try {
            recognizer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }



        new Handler().postDelayed(new ResetItemRunnable(this), 2000);


    }

}
