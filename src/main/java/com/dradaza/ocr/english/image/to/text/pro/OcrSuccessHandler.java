/*
 * Receives on-device recognition results for an "inprogress" scan and writes the extracted text
 * back to its .txt. Lines after the header are regions as left,top,right,bottom; for each region,
 * the recognized lines touching it are sorted top to bottom, then left to right, and their
 * elements inside the region are joined by spaces, one output line per recognized line. Without
 * regions, the whole text is used, and blank output becomes "No Text". After the write and the
 * recognizer close, a ResetAfterSuccess runs 1500 ms later to free the path and reload the list.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.graphics.Rect;
import android.os.Handler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class OcrSuccessHandler implements OnSuccessListener<FirebaseVisionText> {
        final AllScans scans;

        final String rawText;
        final File textFile;
        final FirebaseVisionTextRecognizer recognizer;

        OcrSuccessHandler(final AllScans scans, final String ogText, final File textFile, final FirebaseVisionTextRecognizer recognizer) {
            this.scans = scans;

            this.rawText = ogText;
            this.textFile = textFile;
            this.recognizer = recognizer;
        }

        @Override
        public void onSuccess(final FirebaseVisionText firebaseVisionText) {
            List<String> blocksrect = Arrays.asList(rawText.split("\\r?\\n"));
            String resultText = "";
            if (blocksrect.size() > 1) {
                ArrayList<Rect> userEnteredRect = new ArrayList<>();
                // Each line after the header must hold four comma-separated integers; a shorter
                // line throws.
                for (int i = 1; i < blocksrect.size(); i++) {
                    String rectString = blocksrect.get(i);
                    String[] parts = rectString.split(",");

                    userEnteredRect.add(new Rect(Integer.parseInt(parts[0]),
                            Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3])));
                }
                // All lines of all blocks are flattened once, so each region only filters one
                // list.
                ArrayList<FirebaseVisionText.Line> allElements = new ArrayList<>();

                for (FirebaseVisionText.TextBlock block : firebaseVisionText.getTextBlocks()) {
                    for (FirebaseVisionText.Line line : block.getLines()) {
                        allElements.add(line);
                    }
                }

                StringBuilder newText = new StringBuilder();
                for (int j = 0; j < userEnteredRect.size(); j++) {
                    Rect blockrect = userEnteredRect.get(j);

                    ArrayList<FirebaseVisionText.Line> elementsTemp = new ArrayList<>();
                    for (FirebaseVisionText.Line line : allElements) {
                        Rect rectTemp = line.getBoundingBox();
                        if (blockrect.intersects(rectTemp.left, rectTemp.top,
                                rectTemp.right, rectTemp.bottom)
                                || blockrect.contains(rectTemp.left,
                                        rectTemp.top, rectTemp.right, rectTemp.bottom)) {
                            elementsTemp.add(line);
                        }
                    }
                    Collections.sort(elementsTemp, new Comparator<FirebaseVisionText.Line>() {
                        @Override
                        public int compare(final FirebaseVisionText.Line lhs2,
                                final FirebaseVisionText.Line rhs2) {
                            // Same top orders by left: lefts 300 and 20 give 280, so left 20 comes
                            // first. Otherwise top decides: tops 10 and 50 give -40.
                            return lhs2.getBoundingBox().top == rhs2.getBoundingBox()
                                    .top ? lhs2.getBoundingBox().left - rhs2.getBoundingBox().left : lhs2
                                    .getBoundingBox().top
                                    - rhs2.getBoundingBox().top;
                        }
                    });

                    for (FirebaseVisionText.Line line : elementsTemp) {
                        // The flag resets for each line, so a space goes only between elements in
                        // the region, and a newline only after a line that gave at least one
                        // element: "Total" and "12.50" give "Total 12.50\n".
                        boolean lastFlag = false;

                        for (FirebaseVisionText.Element elm : line.getElements()) {
                            Rect rectTemp = elm.getBoundingBox();
                            if (blockrect.intersects(rectTemp.left,
                                    rectTemp.top, rectTemp.right,
                                    rectTemp.bottom)
                                    || blockrect.contains(rectTemp.left,
                                    rectTemp.top, rectTemp.right,
                                    rectTemp.bottom)) {
                                if (lastFlag) {
                                    newText.append(" ");
                                    lastFlag = false;
                                }
                                newText.append(elm.getText());
                                lastFlag = true;
                            }
                        }
                        if (lastFlag) {
                            newText.append("\n");
                            lastFlag = false;
                        }
                    }
                }
                resultText = newText.toString();
            } else {
                resultText = firebaseVisionText.getText();
            }
            if (resultText.trim().equals("")) {
                resultText += "No Text\n";
            }

            // The write is skipped when the scan was cancelled meanwhile, so the deleted file is
            // not recreated; the trimmed text is written.
            if (textFile.exists()) {
                scans.writeTextFile(resultText.trim(), textFile);
            }
            try {
                recognizer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Handler() binds to this thread's looper, and the reset runs 1500 ms later on it.
            Handler t = new Handler();
            t.postDelayed(new ResetAfterSuccess(this), 1500);
        }

    }
