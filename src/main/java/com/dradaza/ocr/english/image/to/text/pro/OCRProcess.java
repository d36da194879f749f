package com.dradaza.ocr.english.image.to.text.pro;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adds new scans to the folder named by the "grouppath" extra. "pickby" names the source:
 * "camera", "galary", "multipick" (several images) or the string of an image URI. Each image is
 * saved as SCAN_<name>.jpg with SCAN_<name>.txt beside it holding "inprogress[<lang>]", which the
 * lists recognise on their next refresh. A single new image opens in FingerPaint so the user can
 * mark the regions to read; this closes when FingerPaint returns, or at once otherwise.
 */
public class OCRProcess extends AppCompatActivity {
    /**
     * The storage root. It is MainActivity's, so the History/ below it is the one AllScans lists.
     */
    public static String appDir = MainActivity.DATA_PATH;
    final int CAMERA_PICK = 1;
    final int GALLARY_PICK = 2;
    final int FINGER_PAINT = 3;
    String groupPath = null;
    /**
     * The camera writes its image here.
     */
    File cameraFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupPath = getIntent().getStringExtra("grouppath");
        new File(groupPath).mkdirs();
        String pickby = getIntent().getStringExtra("pickby");
        if (pickby.equals("camera")) {
            cameraFile = newScanImage(0);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, CAMERA_PICK);
        } else if (pickby.equals("galary") || pickby.equals("multipick")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickby.equals("multipick"));
            startActivityForResult(intent, GALLARY_PICK);
        } else {
            saveScans(Collections.singletonList(Uri.parse(pickby)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_PICK && resultCode == RESULT_OK && cameraFile.length() > 0) {
            writeStatus(cameraFile);
            openFingerPaint(cameraFile);
            return;
        }
        if (requestCode == GALLARY_PICK && resultCode == RESULT_OK && data != null) {
            // Several images come as ClipData, a single one as the data URI.
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            saveScans(uris);
            return;
        }
        // A cancelled camera leaves no image behind; FingerPaint's return also ends here.
        if (requestCode == CAMERA_PICK) {
            cameraFile.delete();
        }
        finish();
    }

    /**
     * Copies each image into a new scan. One image opens in FingerPaint; several, or none that
     * could be read, close this at once.
     */
    void saveScans(List<Uri> uris) {
        File jpg = null;
        for (int i = 0; i < uris.size(); i++) {
            jpg = newScanImage(i);
            try {
                InputStream in = getContentResolver().openInputStream(uris.get(i));
                OutputStream out = new FileOutputStream(jpg);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                writeStatus(jpg);
            } catch (Exception e) {
                e.printStackTrace();
                jpg.delete();
                jpg = null;
                Toast.makeText(this, "Unable to read the image", Toast.LENGTH_SHORT).show();
            }
        }
        if (uris.size() == 1 && jpg != null) {
            openFingerPaint(jpg);
        } else {
            finish();
        }
    }

    /**
     * SCAN_<date> in the folder; the i-th image of a batch gets "_i" after the date.
     */
    File newScanImage(int i) {
        String name = new SimpleDateFormat("ddMMMyyyyHHmmss", Locale.US).format(new Date());
        return new File(groupPath, "SCAN_" + name + (i > 0 ? "_" + i : "") + ".jpg");
    }

    /**
     * Marks the image's scan as waiting for recognition in the chosen OCR language.
     */
    void writeStatus(File jpg) {
        String lang = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", "eng");
        try {
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(jpg.getAbsolutePath().replace(".jpg", ".txt")));
            out.append("inprogress[" + lang + "]");
            out.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    void openFingerPaint(File jpg) {
        Intent intent = new Intent(this, FingerPaint.class);
        intent.putExtra("image-path", jpg.getAbsolutePath());
        startActivityForResult(intent, FINGER_PAINT);
    }
}
