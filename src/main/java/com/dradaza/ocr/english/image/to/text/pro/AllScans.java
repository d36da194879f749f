/*
 * Lists one folder of scans, each a .txt with a sibling .jpg, plus its subfolders, starting at
 * History under MainActivity.DATA_PATH; each opened subfolder gets its own instance of this
 * screen. onResume asks for storage and camera permissions one at a time, and once all are granted
 * and refreshPending is set, it migrates old history and calls refreshList. refreshList hands any
 * .txt whose header begins "inprogress[" to processInProgressScan, which runs on-device or cloud
 * text recognition whose listeners rewrite the file and reload the list; inProgressPaths keeps a
 * scan from being started twice. Taps, long presses, action mode and menus open, move, copy,
 * share, delete and rename scans and folders, and child screens started with request 22 make this
 * one reload when they return RESULT_OK.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentText;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter_extensions.ActionModeHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AllScans extends AppCompatActivity {

    /**
     * Static and rebuilt by each onCreate; processInProgressScan uses it for its synchronous image
     * loads.
     */
    public static DisplayImageOptions displayOptions;
    DrawerLayout drawer;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Rebuilt by refreshList with folders first, then .txt scans in sortOrder order; the move
     * dialog and the SingleScan launch both read it in that order.
     */
    ArrayList<ScanEntry> scanItems = null;
    FastItemAdapter adapter = null;
    Context appContext = null;
    /**
     * Last query typed into the search view, or null once the search is closed; refreshList
     * reapplies it after every reload, and a folder opened from a details match inherits it.
     */
    String searchQuery = null;
    /**
     * Starts true so the first onResume loads the list; onResume reloads only while this is set
     * and clears it, and every action that leaves for a child screen or changes files sets it
     * again.
     */
    boolean refreshPending = true;

    /**
     * Filled in onCreate from two parallel resource arrays; isoToLanguage turns the code in an
     * "inprogress[...]" header into a language name.
     */
    HashMap<String, String> isoToLanguage = null;
    HashMap<String, String> languageToIso = null;

    String[] isoCodes = null;
    String[] languageNames = null;

    /**
     * Paths of .txt scans whose recognition has started and not yet finished; refreshList skips
     * any path already here, and the completion callbacks or a failed start remove it, which
     * allows another attempt.
     */
    ArrayList<String> inProgressPaths = null;
    int selectedIndex;


    /**
     * Set when a search constraint matched a scan's details rather than its content. Opening a
     * folder then passes the query down as "searchtxt". Only onQueryTextSubmit in the query
     * listener clears it.
     */
    boolean matchedByDetails = false;
    /**
     * Index in scanItems of the last scan whose recognition refreshList started, scrolled into
     * view 1 s after the reload; -1 means none.
     */
    int highlightIndex = -1;

    /**
     * Absolute path of the folder this screen lists; new scans, new folders, moves and renames all
     * work relative to it.
     */
    String groupPath = "";
    /**
     * True when this folder was opened from a folder that was itself not top level; it hides
     * Create new folder and the Move action.
     */
    boolean folderInFolder = false;

    SearchView searchView = null;
    /**
     * False when opened with a "grouppath" extra; it decides the empty-list view, the double-back
     * exit, the Settings item and whether the drawer is usable.
     */
    boolean topLevel = true;
    /**
     * 1 lists scans newest first and 0 oldest first, matching the Descending and Ascending indexes
     * of the sort dialog; subfolders start at 0.
     */
    int sortOrder = 1;


    private ActionModeHelper actionModeHelper;

    public String scannerDir = "";

    /**
     * Ties the drawer to the toolbar toggle; onPostCreate and onConfigurationChanged keep the
     * toggle icon in step with the drawer state.
     */
    private void setupDrawer() {

        drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name, R.string.app_name);


        drawer.setDrawerListener(drawerToggle);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Pairs a listed file with the time used to order it; Arrays.sort on an array of these puts
     * the most recently modified first.
     */
    class ScanEntry implements Comparable {
        public long modified;
        public File file;

        public ScanEntry(File f) {
            this.file = f;
            if (file.isDirectory()) {
                this.modified = file.lastModified();
            } else {
                // For a scan, the sibling .jpg's time is used when it exists, so rewriting the
                // .txt, as recognition and Retry both do, leaves the scan where it was in the
                // list.
                File checkJpg = new File(file.getAbsolutePath().replace(".txt", ".jpg"));
                if (checkJpg.exists()) {
                    this.modified = checkJpg.lastModified();
                } else {
                    this.modified = file.lastModified();
                }
            }
        }

        @Override
        public int compareTo(Object another) {

            long anotherModified = ((ScanEntry) another).modified;

            // Descending by time: comparing 200 with 100 gives -1, so 200 sorts first; equal times
            // give 0.
            return (modified > anotherModified) ? -1 : (modified < anotherModified) ? 1 : 0;
        }
    }

    /**
     * Starts recognition for a scan whose .txt header is "inprogress[lang]" and returns whether it
     * started, not whether it succeeded. A false return, from an unloadable .jpg or an exception
     * while starting, makes refreshList delete the .txt and hide the row. Results arrive later
     * through listeners that rewrite the .txt, drop the path from inProgressPaths and reload the
     * list.
     */
    private boolean processInProgressScan(final File txtFile, final String txtFileText) {

        String jpegPath = txtFile.getAbsolutePath().replace(".txt", ".jpg");


        Uri thumbURi = Uri.fromFile(new File(jpegPath));
        final String imageUri = Uri.decode(thumbURi.toString());
        // Loads on the calling thread with the shared display options; a null bitmap, for example
        // when the .jpg is missing, returns false without starting recognition.
        Bitmap loadedBM = ImageLoader.getInstance().loadImageSync(imageUri, displayOptions);


        boolean fileContentchanged = false;
        if (loadedBM != null) {
            // Only the first line is the header, so "inprogress[xx]" yields "xx"; the remaining
            // lines are regions that the success listeners read.
            String ocrLangString = txtFileText.split("\\r?\\n")[0].replace("inprogress[", "").replace("]", "");
            if (ocrLangString.contains("\n")) {
                ocrLangString = ocrLangString.replace("\n", "");
            }
            final String[] latininputLanguages = getResources().getStringArray(
                    R.array.latinlangnames);


            final List<String> LatinLang = new ArrayList<>(
                    Arrays.asList(latininputLanguages));
            final String[] clouinputLanguages = getResources().getStringArray(
                    R.array.cloudvisionlangs);

            final List<String> CloudLang = new ArrayList<>(
                    Arrays.asList(clouinputLanguages));


            // A code found in the map becomes its language name; any other value, including a name
            // already, is kept as written.
            if (isoToLanguage.containsKey(ocrLangString)) {
                ocrLangString = isoToLanguage.get(ocrLangString);
            }

            String langName = ocrLangString;
            // A language absent from the cloud list falls back to English, and that name then
            // chooses the recognizer below.
            if (!CloudLang.contains(ocrLangString)) {
                langName = "English";
            }


            try {
                final FirebaseVisionImage image = FirebaseVisionImage.fromFilePath(this,
                        Uri.fromFile(new File(jpegPath)));

                // A name in the Latin list goes to the on-device recognizer with the separate
                // listener classes; any other name goes to the cloud document recognizer with the
                // inline listeners below.
                if (LatinLang.contains(langName)) {
                    final FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance()
                            .getOnDeviceTextRecognizer();
                    detector.processImage(image).addOnSuccessListener(new OcrSuccessHandler(this, txtFileText,	txtFile, detector)).addOnFailureListener(new OcrFailureHandler(this, detector, txtFileText, txtFile));
                } else {
                    final FirebaseVisionDocumentTextRecognizer detector = FirebaseVision.getInstance()
                            .getCloudDocumentTextRecognizer();
                    detector.processImage(image).addOnSuccessListener(new OnSuccessListener<FirebaseVisionDocumentText>() {
                                public void onSuccess(final FirebaseVisionDocumentText firebaseVisionText) {

                                    List<String> blocksrect = Arrays.asList(txtFileText.split("\\r?\\n"));
                                    String resultText = "";
                                    if (blocksrect.size() > 1) {

                                        ArrayList<Rect> userEnteredRect = new ArrayList<>();
                                        for (int i = 1; i < blocksrect.size(); i++) {
                                            String rectString = blocksrect.get(i);
                                            String[] parts = rectString.split(",");

                                            userEnteredRect.add(new Rect(Integer
                                                    .parseInt(parts[0]), Integer.parseInt(parts[1]),
                                                    Integer.parseInt(parts[2]), Integer
                                                    .parseInt(parts[3])));
                                        }

                                        StringBuilder newText = new StringBuilder();
                                        boolean lastFlag = false;
                                        // Every region walks all words of the whole result in
                                        // block, paragraph, word order, so a word lying in two
                                        // regions is written once for each.
                                        for (int j = 0; j < userEnteredRect.size(); j++) {

                                            Rect blockrect = userEnteredRect
                                                    .get(j);

                                            for (FirebaseVisionDocumentText.Block block : firebaseVisionText
                                                    .getBlocks()) {
                                                for (FirebaseVisionDocumentText.Paragraph line : block
                                                        .getParagraphs()) {
                                                    for (FirebaseVisionDocumentText.Word elm : line
                                                            .getWords()) {
                                                        FirebaseVisionDocumentText.RecognizedBreak before = elm
                                                                .getRecognizedBreak();
                                                        Rect rectTemp = elm
                                                                .getBoundingBox();

                                                        // A word counts for the region when its bounding box
                                                        // overlaps it or lies inside it.
                                                        if (blockrect
                                                                .intersects(rectTemp.left,
                                                                        rectTemp.top,
                                                                        rectTemp.right,
                                                                        rectTemp.bottom)
                                                                || blockrect
                                                                .contains(rectTemp.left,
                                                                        rectTemp.top,
                                                                        rectTemp.right,
                                                                        rectTemp.bottom)) {
                                                            // After an UNKNOWN or SPACE break, the word
                                                            // gets one space: before it when getIsPrefix() is
                                                            // true, after it otherwise. Any other value
                                                            // appends the word with no space.
                                                            if (before != null) {
                                                                if (before.getDetectedBreakType() == FirebaseVisionDocumentText.RecognizedBreak.SPACE
                                                                        || before.getDetectedBreakType() == FirebaseVisionDocumentText.RecognizedBreak.UNKNOWN) {
                                                                    if (before.getIsPrefix()) {
                                                                        newText.append(" " + elm.getText());
                                                                    } else {
                                                                        newText.append(elm.getText() + " ");

                                                                    }
                                                                } else {

                                                                    newText.append(elm.getText());

                                                                }
                                                            } else {
                                                                newText.append(elm.getText());

                                                            }
                                                            lastFlag = false;
                                                        }
                                                        // An EOL_SURE_SPACE or LINE_BREAK ends the
                                                        // output line. lastFlag keeps two such words in a
                                                        // row from adding two newlines, and any appended
                                                        // word clears it.
                                                        if (!lastFlag
                                                                && before != null
                                                                && (before.getDetectedBreakType() == FirebaseVisionDocumentText.RecognizedBreak.EOL_SURE_SPACE || before
                                                                .getDetectedBreakType() == FirebaseVisionDocumentText.RecognizedBreak.LINE_BREAK)) {
                                                            newText.append("\n");
                                                            lastFlag = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        resultText = newText.toString();
                                        Log.e("", "" + resultText);
                                    } else {
                                        resultText = firebaseVisionText.getText();

                                    }
                                    // Blank output becomes "No Text", so the file no longer begins
                                    // with "inprogress[" and is not sent for recognition again.
                                    if (resultText.trim().equals("")) {
                                        resultText += "No Text\n";
                                    }

                                    // A scan cancelled while recognition ran has lost its .txt;
                                    // skipping the write keeps it from being recreated.
                                    if (txtFile.exists()) {
                                        writeTextFile(resultText.trim(), txtFile);
                                    }
                                    try {
                                        // The recognizer is closed on both outcomes, since each
                                        // start creates a new one.
                                        detector.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Frees the scan's path and reloads at once; the on-device
                                    // path does the same 1500 ms later through its reset
                                    // runnables.
                                    refreshPending = true;
                                    inProgressPaths.remove(txtFile.getPath());
                                    refreshList();


                                }
                            }).addOnFailureListener(new OnFailureListener() {

                        @Override
                        public void onFailure(Exception e) {

                            e.printStackTrace();

                            try {
                                detector.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            // Changing the header to "tryagain[...]" keeps the region lines. The
                            // tile then offers Retry instead of starting again on every refresh.
                            // A scan cancelled meanwhile stays deleted.
                            if (txtFile.exists()) {
                                writeTextFile(txtFileText.replace("inprogress", "tryagain"), txtFile);
                            }


                            refreshPending = true;


                            inProgressPaths.remove(txtFile.getPath());


                            refreshList();


                        }
                    });
                }

            } catch (Exception e) {


                // The path leaves the guard here, and the false return makes refreshList delete
                // the .txt.
                inProgressPaths.remove(txtFile.getPath());
                e.printStackTrace();


                return false;
            }

            // True means only that recognition was started; the outcome is handled by the
            // listeners.
            fileContentchanged = true;

        } else {

            fileContentchanged = false;
        }

        return fileContentchanged;

    }

    /**
     * Copies a file or a whole directory tree depth-first, creating missing directories and
     * throwing IOException when one cannot be made. Each copied file keeps its source's
     * last-modified time, so migrated scans sort as they did before.
     */
    public void copyRecursive(File src, File dest) throws IOException {

        if (src.isDirectory()) {
            if (!dest.exists()) {
                if (!dest.mkdirs()) {
                    throw new IOException("Cannot create dir " + dest.getAbsolutePath());
                }
            }

            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                copyRecursive(new File(src, children[i]),
                        new File(dest, children[i]));
            }
        } else {
            // make sure the parent directory of the destination file exists

            File directory = dest.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks, writing only the len bytes each read returned.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            dest.setLastModified(src.lastModified());
        }

    }

    /**
     * Runs before every reload. It copies the old History folder into scannerDir/History only when
     * the old one exists and the new one does not, then deletes both old root folders; an
     * exception during the copy is only logged and skips the deletes. Once the new History exists,
     * it does no file work and only logs.
     */
    public void migrateOldHistory() {


        String path = Environment.getExternalStorageDirectory().toString() + "/OCRTextScanner/";
        String historyDir = path + "History/";
        String newDir = Environment.getExternalStorageDirectory().toString() + "/OCRApp/";
        String newDir2 = Environment.getExternalStorageDirectory().toString() + "/OCRTextScanner/";
        File sourceLoc = new File(historyDir);
        File desLoc = new File(scannerDir + "History/");
        if (sourceLoc.exists()) {
            Log.e("", "source dir exists");
        }
        if (desLoc.exists()) {
            Log.e("", "deshistorydir  exists");
        }
        if (new File(scannerDir).exists()) {
            Log.e("", "fil path  exists");
        }
        // The existence checks make the copy happen once: after a successful copy the destination
        // exists and this branch is never entered again.
        if (sourceLoc.exists() && !desLoc.exists()) {

            try {
                copyRecursive(sourceLoc, desLoc);


                deleteRecursive(new File(newDir2));
                deleteRecursive(new File(newDir));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Puts text on the clipboard as plain text, using the legacy text clipboard below API 11; any
     * exception returns false, otherwise true.
     */
    public boolean copyToClipboard(String txtTocOpy) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(txtTocOpy);
            } else {

                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("hh",
                        txtTocOpy);
                clipboard.setPrimaryClip(clip);
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Asks for a name and creates that folder inside groupPath, then reloads. A name that is empty
     * after trimming shows only a toast; a name that already exists reloads with no change.
     */
    public void showCreateGroupDialog() {

        final TextView headerTitleTV = (TextView) findViewById(R.id.actitle);


        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setGravity(Gravity.TOP);
        input.setLines(1);


        LinearLayout container = new LinearLayout(this);
        container.addView(input);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(60, 40, 60, 10);
        input.setLayoutParams(lp);
        new AlertDialog.Builder(this)
                .setTitle("Create new group")
                .setView(container)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String value = input.getText().toString().trim();
                        if (!value.equals("")) {

                            File dir = new File(groupPath + "/" + value + "/");
                            dir.mkdirs();

                            refreshList();
                        } else {
                            Toast.makeText(AllScans.this, "empty string not allowed", Toast.LENGTH_LONG).show();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


                    }
                })

                .show();
        // Focus and a forced keyboard right after show() let the user type at once; both buttons
        // hide the keyboard again.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


    }

    /**
     * Deletes children before their directory, since a non-empty directory cannot be deleted; the
     * delete() results are not checked.
     */
    void deleteRecursive(File dir) {

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                deleteRecursive(f);
            }
        }
        dir.delete();

    }

    /**
     * Starting at 0 makes the first back press always show the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Finishes only when two presses come within 2000 ms: a press at 10,000 ms shows the toast,
     * one at 11,500 ms (1500 apart) finishes, while one at 12,500 ms (2500 apart) shows the toast
     * again and restarts the window.
     */
    public void exitOnDoubleBack() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }

    }

    /**
     * Configures the shared image loader; diskCacheSize() receives 50 * 1024 * 1024 = 52,428,800.
     * onCreate calls this before any refreshList can load a scan image.
     */
    public void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);

        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

    }

    /**
     * True only when all three permissions are granted.
     * Stops at the first one that does not.
     */
    public boolean hasPermissions() {
        int res = 0;
        // Checked in this order; the first one missing returns false.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        for (String perms : permissions) {
            res = ContextCompat.checkSelfPermission(this, perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the adapter from groupPath: folders newest first, then .txt scans ordered by
     * sortOrder, with .jpg files reached only through their .txt. Along the way it starts
     * recognition for each new "inprogress[" scan, and 1 s later it restores the search text, the
     * scroll position and the filter.
     */
    public void refreshList() {
        File path = new File(groupPath);
        File[] files = path.listFiles();




        // An unreadable or empty folder takes the else branch: the list is cleared and, at top
        // level only, the empty view is shown.
        if (files != null && files.length > 0) {

            if (topLevel) {
                findViewById(R.id.no_items).setVisibility(View.GONE);
            }



                ScanEntry[] pairs = new ScanEntry[files.length];
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        pairs[i] = new ScanEntry(files[i]);
                    } else {
                        FirebaseCrashlytics.getInstance().log("onresume file null");
                    }

                }
            FirebaseCrashlytics.getInstance().log("pairss count:" + pairs.length);

                // Sorted newest first, then directories are copied out before any reversal, so
                // folders always stay newest first.
                Arrays.sort(pairs);
                scanItems = new ArrayList<ScanEntry>();
                for (int i = 0; i < pairs.length; i++) {
                    ScanEntry pair = pairs[i];
                    if (pair.file.isDirectory()) {
                        scanItems.add(pair);
                    }
                }


                if (sortOrder == 0) {
                    // sortOrder 0 reverses the order of the scans that follow: times 300, 200, 100
                    // become 100, 200, 300.
                    Arrays.sort(pairs, Collections.reverseOrder());
                }
                for (int i = 0; i < pairs.length; i++) {
                    ScanEntry pair = pairs[i];
                    // Only paths containing ".txt" become scan rows.
                    if (pair.file.getAbsolutePath().contains(".txt")) {
                        scanItems.add(pair);
                    }
                }



            // A parent screen that opened this folder with request 22 reloads when it receives
            // RESULT_OK.
            setResult(RESULT_OK);
            adapter.clear();
            highlightIndex = -1;
            for (int i2 = 0; i2 < scanItems.size(); i2++) {


                boolean showThis = true;

                ScanItem item = new ScanItem(scanItems
                        .get(i2).file);


                if (item.content.startsWith("inprogress[")) {


                    // The guard keeps a reload during recognition from starting the same scan a
                    // second time.
                    if (!inProgressPaths.contains(scanItems.get(i2).file.getPath())) {
                        inProgressPaths.add(scanItems.get(i2).file.getPath());
                        final boolean processInProgressScan = processInProgressScan(
                                scanItems.get(i2).file, item.content);
                        showThis = processInProgressScan;

                        // A scan that could not start is deleted and left out of the list.
                        if (!processInProgressScan) {
                            if (scanItems.get(i2).file.exists()) {
                                scanItems.get(i2).file.delete();
                            }
                        }
                        // Remembered so the delayed task can scroll to the scan now being
                        // recognized.
                        highlightIndex = i2;
                    }


                }
                // Ids start at 100: row 0 gets 100 and row 5 gets 105.
                item.setId(i2 + 100);


                if (showThis) {


                    adapter.add(item);

                }
            }
            // The 1 s delay gives onCreateOptionsMenu time to set searchView; a restored query is
            // submitted again and the scan being recognized is scrolled into view.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (searchQuery != null) {
                        searchView.setQuery(searchQuery, true);


                        searchView.setIconified(false);
                    }
                    if (highlightIndex != -1) {
                        ((RecyclerView) findViewById(R.id.rv)).scrollToPosition(highlightIndex);
                    }

                }
            }, 1000);


        } else {
            adapter.clear();
            if (topLevel) {
                findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            }
        }


        // Filtering with "" first resets the filter, so the query is applied to the freshly added
        // items.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (searchQuery != null) {

                    adapter.filter("");
                    adapter.filter(searchQuery);
                }
            }
        }, 1000);

    }

    /**
     * Renames the folder this screen lists, keeping its parent folder. For example, groupPath
     * ".../History/Receipts" with the name "Bills" gives ".../History/Bills"; groupPath and the
     * title then take the new name before the reload.
     */
    public void showRenameDialog() {

        final TextView headerTitleTV = (TextView) findViewById(R.id.actitle);


        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setGravity(Gravity.TOP);
        input.setLines(1);
        // The field starts with the current folder name, fully selected so typing replaces it.
        input.setText(headerTitleTV.getText());
        input.setSelectAllOnFocus(true);

        LinearLayout container = new LinearLayout(this);
        container.addView(input);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(60, 40, 60, 10);
        input.setLayoutParams(lp);
        new AlertDialog.Builder(this)
                .setTitle("Rename Group")
                .setView(container)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String value = input.getText().toString().trim();
                        if (!value.equals("")) {

                            File currentName = new File(groupPath);

                            // only the last path segment is replaced by the new name
                            File newName = new File(groupPath.substring(0, groupPath.lastIndexOf("/") + 1) + value);


                            // The renameTo result is only logged.
                            boolean success = currentName.renameTo(newName);
                            Log.e("", "rename" + success);

                            groupPath = newName.getAbsolutePath();
                            headerTitleTV.setText(value);
                            refreshList();
                        } else {
                            Toast.makeText(AllScans.this, "empty string not allowed", Toast.LENGTH_LONG).show();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


                    }
                })

                .show();
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


    }

    /**
     * Subfolder screens call this with false: the drawer is locked closed and the toggle shows the
     * home-as-up arrow set in onCreate in place of the drawer icon.
     */
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
        drawerToggle.setDrawerIndicatorEnabled(enabled);

    }

    /**
     * Called on every onResume. Each drawer item starts an activity or a chooser, and every item,
     * known or not, closes the drawer and is reported as handled.
     */
    public void setupNavigationMenu() {

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nav_settings:
                                Intent i = new Intent(AllScans.this,
                                        SettingsActivity.class);
                                startActivity(i);

                                break;
                            case R.id.nav_share:
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_SUBJECT,
                                        "Android Application OCR -Text Scanner has been recommended for you");
                                share.putExtra(
                                        Intent.EXTRA_TEXT,
                                        "I use the OCR -Text Scanner app and I think that you might like it. Try it on your Android phone: \n"
                                                + "http://market.android.com/details?id=com.dradaza.ocr.english.image.to.text.pro");
                                startActivity(Intent.createChooser(share, "Share via"));

                                break;

                            case R.id.nav_feedback:

                                Intent feedback = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@scanner.example", null));
                                feedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback For Android App - OCR Text Scanner pro");

                                startActivity(Intent.createChooser(feedback, "Send Feedback..."));

                                break;
                            case R.id.nav_rate:
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dradaza.ocr.english.image.to.text.pro"));
                                startActivity(intent);

                                break;
                            case R.id.nav_help:
                                Intent helpIntent = new Intent(AllScans.this,
                                        Help.class);
                                startActivity(helpIntent);

                                break;


                            default:


                                break;

                        }
                        drawer.closeDrawer(Gravity.START);
                        return true;
                    }
                });

    }


    /**
     * Replaces the file's whole content, creating the file if it is absent, in the platform
     * default charset; a write error is only logged. Callers check exists() first wherever a
     * cancelled scan must stay deleted.
     */
    public void writeTextFile(String content, File saveTo) {
        try {
            FileOutputStream fOut = new FileOutputStream(saveTo);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(content);

            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Request 22 covers a folder or SingleScan opened from this screen. On RESULT_OK the list
     * reloads by calling onResume directly, and refreshPending is cleared afterwards so that the
     * system's own onResume, which follows, does not reload again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                refreshPending = true;
                onResume();
            }
            refreshPending = false;
        } else {
            // For any other request code on RESULT_OK, the list reloads. After 20 ms, the first
            // row's itemView is clicked when it exists.
            if (resultCode == RESULT_OK) {
                refreshPending = true;
                onResume();

                final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (recyclerView != null) {
                            if (recyclerView.findViewHolderForAdapterPosition(0) != null) {

                                if (recyclerView.findViewHolderForAdapterPosition(0).itemView != null) {
                                    recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
                                }
                            }
                        }
                    }
                }, 20);


            }
            refreshPending = false;
        }

        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // The double press is needed only at top level and only while the "prefconfirm" preference
        // is on, which it is by default; subfolder screens go back at once.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefconfirm", true) && topLevel) {
            exitOnDoubleBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Handles the action-mode menu for selected scans: move, copy, share and delete. Each branch
     * walks every adapter item, acts on the selected ones, and then finishes the mode.
     */
    class SelectionActionCallback implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false leaves the menu as it was created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.folder_move) {
                // Each selected scan adds its .txt path and then its .jpg path; the move loops
                // depend on this order, since each .jpg takes the name just chosen for the .txt
                // before it.
                ArrayList<String> pathTocut = new ArrayList<String>();
                boolean flagFolders = false;

                for (int j = 0; j < adapter.getAdapterItemCount(); j++) {
                    final ScanItem fileItem = (ScanItem) adapter.getItem(j);
                    if (fileItem.isSelected()) {
                        try {
                            pathTocut.add(fileItem.textFile.getAbsolutePath());
                            pathTocut.add(fileItem.textFile.getAbsolutePath().replace(".txt",
                                    ".jpg"));


                            flagFolders = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The paths are gathered before the mode finishes and copied into a final list
                // that the dialog callbacks can capture.
                mode.finish();

                if (flagFolders) {

                    final ArrayList<String> pathTocutFinal = new ArrayList<String>(
                            pathTocut);
                    final ArrayList<String> folderscontainers = new ArrayList<String>();
                    // Folders lead scanItems, so the first non-folder ends the list of targets;
                    // the dialog shows their last path segments with "New Folder" at the end.
                    for (int j = 0; j < scanItems.size(); j++) {
                        if (scanItems.get(j).file.isDirectory()) {
                            String Folderpath = scanItems.get(j).file.getAbsolutePath();
                            folderscontainers.add(Folderpath.substring(Folderpath.lastIndexOf("/") + 1));
                        } else {
                            break;
                        }

                    }
                    folderscontainers.add("New Folder");

                    AlertDialog.Builder builder = new AlertDialog.Builder(AllScans.this);


                    builder.setTitle("Choose folder to move");
                    final String[] folderArray = new String[folderscontainers.size()];
                    folderscontainers.toArray(folderArray);
                    builder.setItems(folderArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            String choosenFolderName = folderArray[which];
                            // "New Folder" first asks for a name, creates that folder under
                            // groupPath and moves the scans into it.
                            if (choosenFolderName.equals("New Folder")) {
                                final EditText input = new EditText(AllScans.this);
                                input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                input.setGravity(Gravity.TOP);
                                input.setLines(1);


                                LinearLayout container = new LinearLayout(AllScans.this);
                                container.addView(input);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                lp.setMargins(60, 40, 60, 10);
                                input.setLayoutParams(lp);
                                new AlertDialog.Builder(AllScans.this)
                                        .setTitle("Create new group")
                                        .setView(container)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                String value = input.getText().toString().trim();
                                                if (!value.equals("")) {

                                                    File dir = new File(groupPath + "/" + value + "/");
                                                    dir.mkdirs();


                                                    // A .txt takes the first free name and its .jpg
                                                    // the same name. With SCAN_00.txt and SCAN_01.txt
                                                    // present, the next .txt becomes SCAN_02.txt. %02d
                                                    // pads to at least two digits, so count 100 gives
                                                    // SCAN_100.
                                                    File txtDest = null;
                                                    for (int k = 0; k < pathTocutFinal.size(); k++) {
                                                        File from = new File(pathTocutFinal.get(k));
                                                        File to = new File(groupPath + "/" + value);
                                                        String ext = "";
                                                        if (from.getName().contains(".jpg")) {
                                                            ext = ".jpg";
                                                        } else {
                                                            ext = ".txt";
                                                        }
                                                        // txtDest is null until the first .txt is placed; a
                                                        // .jpg never comes first because the paths alternate
                                                        // .txt, .jpg.
                                                        File finalDest = ext.equals(".jpg") ? new File(to, txtDest.getName().replace(".txt", ".jpg")) : new File(to + "/" + "SCAN_00" + ext);
                                                        int count = 1;
                                                        while (finalDest.exists()) {
                                                            String formate = String.format("%02d", count);
                                                            finalDest = new File(to + "/" + "SCAN_" + formate + ext);
                                                            count++;
                                                        }


                                                        // The renameTo result is not checked; txtDest takes
                                                        // the chosen name, which the next .jpg reuses.
                                                        from.renameTo(finalDest);
                                                        txtDest = finalDest;

                                                    }

                                                    // The moved files have left this folder, so the list
                                                    // reloads.
                                                    refreshPending = true;
                                                    onResume();
                                                } else {
                                                    Toast.makeText(AllScans.this, "empty string not allowed", Toast.LENGTH_LONG).show();

                                                }
                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


                                            }
                                        })

                                        .show();
                                input.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


                            } else {

                                // Same naming as for a new folder: in the chosen folder, the .txt
                                // takes the first free SCAN_NN and its .jpg the same base name.
                                File txtDest = null;
                                for (int k = 0; k < pathTocutFinal.size(); k++) {
                                    File from = new File(pathTocutFinal.get(k));
                                    File to = new File(groupPath + "/" + choosenFolderName);
                                    String ext = "";
                                    if (from.getName().contains(".jpg")) {
                                        ext = ".jpg";
                                    } else {
                                        ext = ".txt";
                                    }
                                    File finalDest = ext.equals(".jpg") ? new File(to, txtDest.getName().replace(".txt", ".jpg")) : new File(to + "/" + "SCAN_00" + ext);
                                    int count = 1;
                                    while (finalDest.exists()) {
                                        String formate = String.format("%02d", count);
                                        finalDest = new File(to + "/" + "SCAN_" + formate + ext);
                                        count++;
                                    }


                                    from.renameTo(finalDest);
                                    txtDest = finalDest;

                                }

                                refreshPending = true;
                                onResume();
                            }


                        }
                    });
                    builder.create().show();

                }


            }
            if (item.getItemId() == R.id.copy) {


                // Each selected scan adds "Scan @ " with its .txt time in the pattern "dd MMM yyyy
                // hh:mm a" and the US locale, then a dashed line, its text and a blank line; a
                // scan that throws is skipped.
                String readyTotext = "";

                for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
                    final ScanItem fileItem = (ScanItem) adapter.getItem(i);
                    if (fileItem.isSelected()) {
                        try {
                            Date d = new Date(fileItem.textFile.lastModified());
                            readyTotext += "Scan @ " + new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(d);
                            readyTotext += "\n---------------------------------------------\n";
                            readyTotext += fileItem.readFile(fileItem.textFile) + "\n\n";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Nothing is copied or announced when the whole collected text is blank.
                if (!readyTotext.trim().equals("")) {

                    copyToClipboard(readyTotext);
                    Toast.makeText(getApplicationContext(),
                            "copied recognized text in clipboard", Toast.LENGTH_LONG)
                            .show();
                }


                mode.finish();
            }
            if (item.getItemId() == R.id.share) {


                String readyTotext = "";

                for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
                    final ScanItem fileItem = (ScanItem) adapter.getItem(i);
                    if (fileItem.isSelected()) {
                        try {
                            Date d = new Date(fileItem.textFile.lastModified());
                            readyTotext += "Scan @ " + new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(d);
                            readyTotext += "\n---------------------------------------------\n";
                            readyTotext += fileItem.readFile(fileItem.textFile) + "\n\n";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The same collected text is shared through a chooser only when it is not blank.
                if (!readyTotext.trim().equals("")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");

                    share.putExtra(Intent.EXTRA_SUBJECT, "Text Scanner");
                    share.putExtra(Intent.EXTRA_TEXT, readyTotext);
                    startActivity(Intent.createChooser(share, "Share via"));
                }


                mode.finish();
            }
            if (item.getItemId() == R.id.delete) {

                int deletedCount = 0;
                for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
                    final ScanItem fileItem = (ScanItem) adapter.getItem(i);
                    if (fileItem.isSelected()) {
                        try {
                            // The .jpg is deleted first, then the .txt; deletedCount counts each
                            // selected scan handled without an exception, whatever delete()
                            // returned.
                            String pathToDeleteJPG = fileItem.textFile
                                    .getAbsolutePath().replace(".txt", ".jpg");


                            File jpgFileToDelete = new File(pathToDeleteJPG);
                            if (jpgFileToDelete.exists()) {
                                jpgFileToDelete.delete();
                            }

                            fileItem.textFile.delete();
                            deletedCount++;


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The list reloads only when at least one scan was handled.
                if (deletedCount != 0) {
                    refreshPending = true;
                    onResume();
                }

                mode.finish();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order matters: the layout comes before any findViewById, inProgressPaths and the
        // language maps before the first refreshList in onResume, and the image loader before any
        // image load.
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setContentView(R.layout.activity_all_scans);
        // scannerDir is the app's storage root, MainActivity.DATA_PATH, and the root level lists
        // its History folder. A "grouppath" extra opens that folder instead.
        scannerDir = MainActivity.DATA_PATH;
        groupPath = new File(scannerDir + "History").getAbsolutePath();


        Bundle extras = getIntent().getExtras();
        // A "grouppath" extra opens a nested folder listed oldest first, with an optional
        // inherited search, and uses its last path segment as the title: ".../History/Bills" shows
        // "Bills".
        if (extras != null && extras.containsKey("grouppath")) {
            topLevel = false;
            sortOrder = 0;
            groupPath = extras.getString("grouppath");
            if (extras.getString("searchtxt") != null) {
                searchQuery = extras.getString("searchtxt");
            }
            folderInFolder = extras.getBoolean("folderinfolder");
            TextView headerTitleTV = (TextView) findViewById(R.id.actitle);
            headerTitleTV.setText(groupPath.substring(groupPath.lastIndexOf("/") + 1));

        }

        // Created here, before onResume's first refreshList uses it.
        inProgressPaths = new ArrayList<String>();


        isoCodes = getResources().getStringArray(R.array.iso6393);
        languageNames = getResources().getStringArray(R.array.languagenames);

        isoToLanguage = new HashMap<String, String>();
        languageToIso = new HashMap<String, String>();
        // Index i pairs code i with name i, so languageNames needs at least as many entries as
        // isoCodes.
        for (int i = 0; i < isoCodes.length; i++) {
            isoToLanguage.put(isoCodes[i], languageNames[i]);
            languageToIso.put(languageNames[i], isoCodes[i]);
        }


        // Any intent with extras skips RateUs.app_launched, which covers every folder level
        // opened from this screen.
        if (getIntent().getExtras() == null) {
            RateUs.app_launched(this);

        }

        appContext = getApplicationContext();


        // Runs once per screen before any image load.
        initImageLoader(appContext);


        // Images are not cached on disk; they are subsampled by powers of two, decoded as
        // ARGB_8888 and rotated by their EXIF data.
        DisplayImageOptions.Builder displayOptsBuilder = new DisplayImageOptions.Builder();
        displayOptsBuilder.resetViewBeforeLoading(true);
        displayOptsBuilder.cacheOnDisk(false);

        displayOptsBuilder
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        displayOptsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        displayOptsBuilder.considerExifParams(true);
        displayOptions = displayOptsBuilder.build();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        setupDrawer();

        // Both buttons open OCRProcess for the current folder and set refreshPending, so the
        // return to this screen reloads the list.
        findViewById(R.id.fabBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        refreshPending = true;
                        final Intent r = new Intent(AllScans.this,
                                OCRProcess.class);

                        r.putExtra("pickby", "camera");
                        r.putExtra("grouppath", groupPath);
                        startActivity(r);
                    }
                });
        findViewById(R.id.fabImport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        refreshPending = true;
                        final Intent r = new Intent(AllScans.this,
                                OCRProcess.class);

                        r.putExtra("pickby", "galary");
                        r.putExtra("grouppath", groupPath);
                        startActivity(r);


                    }
                });

        setTitle("");

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
        scanItems = new ArrayList<ScanEntry>();

        adapter = new FastItemAdapter<>();
        // The search filter keeps a scan (returns true) when the query is in its content. Failing
        // that, it keeps it when the query is in the details, and also sets matchedByDetails. It
        // returns false, dropping the scan, when the query is in neither. Case is ignored by
        // lowering both sides.
        adapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<ScanItem>() {
            @Override
            public boolean filter(ScanItem item, CharSequence constraint) {
                if (item.content.toLowerCase().contains(constraint.toString().toLowerCase())) {

                    return true;
                } else {
                    if (item.details.toLowerCase().contains(constraint.toString().toLowerCase())) {

                        matchedByDetails = true;
                        return true;
                    } else {
                        return false;
                    }

                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setAdapter(adapter);

        adapter.withOnClickListener(new OnClickListener<ScanItem>() {

            @Override
            public boolean onClick(View v, IAdapter<ScanItem> holder,
                             final ScanItem data, int position) {
                Intent resultIntent = new Intent(AllScans.this, AllScans.class);
                resultIntent.putExtra("grouppath", data.folder.getAbsolutePath());
                if (searchQuery != null && matchedByDetails) {
                    resultIntent.putExtra("searchtxt", searchQuery);
                }
                if (!topLevel) {
                    resultIntent.putExtra("folderinfolder", true);
                }
                startActivityForResult(resultIntent, 22);
                selectedIndex = position;
                return true;
            }
        });


        // FastAdapter 3's ActionModeHelper requires a selectable adapter, so this comes first.
        adapter.withSelectable(true);
        actionModeHelper = new ActionModeHelper(adapter, R.menu.action_menu_action, new SelectionActionCallback());
        adapter.withMultiSelect(true);
        // Runs before the adapter's own click handling and always returns true.
        adapter.withOnPreClickListener(new OnClickListener<ScanItem>() {

            @Override
            public boolean onClick(View v, IAdapter<ScanItem> holder, final ScanItem data, int position) {
                // While getSelections() holds entries, a tap on a scan tile only changes the
                // selection through these three branches. Folder tiles (data.folder set) skip them
                // and open.
                if (adapter.getSelections().size() == 1
                        && data.isSelected() && (data.folder == null)) {


                    actionModeHelper.getActionMode().finish();
                    adapter.notifyAdapterItemChanged(position);

                    return true;
                } else {
                    if (adapter.getSelections().size() > 1
                            && data.isSelected()
                            && (data.folder == null)) {

                        adapter.deselect(position);
                        adapter.notifyAdapterItemChanged(position);

                        return true;
                    } else {
                        if (adapter.getSelections().size() >= 1
                                && !data.isSelected()
                                && (data.folder == null)) {

                            adapter.select(position);
                            adapter.notifyAdapterItemChanged(position);

                            return true;
                        }

                    }
                }

                // With no selection active, a folder tile opens a nested AllScans with request 22
                // and passes the query only when it matched details.
                if (data.folder != null) {
                    Intent resultIntentFolder = new Intent(AllScans.this, AllScans.class);
                    resultIntentFolder.putExtra("grouppath", data.folder.getAbsolutePath());
                    if (searchQuery != null && matchedByDetails) {
                        resultIntentFolder.putExtra("searchtxt", searchQuery);
                    }
                    if (!topLevel) {
                        resultIntentFolder.putExtra("folderinfolder", true);
                    }
                    startActivityForResult(resultIntentFolder, 22);
                    selectedIndex = position;
                } else {
                    // A scan still being recognized offers only Cancel, which deletes its .jpg and
                    // .txt and reloads; the running recognition then finds the .txt gone and
                    // writes nothing.
                    if (data.content.startsWith("inprogress[")) {
                        BottomSheetBuilder popupmenu = new BottomSheetBuilder(AllScans.this);
                        popupmenu.setMode(BottomSheetBuilder.MODE_LIST);

                        popupmenu.addItem(0, "Cancel Extraction", new IconDrawable(AllScans.this, MaterialIcons.md_clear)
                                .colorRes(R.color.grey_dark).actionBarSize());


                        popupmenu.expandOnStart(true);
                        popupmenu.setItemClickListener(new BottomSheetItemClickListener() {
                            @Override
                            public void onBottomSheetItemClick(final MenuItem menuItem) {


                                Log.d("Item click", menuItem.getTitle() + "");
                                if (menuItem.getTitle().toString().equals("Cancel Extraction")) {


                                    try {


                                        String pathToDeleteJPG = data.textFile.getAbsolutePath().replace(".txt", ".jpg");


                                        File jpgFileToDelete = new File(pathToDeleteJPG);
                                        if (jpgFileToDelete.exists()) {
                                            jpgFileToDelete.delete();
                                        }

                                        data.textFile.delete();
                                        refreshList();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        popupmenu.createDialog().show();


                    } else {
                        // A failed scan offers Retry or Delete.
                        if (data.content.startsWith("tryagain[")) {
                            BottomSheetBuilder popupmenu = new BottomSheetBuilder(AllScans.this);
                            popupmenu.setMode(BottomSheetBuilder.MODE_LIST);

                            popupmenu.addItem(0, "Retry", new IconDrawable(AllScans.this, MaterialIcons.md_refresh)
                                    .colorRes(R.color.grey_dark).actionBarSize());
                            popupmenu.addDividerItem();

                            popupmenu.addItem(1, "Delete", new IconDrawable(AllScans.this, MaterialIcons.md_delete)
                                    .colorRes(R.color.grey_dark).actionBarSize());


                            popupmenu.expandOnStart(true);
                            popupmenu.setItemClickListener(new BottomSheetItemClickListener() {
                                @Override
                                public void onBottomSheetItemClick(final MenuItem menuItem) {


                                    Log.d("Item click", menuItem.getTitle() + "");
                                    if (menuItem.getTitle().toString().equals("Retry")) {

                                        // Retry turns the header back to "inprogress", keeping the
                                        // region lines, and swaps in a fresh item; refreshList
                                        // then starts recognition again, because the failure reset
                                        // already removed the path from inProgressPaths.
                                        String changedString = data.content.replace("tryagain", "inprogress");

                                        writeTextFile(changedString, data.textFile);


                                        for (int j = 0; j < adapter.getItemCount(); j++) {
                                            File f = ((ScanItem) adapter.getItem(j)).textFile;
                                            if (f != null && f.getAbsolutePath().equals(data.textFile.getPath())) {
                                                ScanItem item = new ScanItem(data.textFile);
                                                adapter.set(j, item);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                        refreshList();


                                    } else {
                                        if (menuItem.getTitle().toString().equals("Delete")) {

                                            try {


                                                String pathToDeleteJPG = data.textFile.getAbsolutePath().replace(".txt", ".jpg");


                                                File jpgFileToDelete = new File(pathToDeleteJPG);
                                                if (jpgFileToDelete.exists()) {
                                                    jpgFileToDelete.delete();
                                                }

                                                // Delete removes the .jpg and .txt as in Cancel and
                                                // reloads.
                                                data.textFile.delete();
                                                refreshList();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            });
                            popupmenu.createDialog().show();
                        } else {
                            // Any other scan opens SingleScan with the .txt paths of the current
                            // list, so it can page through them.
                            final Intent r1 = new Intent(AllScans.this, SingleScan.class);
                            r1.putExtra("txtfilepath", data.textFile.getAbsolutePath());
                            ArrayList<String> fileListTemp = new ArrayList<String>();
                            for (ScanEntry scanEntry : scanItems) {
                                if (scanEntry.file.getAbsolutePath().contains(".txt"))
                                    fileListTemp.add(scanEntry.file.getAbsolutePath());
                            }
                            // With newest first, the list is reversed and the position mirrored:
                            // with 5 paths, position 0 becomes 4.
                            if (sortOrder == 1) {
                                Collections.reverse(fileListTemp);
                                position = fileListTemp.size() - 1 - position;
                            }

                            r1.putStringArrayListExtra("files_array_list", fileListTemp);
                            // Request 22 makes this screen reload when SingleScan returns
                            // RESULT_OK.
                            startActivityForResult(r1, 22);
                            selectedIndex = position;
                        }


                    }
                }

                return true;
            }

        });

        // Only scan tiles start the action mode; a folder leaves mActionMode null and returns
        // false, so its long press is not consumed. Move-out is always hidden, and Move is hidden
        // too in a folder opened from a subfolder.
        adapter.withOnPreLongClickListener(new OnLongClickListener<ScanItem>() {
            @Override
            public boolean onLongClick(View v, IAdapter<ScanItem> holder, ScanItem data, int position) {
                ActionMode mActionMode = null;
                if (data.folder == null) {

                    mActionMode = actionModeHelper
                            .onLongClick(AllScans.this, position);


                }
                if (mActionMode != null) {
                    findViewById(R.id.action_mode_bar).setBackgroundColor(getResources()
                            .getColor(R.color.colorPrimary));

                }
                if (mActionMode != null) {
                    mActionMode.getMenu().findItem(R.id.folder_out).setVisible(false);
                }
                if (mActionMode != null && folderInFolder) {

                    mActionMode.getMenu().findItem(R.id.folder_move).setVisible(false);

                }


                return (mActionMode != null);
            }
        });


		/* SHARE INTENT  RECIEVING  */
        Intent intent = getIntent();
        String action = intent.getAction();

        // An image shared to or opened with the app goes to OCRProcess with its URI string as
        // "pickby", taken from EXTRA_STREAM or else from the intent data.
        if (action != null && (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_VIEW))) {


            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                uri = intent.getData();
            }
            if (uri != null) {
                final Intent r = new Intent(AllScans.this,
                        OCRProcess.class);
                r.putExtra("pickby", uri.toString());
                r.putExtra("grouppath", groupPath);


                startActivity(r);
                // 3 s later refreshPending is set, so the next onResume reloads and shows the new
                // scan.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshPending = true;


                    }
                }, 3000);


            }


            // A "pickby" value of "Camera" opens the camera and any other value the gallery;
            // nothing starts unless all three permissions are already held.
            String keyval = intent.getStringExtra("pickby");

            if (keyval != null && hasPermissions()) {

                if (keyval.equals("Camera")) {
                    refreshPending = true;
                    final Intent r = new Intent(AllScans.this,
                            OCRProcess.class);

                    r.putExtra("pickby", "camera");
                    r.putExtra("grouppath", groupPath);
                    startActivity(r);
                } else {
                    refreshPending = true;
                    final Intent r = new Intent(AllScans.this,
                            OCRProcess.class);

                    r.putExtra("pickby", "galary");
                    r.putExtra("grouppath", groupPath);
                    startActivity(r);
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshPending = true;


                    }
                }, 3000);


            }


        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);


        // Subfolder screens lock the drawer and keep only the back arrow.
        if (!topLevel) {
            setDrawerEnabled(false);
        }


    }

    /**
     * While search is open, the title and both buttons are hidden; closing it restores them and
     * clears searchQuery. The overflow items are matched by their titles in onOptionsItemSelected,
     * so a title must be changed in both places.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_all_scans, menu);


        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.actitle).setVisibility(View.GONE);
                findViewById(R.id.fabBtn).setVisibility(View.GONE);
                findViewById(R.id.fabImport).setVisibility(View.GONE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                findViewById(R.id.actitle).setVisibility(View.VISIBLE);
                findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.fabImport).setVisibility(View.VISIBLE);


                searchQuery = null;
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                searchQuery = newText;

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // onQueryTextSubmit clears matchedByDetails before filtering; onQueryTextChange
                // filters and stores the text without clearing it.
                matchedByDetails = false;

                adapter.filter(query);
                searchQuery = query;
                return true;
            }
        });
        // Top level offers Batch Scan, Create new folder, Sort by and Settings; a subfolder offers
        // Batch Scan, Create new folder unless it is a folder in a folder, Sort by, Rename folder
        // and Delete this folder.
        SubMenu subMenu = menu.addSubMenu("Action Item");

        subMenu.add("Batch Scan");

        if (topLevel) {

            subMenu.add("Create new folder");
            subMenu.add("Sort by");
            subMenu.add("Settings");
        } else {
            if (!folderInFolder) {
                subMenu.add("Create new folder");
            }
            subMenu.add("Sort by");
            subMenu.add("Rename folder");
            subMenu.add("Delete this folder");


        }


        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_action_navigation_more);
        // The overflow icon is always shown in the toolbar.
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * The drawer toggle handles the item first, and the home button finishes this screen; every
     * item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {

            finish();

        } else {

            if (item.getTitle().equals("Sort by")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sort by Date");
                String[] options = new String[]{"Ascending", "Descending"};
                // checkedItem = sortOrder marks the current choice; picking the other index stores
                // it and reloads, while picking the same one only dismisses.
                int checkedItem = sortOrder;
                builder.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sortOrder != which) {
                            sortOrder = which;
                            refreshList();
                        }

                    }
                });
                AlertDialog dialog = builder.create();
                // display dialog
                dialog.show();


            } else {
                if (item.getTitle().equals("Create new folder")) {
                    showCreateGroupDialog();
                } else {
                    if (item.getTitle().equals("Rename folder")) {
                        showRenameDialog();
                    } else {
                        if (item.getTitle().equals("Settings")) {
                            startActivity(new Intent(this,
                                    SettingsActivity.class));
                        } else {
                            // Batch Scan opens OCRProcess in "multipick" mode for this folder and
                            // sets refreshPending for the reload on return.
                            if (item.getTitle().equals("Batch Scan")) {
                                refreshPending = true;
                                final Intent r = new Intent(AllScans.this,
                                        OCRProcess.class);

                                r.putExtra("pickby", "multipick");
                                r.putExtra("grouppath", groupPath);
                                startActivity(r);
                            } else {
                                if (item.getTitle().equals("Delete this folder")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AllScans.this);
                                    builder.setMessage("Are you sure, want to delete this scan group?");
                                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            // Deletes the folder with its scans and subfolders,
                                            // then returns RESULT_OK so the parent, which opened
                                            // it with request 22, reloads.
                                            deleteRecursive(new File(groupPath));
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User cancelled the dialog
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }
                    }
                }
            }
        }


        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's state once the activity is set up.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // A denial shows a toast and closes the screen, or onResume would ask again at once, over
        // and over.
        if (grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            final String message =
                    "Text Scanner app cannot do anything without this permission.";
            Toast.makeText(this, message,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Permissions are asked one at a time, storage write, camera, storage read, with request codes
     * 0, 1, 2; each grant brings the flow back here to ask for the next. Only with all three
     * granted and refreshPending set does it migrate and reload, and the flag is cleared first so
     * that each request reloads once.
     */
    @Override
    protected void onResume() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {


            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {


                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                    if (refreshPending) {
                        refreshPending = false;

                        migrateOldHistory();


                        refreshList();
                    }


                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            2);
                }

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }


        setupNavigationMenu();
        super.onResume();

    }
}
