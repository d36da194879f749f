/*
 * Runs a one-screen OCR flow: a picture from the camera, the gallery or an incoming share or view
 * intent is scaled, saved as a JPEG at _path, and shown in a crop view. The file at _path is the
 * source that fb, the working pixels, is rebuilt from whenever the image is reloaded, thresholded
 * or reset. Enhancement (grayscale, then Bradley local thresholding) runs in background tasks
 * guarded by bwinprogress, and erasing passes the pixels to FingerPaint through temperase files.
 * scanText reads the cropped area with the Google Vision recognizer or Tesseract, shows the text
 * and saves it under History.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import Catalano.Imaging.Concurrent.Filters.BradleyLocalThreshold;
import Catalano.Imaging.Concurrent.Filters.Grayscale;
import Catalano.Imaging.FastBitmap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends BaseActivity {
    public static Context context;
    /**
     * Path of the working JPEG, set in onCreate. Each new picture from any source is written here,
     * and decodefileOOMHandlealso, handleOOMError and scanText all read this one file.
     */
    public static String _path = "";
    /**
     * Root folder for tessdata, History and the temperase files. It ends in a slash, so
     * concatenations such as DATA_PATH + "tessdata/" form valid paths.
     */
    public  static final String DATA_PATH = Environment
            .getExternalStorageDirectory().toString() + "/TextScanner/";
    ImageView clip;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    ImageView erase;
    ImageView extract;
    ImageView icswitch;
    private CropImageView imageView;
    ImageView share;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. DO_ERASE is
     * checked before the result code, while CAMERA_PICK and GALLARY_PICK need RESULT_OK.
     */
    final int CAMERA_PICK = 1;
    final int GALLARY_PICK = 2;
    final int CROP_IMG = 3;
    final int DO_ERASE = 4;
    EditText resultedit = null;
    SeekBar sbr = null;
    LinearLayout imagepart=null;
    String recognizedText = null;
    /**
     * Working pixels for the current image. decodefileOOMHandlealso replaces fb from _path,
     * BWImageProcessing filters it in place, and the erase flow recycles it before FingerPaint
     * opens and rebuilds it afterwards.
     */
    FastBitmap fb = null;
    String lang = "eng";
    public ArrayList<String> langlist = null;
    AdapterView.OnItemSelectedListener sois = null;
    String[] codes = null;
    String[] langs = null;
    HashMap<String, String> isoToLanguage = null;
    HashMap<String, String> languageToIso = null;
    SeekBar.OnSeekBarChangeListener sclis = null;
    /**
     * Page state read by onCreateOptionsMenu. INPUT_PAGE shows the image tools with a Rotate
     * action, and RESULT_PAGE shows the text with the main menu. updateImageViewAfCrop,
     * updateImageView and updateForText set it and then call invalidateOptionsMenu.
     */
    final int INPUT_PAGE = 0;
    final int RESULT_PAGE = 1;
    int pagetype = RESULT_PAGE;
    Button langoption = null;
    SwitchCompat enhanceswith = null;
    TextView name = null;
    TextView named = null;
    TextView actitle = null;
    /**
     * True from BWImageProcessing.onPreExecute until its onPostExecute. The seek-bar, switch and
     * debounce handlers check it so that two threshold tasks never overlap on fb.
     */
    boolean bwinprogress = false;
    CompoundButton.OnCheckedChangeListener enchchli=null;
    EasyLicenseChecker mLicenseChecker = null;
    /**
     * Folder that writeToFile saves each recognized text into. onCreate creates it, because
     * writeToFile does not create it.
     */
    File apphistoryDirectory = null;
    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Answers must be registered here before Answers.getInstance() logs the unsupported-URI
        // event later in onCreate.
        Fabric.with(this, new Answers(), new Crashlytics());
        setContentView(R.layout.activity_main);
        apphistoryDirectory = new File(DATA_PATH + "History/");
        if (!apphistoryDirectory.exists()) {
            apphistoryDirectory.mkdirs();
        }
        // The recognizer is built and released here only. Nothing is kept, and scanText builds its
        // own instance for each scan.
        TextRecognizer treg = new TextRecognizer.Builder(this).build();
        if (treg.isOperational()) {
            treg.release();
        }
        langoption = (Button) findViewById(R.id.lang_opt);
        enhanceswith = (SwitchCompat) findViewById(R.id.enhanceswitch);
        name = (TextView) findViewById(R.id.name);
        named = (TextView) findViewById(R.id.namecc);
        clip = (ImageView) findViewById(R.id.clipboard);
        share = (ImageView) findViewById(R.id.share);
        icswitch = (ImageView) findViewById(R.id.switchimg);
        extract = (ImageView) findViewById(R.id.extract_text);
        erase = (ImageView) findViewById(R.id.eraseopt);
        actitle= (TextView) findViewById(R.id.actitle);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        actitle.setTypeface(custom_font);
        // codes and langs are parallel arrays, so entry i of each names the same language. langs
        // must be at least as long as codes, and a repeated name leaves languageToIso with the last
        // code.
        codes = getResources().getStringArray(R.array.iso6393);
        langs = getResources().getStringArray(R.array.languagenames);
        isoToLanguage = new HashMap<String, String>();
        languageToIso = new HashMap<String, String>();
        for (int i = 0; i < codes.length; i++) {
            isoToLanguage.put(codes[i], langs[i]);
            languageToIso.put(langs[i], codes[i]);
        }
        // putTessdata(true) returns true only when eng.traineddata exists, and otherwise shows the
        // install dialog. The rating prompt and the welcome instructions appear only when the data
        // is already present.
        if (putTessdata(true)) {
            RateUs.app_launched(this);
			findViewById(R.id.welcom_ins).setVisibility(View.VISIBLE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initInstances calls getSupportActionBar, so it has to follow setSupportActionBar.
        initInstances();
        setNavMenus();
        this.getSupportActionBar().setTitle("");
        actitle.setVisibility(View.VISIBLE);
        setLanguageAction();
        resultedit = (EditText) findViewById(R.id.ocr_result_edit);
        sbr = (SeekBar) findViewById(R.id.seek);
        // The range is 0 to 36 with a default of 9. BWImageProcessing multiplies the progress by
        // 0.01, so the brightness-difference limit runs from 0.00 to 0.36 and starts at 0.09.
        sbr.setMax(36);
        sbr.setProgress(9);
        sclis = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every progress step goes through updateImageViewforBW, which delays the work and
                // runs it only for the value the bar settles on. Steps that arrive while a
                // threshold task is running are dropped.
                if(!bwinprogress) {
                    updateImageViewforBW();
                }
            }
        };

        sbr.setOnSeekBarChangeListener(sclis);
        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        // APP_FOLDER already ends in a slash, so the extra "/" gives a doubled separator, which
        // file paths tolerate. mkdirs makes sure the folder exists before any picture is written
        // to _path.
        String APP_FOLDER = extStorageDirectory + "/" + "OCRApp" + "/";

        File wallpaperDirectory = new File(
                APP_FOLDER + "/");
        wallpaperDirectory.mkdirs();
        _path = wallpaperDirectory + "/temp.jpg";
        // Removing a leftover temp.jpg means scanText reports that there is no image until a new
        // picture is written.
        if (new File(_path).exists()) {
            new File(_path).delete();
        }
        imageView = (CropImageView) findViewById(R.id.zoomableImageView);
        // Returning false leaves the long press unconsumed, so after the hint toast the normal
        // click can still fire. The same pattern is used for share, switch and erase.
        findViewById(R.id.clipboard).setOnLongClickListener(
                new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        Toast.makeText(MainActivity.this, "Copy", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
        findViewById(R.id.clipboard).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String shareBody = resultedit.getText().toString()
                                .trim();
                        // Trimmed text is copied only when it is non-empty. If copyToClipboard
                        // fails, its false result is ignored and the toast still shows.
                        if (!shareBody.equals("")) {
                            copyToClipboard(shareBody);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "copied recognized text in clipboard",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        share.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(MainActivity.this, "Share Text", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String shareBody = resultedit.getText().toString()
                        .trim();
                // Only non-empty trimmed text is shared. The chooser lets the user pick any app
                // that accepts ACTION_SEND with text/plain.
                if (!shareBody.equals("")) {
                    Intent sharingIntent = new Intent(
                            Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "OCR Text Recognization");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            shareBody);
                    startActivity(Intent.createChooser(sharingIntent,
                            "Share via"));
                }

            }
        });
        imagepart=(LinearLayout)findViewById(R.id.image_part);
        icswitch.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(MainActivity.this, "Switch to..", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        icswitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is "img" while the image page is showing, so a click moves to the text
                // page, and any other tag moves back. updateImageViewAfCrop, updateImageView and
                // updateForText keep the tag in step with the page.
                if (v.getTag().toString().equals("img")) {
                    updateForText();
                } else {
                    updateImageView();
                }
            }
        });
        extract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                scanText();
            }
        });
        enchchli=new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Turning the switch on shows the slider panel and the erase button, disables the
                // switch for one second and starts thresholding, unless a threshold task is
                // already running. Turning it off reloads the untouched image from _path through
                // updateImageViewforNONE.
                if (arg1) {
                    findViewById(R.id.bwpart).setVisibility(View.VISIBLE);
                    if(!bwinprogress) {
                        enhanceswith.setEnabled(false);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enhanceswith.setEnabled(true);
                            }
                        }, 1000);
                        BWImageProcessing bwp = new BWImageProcessing();
                        bwp.execute();
                    }
                    erase.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.bwpart).setVisibility(View.GONE);
                    updateImageViewforNONE();
                    erase.setVisibility(View.GONE);
                }
            }
        };
        enhanceswith
                .setOnCheckedChangeListener(enchchli);

        erase.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(MainActivity.this, "Erase", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the current, possibly thresholded, pixels off the main thread, then opens
                // FingerPaint on the saved file. onActivityResult picks the result up under
                // DO_ERASE.
                AsyncTask<Void, Void, String> imgcrop = new AsyncTask<Void, Void, String>() {
                    ProgressDialog pd = null;
                    @Override
                    protected void onPreExecute() {
                        pd = new ProgressDialog(MainActivity.this);
                        pd.setMessage("processing...");
                        pd.setCanceledOnTouchOutside(false);
                        pd.setCancelable(false);
                        pd.show();
                        super.onPreExecute();
                    }
                    @Override
                    protected String doInBackground(Void... arg0) {
                        // saveTempImage always returns the path of temperase.jpg, even when
                        // writing it failed, so FingerPaint may receive a stale or missing file.
                        return saveTempImage(fb.toBitmap());
                    }
                    @Override
                    protected void onPostExecute(String path) {
                        try {
                            if (pd != null) {
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        Intent erase = new Intent(MainActivity.this,
                                FingerPaint.class);
                        erase.putExtra("image-path", path);
                        startActivityForResult(erase, DO_ERASE);
                        // The view's bitmap is cleared before fb's pixels are released. fb is
                        // rebuilt from temperase.jpg, or from _path if FingerPaint deleted it,
                        // when FingerPaint returns.
                        if (fb != null) {
                            imageView.setImageBitmap(null);
                            fb.Clear();
                            fb.recycle();
                        }
                        super.onPostExecute(path);
                    }
                };
                imgcrop.execute();
            }
        });
        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        // Handles launches from other apps. ACTION_SEND carries the image in EXTRA_STREAM, and
        // ACTION_VIEW carries it as the intent data, which is why getData is the fallback.
        if (receivedAction != null && !receivedAction.equals("")) {
            if (receivedAction.equals(Intent.ACTION_SEND)
                    || receivedAction.equals(Intent.ACTION_VIEW)) {
                Uri receivedUri = receivedIntent
                        .getParcelableExtra(Intent.EXTRA_STREAM);
                if (receivedUri == null) {
                    receivedUri = receivedIntent.getData();
                }
                Bitmap bm = null;
                try {
                    InputStream inputStream = getContentResolver()
                            .openInputStream(receivedUri);
                    try {
                        bm = BitmapFactory.decodeStream(inputStream);
                    } catch (OutOfMemoryError e) {
                        try {
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            // Retries at half size in each dimension after running out of memory,
                            // from a new stream: the failed decode consumed the first.
                            o.inSampleSize = 2;
                            inputStream.close();
                            inputStream = getContentResolver().openInputStream(receivedUri);
                            bm = BitmapFactory.decodeStream(inputStream, null, o);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    inputStream.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                // This is the second of three decode attempts: first the content stream, then the
                // file path from the MediaStore DATA column, then MediaStore.getBitmap. Each
                // attempt runs only if the one before left bm null.
                if (bm == null) {
                    try {
                        bm = BitmapFactory.decodeFile(getRealPathFromURI(receivedUri));
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                if (bm == null) {
                    try {
                        bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), receivedUri);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                if (bm == null) {
                    Toast.makeText(this, "Unsupported file..",
                            Toast.LENGTH_LONG).show();
                    Answers.getInstance().logCustom(new CustomEvent("UriCrash")
                            .putCustomAttribute("UriString",
                                    receivedUri.toString()));
                } else {
                    // resizeImage sets the shorter side to 1920 and keeps the aspect ratio, so
                    // 3000x4000 becomes 1920x2560 and 1000x800 becomes 2400x1920. Small images are
                    // scaled up.
                    bm = resizeImage(bm);
                    File file = new File(_path);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        OutputStream outStream = new FileOutputStream(file);
                        // The scaled image is written at full JPEG quality over _path, and
                        // runCropImage then loads it back from that file into fb and the view.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                        if (bm != null) {
                            bm.recycle();
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    runCropImage();
                }
            }
        }
    }
    /**
     * Loads _path into fb and applies the EXIF orientation: the three ROTATE values become
     * rotations of 180, 90 and 270 degrees, and other values leave the matrix as identity. A
     * missing tag reads as ORIENTATION_UNDEFINED and keeps the decoded bitmap as it is. Running out of memory hands over to handleOOMError.
     */
    public void decodefileOOMHandlealso() {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(_path);
            int orientation=new ExifInterface(_path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                fb = new FastBitmap(bitmap);
            } else {
                // createBitmap applies the rotation and returns a new bitmap whose width and
                // height are swapped for 90 and 270 degrees. For example, a 2560x1920 decode
                // becomes 1920x2560.
                Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                fb = new FastBitmap(transformed);
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error during decoding or rotation falls back to a half-size decode.
            // Other exceptions are only printed and leave fb as it was.
            handleOOMError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes _path at half size in each dimension (inSampleSize 2, so 1920x2560 becomes 960x1280)
     * into fb. It then overwrites _path with the smaller image, so later loads read the reduced
     * file. No EXIF rotation is applied here.
     */
    public void handleOOMError() {
        try {
            File file = new File(_path);
            Uri fileuri = Uri.fromFile(file);
            InputStream in = getContentResolver().openInputStream(fileuri);
            Bitmap bm=null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 2;
            bm = BitmapFactory.decodeStream(in, null, o);
            in.close();
            // fb is assigned before the null check, so a failed decode still reaches the
            // FastBitmap constructor with null. When that throws, the outer catch prints the error
            // and _path is left unchanged.
            fb = new FastBitmap(bm);
            if (bm != null) {
                if (file.exists()) {
                    file.delete();
                }
                try {
                    OutputStream outStream = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                    if (bm != null) {
                        bm.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the bitmap to the fixed file DATA_PATH/temperase.jpg, replacing any earlier one.
     * FingerPaint edits this file and onActivityResult reads it back, so there is only ever one
     * erase in progress.
     */
    public String saveTempImage(Bitmap bitm) {
        File appDirectory = new File(DATA_PATH);
        appDirectory.mkdirs();
        String pagename = "temperase.jpg";
        File file = new File(appDirectory, pagename);
        if (file.exists()) {
            file.delete();
        }
        try {
            OutputStream outStream = new FileOutputStream(file);
            bitm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Rebuilds fb from _path, which drops any thresholding, and shows a display-sized copy with
     * the crop rectangle covering the whole image. The view and the switch are re-enabled outside
     * the try block, so they come back even if loading fails.
     */
    public void fastbitmapLoadFromCache() {
        try {
            decodefileOOMHandlealso();
            Bitmap imgtoset = resizeImageDisplay(fb.toBitmap());
            imageView.setImageBitmap(imgtoset);
            imageView.setCropRect(new Rect(0, 0, imgtoset.getWidth(), imgtoset
                    .getHeight()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView.setEnabled(true);
        enhanceswith.setEnabled(true);
    }

    /**
     * Asks the content resolver for the file path in the MediaStore DATA column. With no cursor,
     * the URI's own path is returned. onCreate wraps the call in a try block, so a failed lookup
     * just leaves the bitmap null.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentURI, projection, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Creates DATA_PATH and its tessdata folder, then reports whether eng.traineddata exists. If a
     * folder cannot be created it returns false at once. When the file is missing and shoedialog
     * is set, it offers an install that starts OcrInitAsyncTask for English, but this call still
     * returns false.
     */
    public boolean putTessdata(boolean shoedialog) {
        boolean datapresent=false;
        try {
            String[] paths = new String[] { DATA_PATH,
                    DATA_PATH + "tessdata/" };
            for (String path : paths) {
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.v("", "ERROR: Creation of directory " + path
                                + " on sdcard failed");
                        return datapresent;
                    } else {
                        Log.v("", "Created directory " + path + " on sdcard");
                    }
                }
            }
            if (!(new File(DATA_PATH + "tessdata/eng.traineddata")
                    .exists())) {
                if (shoedialog) {
                    new AlertDialog.Builder(this)
                            .setMessage(
                                    "You should install language pack to continue.")
                            .setCancelable(false)
                            .setPositiveButton("Install",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface arg0,
                                                int arg1) {
                                            try {
                                                // Both dialogs are new instances, and the download
                                                // writes eng.traineddata into DATA_PATH/tessdata,
                                                // where the next putTessdata call finds it.
                                                OcrInitAsyncTask mOcrInitAsyncTask = new OcrInitAsyncTask(new ProgressDialog(MainActivity.this),new ProgressDialog(MainActivity.this), lang, "English");
                                                mOcrInitAsyncTask.execute();
                                            } catch (Exception e) {
                                                Log.e("",
                                                        "Was unable to copy " + lang + " traineddata " + e.toString());
                                            }
                                        }
                                    }).create().show();
                }
            } else {
                datapresent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datapresent;
    }
    /**
     * Sets up the language button. The popup is rebuilt from the tessdata folder on every click,
     * so newly installed languages appear without a restart. A choice is saved as its ISO code
     * under "lang" in the "settings" preferences, which scanText and onResume read.
     */
    public void setLanguageAction() {
        langlist = new ArrayList<String>();
        langoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PopupMenu langpopup = new PopupMenu(MainActivity.this,
                        langoption);
                Menu menu = langpopup.getMenu();
                langlist.clear();
                // Lists only installed languages whose code is known to isoToLanguage. "Other" is
                // always appended last and opens ManageLanguages instead of being selected.
                File f = new File(DATA_PATH + "/tessdata");
                File[] fs = f.listFiles();
                for (int i = 0; i < fs.length; i++) {
                    try {
                        // A file such as fra.traineddata gives the code fra, which is listed under
                        // its display name only if isoToLanguage knows it. Files with other names
                        // are skipped.
                        if (fs[i].getName().contains(".traineddata")) {
                            String namewhole = fs[i].getName().replace(
                                    ".traineddata", "");
                            if (isoToLanguage.containsKey(namewhole)) {
                                langlist.add(isoToLanguage.get(namewhole));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                langlist.add("Other");
                for (String lang : langlist) {
                    menu.add(lang);
                }
                langpopup.show();
                langpopup
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                String itmtitle = item.getTitle().toString();
                                if (itmtitle.equals("Other")) {
                                    Intent in = new Intent(MainActivity.this,
                                            ManageLanguages.class);
                                    in.putExtra("isforother", true);
                                    startActivity(in);
                                } else {
                                    langoption.setText(itmtitle);
                                    SharedPreferences sharedpreferences = getSharedPreferences(
                                            "settings", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences
                                            .edit();
                                    editor.putString("lang",
                                            languageToIso.get(itmtitle));
                                    editor.commit();
                                }
                                return true;
                            }
                        });

            }
        });
    }

    /**
     * Clears the enhancement by reloading the original pixels from _path into fb and the view.
     */
    public void updateImageViewforNONE() {
        fastbitmapLoadFromCache();
    }

    /**
     * Disables the switch for 1.1 seconds, slightly longer than the one-second debounce in
     * updateImageVBWThread, so the user cannot toggle it while a threshold run is about to start.
     */
    public void updateImageViewforBW() {
        enhanceswith.setEnabled(false);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                enhanceswith.setEnabled(true);
            }
        }, 1100);
        updateImageVBWThread(sbr.getProgress());
    }

    /**
     * Debounces the slider. Each change posts a check one second later that carries the progress
     * it saw, and only a check whose value still matches the bar starts processing. For example,
     * dragging through 10, 11 and 12 and stopping at 12 runs one task, for 12.
     */
    public void updateImageVBWThread(final int localsetv) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only process once the seek bar has settled on this value
                if (!bwinprogress) {
                    if (localsetv == sbr.getProgress()) {
                        // execute calls onPreExecute at once on this thread, and that sets
                        // bwinprogress. A second matching check posted behind this one therefore
                        // finds the flag set and skips.
                        BWImageProcessing bwp = new BWImageProcessing();
                        bwp.execute();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Runs one enhancement pass. Each pass reloads fb from _path before filtering, so slider
     * changes never stack thresholds on an already thresholded image. The progress dialog blocks
     * input until onPostExecute clears the flag.
     */
    class BWImageProcessing extends AsyncTask<Void, Boolean, Boolean> {
        ProgressDialog pd = null;
        @Override
        protected void onPreExecute() {
            imageView.setEnabled(false);
            bwinprogress = true;
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("processing...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // The result is shown only if the switch is still on, so turning enhancement off
            // during a run keeps the restored original on screen.
            if (result && enhanceswith.isChecked()) {
                Bitmap imgtoset = resizeImageDisplay(fb.toBitmap());
                imageView.setImageBitmap(imgtoset);
                imageView.setCropRect(new Rect(0, 0, imgtoset.getWidth(),
                        imgtoset.getHeight()));
            }
            bwinprogress = false;
            try {
                if (pd != null) {
                    pd.dismiss();
                }
            } catch (Exception e) {
            }
            imageView.setEnabled(true);
            super.onPostExecute(result);
        }
        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean issucc = false;
            try {
                decodefileOOMHandlealso();
                Grayscale g = new Grayscale();
                g.applyInPlace(fb);
                BradleyLocalThreshold bradley = new BradleyLocalThreshold();
                // The limit is read from the bar at run time. Progress 9 gives 0.09f, which round
                // brings to exactly 0.09 before it goes to the Bradley filter.
                float setv = sbr.getProgress() * 0.01f;
                Log.e("", "on drag setv before" + setv);
                setv = (float) round(setv, 2);
                Log.e("", "on drag setv after" + setv);
                bradley.setPixelBrightnessDifferenceLimit(setv);
                bradley.applyInPlace(fb);
                issucc = true;
            } catch (Exception e) {
                Log.e("", "catelona exception");
                e.printStackTrace();
            }
            return issucc;
        }
    }

    /**
     * Rounds to the given number of decimal places by scaling by 10 to that power, applying
     * Math.round (halves round up) and dividing back. For example, 0.0900000036 with 2 places
     * becomes 9.00000036, then 9, then 0.09. Negative places throw IllegalArgumentException.
     */
    public double round(double value, int places) {
        if (places < 0)
            throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Below Honeycomb it uses the older text clipboard, otherwise a plain-text ClipData. Any
     * exception is swallowed and reported as false.
     */
    @SuppressWarnings("deprecation")
    public boolean copyToClipboard(String text) {
        try {
            int sdk = android.os.Build.VERSION.SDK_INT;
            if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("hh", text);
                clipboard.setPrimaryClip(clip);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The image page shows only an always-visible Rotate action and hides the up arrow. The
        // result page inflates the main menu and shows the drawer toggle.
        if (pagetype == INPUT_PAGE) {
            menu.add("Rotate").setIcon(R.drawable.ic_action_rotate)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at every item, so the home button opens the
        // drawer. Other items are matched by title, so menu titles must equal these strings
        // exactly.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getTitle().equals("camera")) {
            // The camera app writes the full picture straight to _path through EXTRA_OUTPUT.
            // onActivityResult then loads that file under CAMERA_PICK without decoding or resizing
            // it first.
            File file = new File(_path);
            Uri outputFileUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, CAMERA_PICK);
        } else if (item.getTitle().equals("galary")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, GALLARY_PICK);
        } else if (item.getTitle().toString().equals("Action Item")) {

        } else if (item.getTitle().equals("Settings")) {
            Intent in = new Intent(this,
                    SettingsActivity.class);
            startActivity(in);
        } else if (item.getTitle().equals("Rate Us")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dradaza.ocr.english.image.to.text.pro"));
            startActivity(browserIntent);
        } else if (item.getTitle().equals("Buy pro")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dradaza.ocr.english.image.to.text.pro"));
            startActivity(browserIntent);
        } else if (item.getTitle().equals("More Apps")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Developer"));
            startActivity(browserIntent);
        } else if (item.getTitle().equals("Rotate")) {
            // Only the crop view's display is rotated. _path and fb keep their orientation, and
            // scanText reads the crop from the view.
            imageView.rotateImage(90);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled before the resultCode check, so the image comes back even when the edit is
        // cancelled.
        if (requestCode == DO_ERASE) {
            File appDirectory = new File(DATA_PATH);
            appDirectory.mkdirs();
            String pagename = "temperase.jpg";
            File file = new File(appDirectory, pagename);
            // FingerPaint's back deletes temperase.jpg; the thresholded image (erase shows only
            // while enhancement is on) is then made again from _path.
            if (!file.exists()) {
                new BWImageProcessing().execute();
                return;
            }
            // The switch stays disabled while the erased image is reloaded and painted, then
            // onActivityResult re-enables it.
            enhanceswith.setEnabled(false);
            try {
                // fb becomes the erased image from temperase.jpg. After an out-of-memory error it
                // is decoded at half size instead, which also halves the coordinates the marks
                // would need.
                fb = new FastBitmap(BitmapFactory.decodeFile(file
                        .getAbsolutePath()));
            } catch (OutOfMemoryError e) {
                try {
                    Uri fileuri = Uri.fromFile(file);
                    InputStream in = getContentResolver().openInputStream(
                            fileuri);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = 2;
                    fb = new FastBitmap(
                            BitmapFactory.decodeStream(in, null, o));
                    in.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            // FingerPaint's apply lists the marked rectangles in temperase.txt, in this image's
            // pixels: they are filled white, and the list goes so the next erase starts afresh.
            File marks = new File(appDirectory, "temperase.txt");
            try {
                BufferedReader reader = new BufferedReader(new FileReader(marks));
                Canvas canvas = new Canvas(fb.toBitmap());
                Paint white = new Paint();
                white.setColor(Color.WHITE);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line holds left, top, right and bottom as integers, so "10,20,110,60"
                    // fills a 100x40 white box. A line that does not parse ends the loop, and the
                    // empty catch keeps the rest of the flow running.
                    String[] edges = line.split(",");
                    canvas.drawRect(Integer.parseInt(edges[0]), Integer.parseInt(edges[1]),
                            Integer.parseInt(edges[2]), Integer.parseInt(edges[3]), white);
                }
                reader.close();
            } catch (Exception e) {
            }
            // Deleting the list, even when it was not read, keeps old marks from being applied to
            // the next erase.
            marks.delete();
            Bitmap imgtoset = resizeImageDisplay(fb.toBitmap());
            imageView.setImageBitmap(imgtoset);
            imageView.setCropRect(new Rect(0, 0, imgtoset.getWidth(), imgtoset
                    .getHeight()));
            imageView.setEnabled(true);
            enhanceswith.setEnabled(true);
        } else if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_PICK) {
                // The camera already wrote the picture to _path, so only the reload and the page
                // reset are needed.
                runCropImage();
            } else if (requestCode == GALLARY_PICK) {
                // Uses the same stream-decode chain as onCreate, with a half-size retry after
                // running out of memory. The stream result is resized at once, while a bitmap from
                // the MediaStore fallback is written without resizing.
                Bitmap bm = null;
                if (data != null && data.getData() != null) {
                    try {
                        InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                        try {
                            bm = BitmapFactory.decodeStream(inputStream);
                        } catch (OutOfMemoryError e) {
                            try {
                                BitmapFactory.Options o = new BitmapFactory.Options();
                                o.inSampleSize = 2;
                                inputStream.close();
                                inputStream = getContentResolver().openInputStream(data.getData());
                                bm = BitmapFactory.decodeStream(inputStream,
                                        null, o);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                        inputStream.close();
                        if (bm != null) {
                            bm = resizeImage(bm);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bm == null) {
                        try {
                            bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    if (bm != null) {
                        File file = new File(_path);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            OutputStream outStream = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 100,
                                    outStream);
                            outStream.flush();
                            outStream.close();
                            if (bm != null) {
                                bm.recycle();
                            }
                            // The crop view is loaded only after _path has been written
                            // successfully. An IOException leaves the previous image in place.
                            runCropImage();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "failed to read file.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }else if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                result.getUri();
                // The crop view is reloaded from _path, the same as after a camera or gallery
                // pick.
                updateImageViewAfCrop();
            }
        }
    }

    /**
     * Does nothing unless eng.traineddata exists, and needs a picture at _path. Cropping happens
     * in onPreExecute on the main thread because it reads the view. Recognition then runs in the
     * background and writes recognizedText, which onPostExecute shows and saves.
     */
    private void scanText() {
        if (putTessdata(true)) {
            if (new File(_path).exists()) {
                AsyncTask<Void, Boolean, Boolean> imglocal = new AsyncTask<Void, Boolean, Boolean>() {
                    ProgressDialog pd = null;
                    Bitmap croppedbitmap = null;
                    @Override
                    protected void onPostExecute(Boolean result) {
                        try {
                            pd.dismiss();
                        } catch (Exception e) {
                        }
                        updateForText();
                        // Only non-empty results go to History, but the text box is always
                        // updated, so an empty scan clears the previous text.
                        if (!recognizedText.trim().equals("")) {
                            writeToFile(recognizedText.trim());
                        }
                        resultedit.setText(recognizedText);
                        super.onPostExecute(result);
                    }
                    @Override
                    protected void onPreExecute() {
                        croppedbitmap = imageView.getCroppedImage();
                        pd = new ProgressDialog(MainActivity.this);
                        pd.setMessage("Detecting text ..\nPlease wait....");
                        pd.setCanceledOnTouchOutside(false);
                        pd.setCancelable(false);
                        pd.show();
                        Toast.makeText(
                                MainActivity.this,
                                "Language selected to OCR process :\n   "
                                        + langoption.getText(),
                                Toast.LENGTH_LONG).show();
                        super.onPreExecute();
                    }
                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        System.gc();
                        SharedPreferences sharedpreferences = getSharedPreferences(
                                "settings", Context.MODE_PRIVATE);
                        // This local lang comes from the saved preference and hides the field of
                        // the same name, so the code chosen in the popup, not the field, picks the
                        // engine.
                        String lang = sharedpreferences.getString("lang", "eng");
                        String[] codeas=getResources().getStringArray(R.array.latinlangcode);
                        ArrayList<String> latinlangcodes=new ArrayList<String>(Arrays.asList(codeas));
                        // Latin-script languages use Google Vision when available, others fall back to Tesseract
                        if(latinlangcodes.contains(lang) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            TextRecognizer treg = new TextRecognizer.Builder(MainActivity.this).build();
                            if (treg.isOperational()) {
                                Frame fr = new Frame.Builder().setBitmap(croppedbitmap).build();
                                SparseArray<TextBlock> blocks = treg.detect(fr);
                                ArrayList<TextBlock> textbloackarr = new ArrayList<TextBlock>();
                                // Blocks come out top to bottom by repeatedly taking the highest
                                // one and removing it by the key getTopOne stored. Tops of 300, 50
                                // and 120 give the order 50, 120, 300, each block followed by a
                                // newline.
                                while (blocks.size() > 0) {
                                    TextBlock tb = getTopOne(blocks);
                                    textbloackarr.add(tb);
                                    blocks.remove(removedkey);
                                }
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < textbloackarr.size(); i++) {
                                    String blockText = textbloackarr.get(i).getValue();
                                    sb.append(blockText);
                                    sb.append("\n");
                                }
                                treg.release();
                                recognizedText = sb.toString();
                                Log.e("", "API USED:GOOGLEVISIONAPI");
                            } else {
                                TessBaseAPI baseApi = new TessBaseAPI();
                                baseApi.init(DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                                // Mode 3 is Tesseract's fully automatic page segmentation. init is
                                // given DATA_PATH, the folder above tessdata, together with the
                                // saved language code.
                                baseApi.setPageSegMode(3);
                                baseApi.setImage(croppedbitmap);
                                recognizedText = baseApi.getUTF8Text();
                                baseApi.end();
                                Log.e("", "API USED:TESSERACT");

                            }
                        }else{
                            TessBaseAPI baseApi = new TessBaseAPI();
                            baseApi.init(DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                            baseApi.setPageSegMode(3);
                            baseApi.setImage(croppedbitmap);
                            recognizedText = baseApi.getUTF8Text();
                            baseApi.end();
                            Log.e("", "API USED:TESSERACT");
                        }
                        return true;
                    }
                };
                imglocal.execute();
                // The checker starts right after the OCR task is queued, on the main thread, while
                // recognition continues in the background.
                mLicenseChecker = new EasyLicenseChecker(this, new Handler());
                mLicenseChecker.start();
            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(
                                "No image to scan. Tab camera or gallery to start scan.")
                        .setPositiveButton("ok", null).setCancelable(false)
                        .create().show();
            }
        }
    }
    /**
     * Written by getTopOne and read right after by the loop in scanText, which pairs each returned
     * block with its SparseArray key. It is valid only between those two steps.
     */
    int removedkey = -1;
    /**
     * Returns the block nearest the top and stores its key in removedkey.
     */
    private TextBlock getTopOne(SparseArray<TextBlock> sparseArray) {
        // The array must be non-empty. On equal tops the earlier index wins, because only a
        // strictly smaller top replaces the current choice.
        TextBlock topone = sparseArray.get(sparseArray.keyAt(0));
        int top = sparseArray.get(sparseArray.keyAt(0)).getBoundingBox().top;
        removedkey = sparseArray.keyAt(0);
        for (int i = 1; i < sparseArray.size(); i++) {

            Rect rc = sparseArray.get(sparseArray.keyAt(i)).getBoundingBox();
            if (rc.top < top) {
                topone = sparseArray.get(sparseArray.keyAt(i));
                removedkey = sparseArray.keyAt(i);
                top = rc.top;
            }

        }
        return topone;
    }
    /**
     * Loads _path into the view directly, and no separate crop activity is started. Cropping is
     * done in place with the crop view's rectangle.
     */
    private void runCropImage() {
        updateImageViewAfCrop();
    }
    /**
     * Loads a fresh picture and resets the screen to the image page. The slider and the switch are
     * reset with their listeners detached, so neither a threshold run nor a reload is triggered,
     * and the erase button is hidden because enhancement is now off.
     */
    private void updateImageViewAfCrop() {
        enhanceswith.setEnabled(false);
        imageView.setImageBitmap(null);
        decodefileOOMHandlealso();
        Bitmap imgtoset = resizeImageDisplay(fb.toBitmap());
        imageView.setImageBitmap(imgtoset);
        imageView.setImageUriAsync(null);
        imageView.setCropRect(new Rect(0, 0, imgtoset.getWidth(), imgtoset
                .getHeight()));
        enhanceswith.setEnabled(true);
        imageView.setEnabled(true);
        sbr.setOnSeekBarChangeListener(null);
        sbr.setProgress(9);
        sbr.setOnSeekBarChangeListener(sclis);
        findViewById(R.id.bwpart).setVisibility(View.GONE);
        resultedit.setVisibility(View.GONE);
        imagepart.setVisibility(View.VISIBLE);
        actitle.setVisibility(View.GONE);
        pagetype = INPUT_PAGE;
        invalidateOptionsMenu();
        langoption.setVisibility(View.VISIBLE);
        enhanceswith.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        named.setVisibility(View.VISIBLE);
        // singleShot with id 234 shows the language hint only once. A different id would show it
        // again.
        new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(langoption))
                .setContentText(
                        "Select language of text on image before start extracting..")
                .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                .singleShot(234).build();
        clip.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        extract.setVisibility(View.VISIBLE);
        icswitch.setVisibility(View.GONE);
        icswitch.setTag("img");
        findViewById(R.id.bottomtoolbar).setVisibility(View.VISIBLE);
		findViewById(R.id.welcom_ins).setVisibility(View.GONE);

        enhanceswith.setOnCheckedChangeListener(null);
        enhanceswith.setChecked(false);
        enhanceswith
                .setOnCheckedChangeListener(enchchli);

        erase.setVisibility(View.GONE);
    }
    /**
     * Returns to the image page without reloading pixels, so any thresholding stays. Erase shows
     * again only if enhancement is still on.
     */
    private void updateImageView() {
        icswitch.setTag("img");
        resultedit.setVisibility(View.GONE);
        imagepart.setVisibility(View.VISIBLE);
        actitle.setVisibility(View.GONE);
        pagetype = INPUT_PAGE;
        invalidateOptionsMenu();
        langoption.setVisibility(View.VISIBLE);
        enhanceswith.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        named.setVisibility(View.VISIBLE);
        clip.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        icswitch.setVisibility(View.VISIBLE);
        extract.setVisibility(View.VISIBLE);
        if (enhanceswith.isChecked()) {
            erase.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the result page and hides every image control. The "txt" tag makes the switch button
     * and the back key return to the image.
     */
    private void updateForText() {
        icswitch.setTag("txt");
        resultedit.setVisibility(View.VISIBLE);
        imagepart.setVisibility(View.GONE);
        actitle.setVisibility(View.VISIBLE);
        pagetype = RESULT_PAGE;
        invalidateOptionsMenu();
        langoption.setVisibility(View.GONE);
        enhanceswith.setVisibility(View.GONE);
        name.setVisibility(View.GONE);
        named.setVisibility(View.GONE);
        clip.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        icswitch.setVisibility(View.VISIBLE);
        extract.setVisibility(View.GONE);
        erase.setVisibility(View.GONE);
    }

    /**
     * Sets the shorter side to 1920 and scales the other by the same factor, so an 800x600
     * landscape becomes 2560x1920. Integer truncation can take one pixel off the computed side.
     */
    private Bitmap resizeImage(Bitmap bitmap) {
        if (bitmap.getWidth()<bitmap.getHeight()) {
            int width=1920;
            int height = (int) (width / (double) bitmap.getWidth() * bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            int height=1920;
            int width = (int) (height / (double) bitmap.getHeight() * bitmap.getWidth());
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }
    /**
     * Sets the longer side to 1280 for display only, so 1920x2560 becomes 960x1280 and a square
     * becomes 1280x1280. The crop rectangle is set to these display dimensions.
     */
    private Bitmap resizeImageDisplay(Bitmap bitmap) {
        if (bitmap.getWidth()>bitmap.getHeight()) {
            int width=1280;
            int height = (int) (width / (double) bitmap.getWidth() * bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            int height=1280;
            int width = (int) (height / (double) bitmap.getHeight() * bitmap.getWidth());
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    /**
     * Downloads one language's traineddata into DATA_PATH/tessdata while a horizontal progress
     * dialog shows the percentage. A failure shows a dialog whose OK button closes the activity,
     * and success shows the welcome instructions.
     */
    final class OcrInitAsyncTask extends AsyncTask<String, String, Boolean> {

        String TAG = OcrInitAsyncTask.class.getSimpleName();
        private ProgressDialog dialog;
        private final String languageCode;
        private String languageName;

        /**
         * AsyncTask to asynchronously download language data.
         */
        OcrInitAsyncTask(ProgressDialog dialog,
                         ProgressDialog indeterminateDialog, String languageCode, String languageName) {
            this.dialog = dialog;
            this.languageCode = languageCode;
            this.languageName = languageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setTitle("Please wait");
            dialog.setMessage("Checking for data installation...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * In background thread, perform required setup steps. No UI activity
         * should be performed in this method.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean installSuccess = false;

            try {
                installSuccess = downloadTessdata();
                if (!installSuccess) {
                    Log.e(TAG, "Download failed");
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG,
                        "IOException received in doInBackground. Is a network connection available?");
                return false;
            }

            return installSuccess;
        }

        private boolean downloadTessdata() {
            URL url;
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                url = new URL(
                        "https://raw.githubusercontent.com/tesseract-ocr/tessdata/master/"
                                + languageCode + ".traineddata");
                // For the code "guj" only, the file is fetched from the alternate address instead.
                if (languageCode.equals("guj")) {
                    url = new URL(
                            "https://github.com/tesseract-ocr/tessdata/blob/master/"
                                    + languageCode + ".traineddata?raw=true");
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // getContentLength returns -1 when the length is unknown, so progress is published
                // only for a positive length. 2,048,000 bytes read of 4,096,000 publishes 50.
                int fileLength = connection.getContentLength();
                /** Read in bytes. */
                input = connection.getInputStream();
                output = new FileOutputStream(DATA_PATH + "tessdata/"
                        + languageCode + ".traineddata");
                /** Write out bytes. */
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return false;
                    }
                    // total is a long, so total * 100 cannot overflow int even for files larger
                    // than about 21 MB.
                    total += count;
                    /** publish progress. */
                    if (fileLength > 0) {
                        publishProgress(
                                "Downloading data for " + languageName + "...",
                                ((int) (total * 100 / fileLength)) + "");
                    }
                    output.write(data, 0, count);
                }
                
            } catch (Exception e) {
                // A partial file is removed on any exception, so putTessdata never sees a
                // truncated eng.traineddata as installed.
                File file=new File(DATA_PATH + "tessdata/"+languageCode+ ".traineddata");
                if(file.exists()){
                    file.delete();
                }
                return false;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return true;
        }

        /**
         * Update the dialog box with the latest incremental progress.
         *
         * @param message [0] - text to display in the dialog box, [1] -
         *                percentage completed
         */
        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);
            int percentComplete = 0;

            // message[1] is the percentage that downloadTessdata formatted as a string, parsed
            // back here for the progress bar.
            percentComplete = Integer.parseInt(message[1]);
            dialog.setMessage(message[0]);
            dialog.setProgress(percentComplete);
            dialog.show();
        }

        /**
         * Displays a dialogue message that download failed if necessary.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Dismissing the progress dialog comes after this branch. Its exception is swallowed
            // because the window may already be gone.
            if (!result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(
                                "Cant able to install language pack..Network error please try again later or not enough space in sd card...")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                findViewById(R.id.welcom_ins).setVisibility(View.VISIBLE);
            }
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
    @Override
    protected void onResume() {
        // putTessdata(false) checks for the English data without repeating the install dialog. A
        // saved language whose file is gone is reset to eng and saved, so scanText never sees a
        // missing language.
        if (putTessdata(false)) {
            SharedPreferences sharedpreferences = getSharedPreferences(
                    "settings", Context.MODE_PRIVATE);
            String lang = sharedpreferences.getString("lang", "eng");
            if (!(new File(DATA_PATH + "tessdata/" + lang + ".traineddata")
                    .exists())) {
                lang = "eng";
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("lang", lang);
                editor.commit();
            }
            // isoToLanguage maps an ISO code to its display name.
            langoption.setText(isoToLanguage.get(lang));
        }
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        String mode=null;
        if(icswitch.getTag()!=null){
            mode=icswitch.getTag().toString();
        }
        // On the image page, back presses the switch button, which moves to the text page because
        // the tag is "img". Before any picture is loaded the tag is null, so back goes to the exit
        // path.
        if(mode!=null && mode.equals("img")){
            icswitch.performClick();
        }else {
            // The "prefconfirm" preference defaults to true, so the confirmation shows unless the
            // user turned it off.
            boolean confirmonexit = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefconfirm", true);
            if (confirmonexit) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to close this app?");
                builder.setTitle("Text Scanner").setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void setNavMenus() {
        final NavigationView navView = (NavigationView) findViewById(R.id.navigation);
        // Items are matched by menu id, and the drawer closes after every choice, including ids
        // not listed here.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.nav_settings) {
                    Intent in = new Intent(MainActivity.this,
                            SettingsActivity.class);
                    startActivity(in);
                } else if (id == R.id.nav_share) {
                    Intent sharingIntent = new Intent(
                            Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Android Application OCR -Text Scanner has been recommended for you");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            "I use the OCR -Text Scanner app and I think that you might like it. Try it on your Android phone: \nhttp://market.android.com/details?id=com.dradaza.ocr.english.image.to.text.pro");
                    startActivity(Intent.createChooser(sharingIntent,
                            "Share via"));
                } else if (id == R.id.nav_feedback) {
                    Intent Email = new Intent(Intent.ACTION_SEND);
                    Email.setType("text/email");
                    Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                    Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback For Android App - OCR Text Scanner pro");
                    startActivity(Intent.createChooser(Email, "Send Feedback:"));
                } else if (id == R.id.nav_rate) {
                    String PACKAGE_NAME = "com.dradaza.ocr.english.image.to.text.pro";
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + PACKAGE_NAME)));

                }
                else if (id == R.id.nav_help) {
                    Intent in = new Intent(MainActivity.this,
                            Help.class);
                    startActivity(in);
                } else if(id==R.id.nav_history){
                    Intent in = new Intent(MainActivity.this,
                            AllScans.class);
                    startActivity(in);
                }
                MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });
    }

    /**
     * Needs setSupportActionBar to have run first. The toggle listens to the drawer so the home
     * icon reflects whether the drawer is open.
     */
    private void initInstances() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's restored state once the activity is
        // ready.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Saves the text as SCAN_ followed by day, month abbreviation, year, hour, minute and second,
     * then .txt. The month abbreviation follows the default locale. Two saves in the same second
     * target the same name, and the second write truncates the first.
     */
    public void writeToFile(String data) {
        SimpleDateFormat dfDate  = new SimpleDateFormat("ddMMMyyyyHHmmss");
        String filename="SCAN_"+dfDate.format(new Date())+".txt";
        File file=new File(apphistoryDirectory,filename);
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            myOutWriter.close();
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
