package com.dradaza.ocr.english.image.to.text.pro;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the recognised text for a scan started by runOcr. Blocks are taken top to bottom, and the
 * lines within each block top to bottom, one per output line.
 */
class OcrResultListener implements c.e.a.a.i.e_2<com.google.firebase.ml.vision.j.b_2> {
    final SingleGroup group;
    final File file;
    final com.google.firebase.ml.vision.j.c_2 recognizer;

    OcrResultListener(SingleGroup group, File file, com.google.firebase.ml.vision.j.c_2 recognizer) {
        this.group = group;
        this.file = file;
        this.recognizer = recognizer;
    }

    @Override
    public void a(com.google.firebase.ml.vision.j.b_2 firebaseVisionText) {
        ArrayList<com.google.firebase.ml.vision.j.b_2.d_2> texts = new ArrayList<>();
        StringBuilder frt = new StringBuilder();
        texts.addAll(firebaseVisionText.b());
        while (true){
            // This is a selection by top edge: each pass takes the smallest remaining top, and a
            // tie keeps the earlier entry.
            if(texts.size()>0){
                // take the topmost remaining block
                int minTop = texts.get(0).a().top;
                com.google.firebase.ml.vision.j.b_2.d_2 minBox = texts.get(0);
                for(com.google.firebase.ml.vision.j.b_2.d_2 bd:texts){
                    if(bd.a().top<minTop){
                        minTop = bd.a().top;
                        minBox = bd;
                    }
                }

                ArrayList<com.google.firebase.ml.vision.j.b_2.b_3> innerTxt = new ArrayList<>();
                innerTxt.addAll(minBox.e());
                while (true){
                    if(innerTxt.size()>0){
                        // take the topmost remaining line of the block
                        int minInTop = innerTxt.get(0).a().top;
                        com.google.firebase.ml.vision.j.b_2.b_3 minInBox = innerTxt.get(0);
                        for (com.google.firebase.ml.vision.j.b_2.b_3 bd:innerTxt){
                            if(bd.a().top<minInTop) {
                                minInTop = bd.a().top;
                                minInBox = bd;
                            }
                        }
                        frt.append(minInBox.d()).append("\n");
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

        // The file is written only if it still exists, so a scan cancelled or deleted meanwhile is
        // not recreated.
        if(file.exists()){
            group.writeText(frt.toString().trim(), file);
        }

        try {
            recognizer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }



        // Two seconds later the row is reread from the file and its path is freed.
        new Handler().postDelayed(new ResetItemRunnable(this), 2000);


    }

}
