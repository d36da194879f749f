/*
 * Shows and manages the scans of one group folder, given by the "grouppath" extra; each scan is a
 * .txt file with a .jpg beside it. loadScans lists the folder oldest first, fills the adapter and
 * starts OCR for scans whose content begins with "inprogress[" and whose path is not already in
 * inProgressPaths. The OCR callbacks rewrite the text file, then clear that path and refresh the
 * list. onResume reloads only when needsReload is set and all three permissions are granted. Taps
 * open a scan or offer cancel or retry; long taps start copy, share, move-out and delete.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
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

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class SingleGroup extends AppCompatActivity {
    /**
     * Text files of the folder, oldest first, rebuilt by each loadScans; their paths are handed to
     * SingleScan in this order so the viewer can page through them.
     */
    ArrayList<ScanFile> scanFileList = null;
    /**
     * Holds one ScanItem per entry of scanFileList, in the same order, with ids from 100 upward;
     * selection, filtering and action mode all work on it.
     */
    FastItemAdapter<ScanItem> scanAdapter = null;

    private ActionModeHelper actionModeManager;
    /**
     * Adapter position of the scan opened with request code 22.
     */
    int selectedPosition = -1;
    /**
     * Application context, used for the layout manager, the image loader and reading assets in
     * copyTessData.
     */
    Context appContext = null;

    /**
     * Current search query, first taken from the "searchtxt" extra; loadScans puts it back into
     * the search view a second after each reload, and closing the search view clears it.
     */
    String searchText = null;
    /**
     * Gate for onResume, which reloads only while this is true and clears it first. It starts true
     * so the first resume loads, and is set again before anything that changes the folder.
     */
    boolean needsReload = true;
    /**
     * Language code to name and back, filled in onCreate from two resource arrays paired by index.
     */
    HashMap<String, String> isoToName = null;
    HashMap<String, String> nameToIso = null;
    String[] isoCodes = null;
    String[] languageNames = null;
    /**
     * Paths of text files whose OCR has started and not yet finished; loadScans skips these so a
     * reload cannot start a second OCR for the same scan. ReloadRunnable and ResetItemRunnable
     * remove entries 2 seconds after the work ends.
     */
    ArrayList<String> inProgressPaths = null;
    /**
     * Absolute folder of this group; after onCreate, only a successful rename changes it.
     */
    String groupPath = "";
    /**
     * Created in onCreateOptionsMenu and read by the delayed search restore in loadScans.
     */
    SearchView searchView = null;

    private void setupActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 22 is the request code used for SingleScan, whose delete may remove any scan it paged
        // to, so the list is rebuilt (through onResume when it is empty).
        if (requestCode == 22 && resultCode == RESULT_OK) {
            // With rows present the list is reloaded directly; with none, onResume is called so
            // the permission checks run before loading.
            if (scanAdapter.getItemCount() > 0) {
                loadScans();
            } else {
                needsReload = true;
                onResume();
            }
            // onActivityResult runs before onResume on return, so clearing the flag here keeps
            // onResume from loading the list a second time.
            needsReload = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Answers(), new Crashlytics());

        setContentView(R.layout.activity_single_group);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, groupPath stays empty and the title is left unset.
            groupPath = extras.getString("grouppath");
            if (extras.getString("searchtxt") != null) {
                searchText = extras.getString("searchtxt");
            }

            TextView title = (TextView) findViewById(R.id.actitle);
            // The title is the last path segment, e.g. ".../History/Receipts" gives "Receipts".
            title.setText(groupPath.substring(groupPath.lastIndexOf("/") + 1));
        }

        inProgressPaths = new ArrayList<>();
        isoCodes = getResources().getStringArray(R.array.iso6393);
        languageNames = getResources().getStringArray(R.array.languagenames);
        isoToName = new HashMap<String, String>();
        nameToIso = new HashMap<String, String>();
        // Entry i of iso6393 pairs with entry i of languagenames, so the two arrays must have the
        // same length and order.
        for (int i = 0; i < isoCodes.length; i++) {
            isoToName.put(isoCodes[i], languageNames[i]);
            nameToIso.put(languageNames[i], isoCodes[i]);
        }


        appContext = getApplicationContext();

        // The loader must be set up before runOcr calls loadImageSync, which can happen on the
        // first reload.
        initImageLoader(appContext);
        // The static options decode at a power-of-two sample size in full ARGB_8888 colour, skip
        // disk caching and apply EXIF rotation; runOcr uses them for the images it recognizes.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheOnDisk(false);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        optionsBuilder.considerExifParams(true);

        displayOptions = optionsBuilder.build();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving so the new scan made by OCRProcess shows when this screen
                // resumes.
                needsReload = true;
                Intent newActivity = new Intent(SingleGroup.this, OCRProcess.class);
                newActivity.putExtra("pickby", "camera");
                newActivity.putExtra("grouppath", groupPath);

                startActivity(newActivity);
            }
        });
        findViewById(R.id.fabImport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needsReload = true;
                Intent newActivity = new Intent(SingleGroup.this, OCRProcess.class);
                // Same as the camera button but with the "galary" pick mode.
                newActivity.putExtra("pickby", "galary");
                newActivity.putExtra("grouppath", groupPath);

                startActivity(newActivity);
            }
        });
        setTitle("");


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
        scanFileList = new ArrayList<>();
        scanAdapter = new FastItemAdapter<>();
        scanAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<ScanItem>() {
            @Override
            public boolean filter(ScanItem item, CharSequence constraint) {
                // Case-insensitive match of the query against the status text. True keeps the
                // scan, so only scans whose status contains the query stay.
                return item.content.toLowerCase().contains(constraint.toString().toLowerCase());

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setAdapter(scanAdapter);
        scanAdapter.withOnClickListener(new OnClickListener<ScanItem>() {
            @Override
            public boolean onClick(View view, IAdapter<ScanItem> adapter, ScanItem item, int position) {
                Intent newActivity = new Intent(SingleGroup.this, SingleScan.class);
                newActivity.putExtra("txtfilepath", item.textFile.getAbsolutePath());

                startActivityForResult(newActivity, 22);
                selectedPosition = position;
                return true;
            }
        });


        // FastAdapter 3's ActionModeHelper requires a selectable adapter, so this comes first.
        scanAdapter.withSelectable(true);
        actionModeManager = new ActionModeHelper(scanAdapter, R.menu.action_menu_action, new ActionModeCallback());

        scanAdapter.withMultiSelect(true);
        // A long click starts selection, and the pre-long-click listener below opens the action
        // mode for it.
        scanAdapter.withSelectOnLongClick(true);

        // Returns true on every path, marking each tap as handled here.
        scanAdapter.withOnPreClickListener(new OnClickListener<ScanItem>() {

            @Override
            public boolean onClick(View view, IAdapter<ScanItem> adapter, ScanItem item, int position) {
                // While anything is selected, a tap only changes the selection. With two rows
                // selected, tapping a selected row deselects it and tapping an unselected one adds
                // it; tapping the last selected row ends the action mode.
                if (scanAdapter.getSelections().size() == 1 && item.isSelected()) {
                    // we have to finish the action mode if we have no selections!
                    actionModeManager.getActionMode().finish();
                    scanAdapter.notifyAdapterItemChanged(position);
                    return true;
                } else if (scanAdapter.getSelections().size() > 1 && item.isSelected()) {
                    scanAdapter.deselect(position);
                    scanAdapter.notifyAdapterItemChanged(position);
                    return true;
                } else if (scanAdapter.getSelections().size() >= 1 && !item.isSelected()) {
                    scanAdapter.select(position);
                    scanAdapter.notifyAdapterItemChanged(position);

                    return true;
                }

                // With no selection the row's status decides: a pending scan offers cancelling, a
                // failed one offers retry or delete, and any other opens the viewer.
                if (item.content.startsWith("inprogress[")) {
                    final BottomSheetBuilder bottomSheetDialog = new BottomSheetBuilder(SingleGroup.this);
                    bottomSheetDialog.setMode(BottomSheetBuilder.MODE_LIST);
                    bottomSheetDialog.addItem(0, "Cancel Extraction", new IconDrawable(SingleGroup.this, MaterialIcons.md_clear).colorRes(R.color.grey_dark).actionBarSize());

                    bottomSheetDialog.expandOnStart(true);
                    bottomSheetDialog.setItemClickListener(new BottomSheetItemClickListener() {
                        @Override public void onBottomSheetItemClick(MenuItem menuItem){
                            Log.d("Item click", ""+menuItem.getTitle());
                            if(menuItem.getTitle().toString().equals("Cancel Extraction")) {
                                try{

                                    // The image shares the text file's path with .jpg in place of
                                    // .txt. The OCR callbacks write only when the file still
                                    // exists, so a cancelled scan is not written back.
                                    String jpgpath = item.textFile.getAbsolutePath().replace(".txt", ".jpg");
                                    if(new File(jpgpath).exists()){
                                        new File(jpgpath).delete();
                                    }
                                    item.textFile.delete();

                                    loadScans();
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });

                    bottomSheetDialog.createDialog().show();
                } else if (item.content.startsWith("tryagain[")) {

                    final BottomSheetBuilder bottomSheetDialog = new BottomSheetBuilder(SingleGroup.this);
                    bottomSheetDialog.setMode(BottomSheetBuilder.MODE_LIST);
                    bottomSheetDialog.addItem(0, "Retry", new IconDrawable(SingleGroup.this, MaterialIcons.md_refresh).colorRes(R.color.grey_dark).actionBarSize());
                    bottomSheetDialog.addDividerItem();
                    bottomSheetDialog.addItem(1, "Delete", new IconDrawable(SingleGroup.this, MaterialIcons.md_delete).colorRes(R.color.grey_dark).actionBarSize());

                    bottomSheetDialog.expandOnStart(true);
                    bottomSheetDialog.setItemClickListener(new BottomSheetItemClickListener() {
                        @Override
                        public void onBottomSheetItemClick(MenuItem menuItem) {
                            Log.d("Item click", "" + menuItem.getTitle());
                            String t = menuItem.getTitle().toString();
                            if (t.equals("Retry")) {

                                // Turns the marker back into a pending one, e.g. "tryagain[eng]"
                                // becomes "inprogress[eng]". The reload then sees the pending
                                // prefix and starts OCR again, as long as the path is not already
                                // in inProgressPaths.
                                String newStr = item.content.replace("tryagain", "inprogress");
                                writeText(newStr, item.textFile);
                                loadScans();
                            } else if (t.equals("Delete")) {
                                try {

                                    String jpgpath = item.textFile.getAbsolutePath().replace(".txt", ".jpg");
                                    if (new File(jpgpath).exists()) {
                                        new File(jpgpath).delete();
                                    }
                                    item.textFile.delete();

                                    loadScans();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });

                    bottomSheetDialog.createDialog().show();

                } else {
                    Intent newActivity = new Intent(SingleGroup.this, SingleScan.class);
                    newActivity.putExtra("txtfilepath", item.textFile.getAbsolutePath());
                    // All text file paths, oldest first, go with the chosen one so the viewer can
                    // move between scans; the result returns to onActivityResult under code 22.
                    ArrayList<String> fileListTemp = new ArrayList<String>();
                    for (ScanFile scanFile : scanFileList) {
                        fileListTemp.add(scanFile.file.getAbsolutePath());
                    }
                    newActivity.putStringArrayListExtra("files_array_list", fileListTemp);

                    startActivityForResult(newActivity, 22);
                    selectedPosition = position;
                }
                return true;
            }
        });
        scanAdapter.withOnPreLongClickListener(new OnLongClickListener<ScanItem>() {

            @Override
            public boolean onLongClick(View view, IAdapter<ScanItem> adapter, ScanItem item, int position) {
                // The helper selects the row and returns an action mode only when it starts one;
                // the bar is then recoloured and the move-to-folder action hidden.
                ActionMode amd = actionModeManager.onLongClick(SingleGroup.this, position);
                if (amd != null) {
                    findViewById(R.id.action_mode_bar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                }

                if (amd != null) {

                    amd.getMenu().findItem(R.id.folder_move).setVisible(false);
                }
                // The long click counts as handled only when an action mode was started.
                return amd != null;

            }
        });


        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        // Images shared or opened from other apps arrive as EXTRA_STREAM or, failing that, as the
        // intent data; the URI string is passed on as the pick mode.
        if (receivedAction != null && (receivedAction.equals(Intent.ACTION_SEND) || receivedAction.equals(Intent.ACTION_VIEW))) {
            Uri imageUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri == null) {
                imageUri = receivedIntent.getData();
            }
            if (imageUri != null) {
                Intent newActivity = new Intent(SingleGroup.this, OCRProcess.class);
                newActivity.putExtra("pickby", imageUri.toString());
                newActivity.putExtra("grouppath", groupPath);

                startActivity(newActivity);
                // Setting the flag again 3 seconds later makes the next onResume, such as the
                // return from OCRProcess, reload the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        needsReload = true;
                    }
                }, 3000);
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_single_group, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // While the search is open, the title and both add buttons are hidden; closing restores
        // them and forgets the query.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                searchText = null;
                // Returning false lets the search view collapse in its usual way.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke filters the adapter and stores the text, so loadScans can apply
                // it again after rebuilding the list.
                scanAdapter.filter(newText);
                searchText = newText;
                return true;

            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                scanAdapter.filter(query);
                searchText = query;
                return true;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Apart from home, menu items are told apart by their titles, so these strings must match
        // the item titles exactly.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (item.getTitle().equals("Rename")) {
            showRenameDialog();
        } else if (item.getTitle().equals("Copy/Share/Delete")) {
            if (scanAdapter.getItemCount() > 0) {

                // Opening selection mode from the menu selects the first row, position 0.
                ActionMode amd = actionModeManager.onLongClick(SingleGroup.this, 0);
                if (amd != null) {
                    findViewById(R.id.action_mode_bar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    amd.getMenu().findItem(R.id.folder_move).setVisible(false);
                }

            } else {
                Toast.makeText(SingleGroup.this, "Please add some scans", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getTitle().equals("Delete Group")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure, want to delete this scan group?");
            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The whole folder and everything in it is removed, then the screen closes
                    // because its group no longer exists.
                    deleteRecursively(new File(groupPath));
                    finish();
                }
            });
            builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancels the dialog
                }
            });

            builder.show();
        }


        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 0, 1 and 2 are the write-storage, camera and read-storage requests from onResume.
        // A denial closes the screen, or onResume would ask again at once, over and over.
        switch (requestCode) {
            // A cancelled request leaves the screen open, so the next onResume asks again.
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Text Scanner app cannot do anything without this permission.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
            case 1:
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Text Scanner app cannot do anything without this permission.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }


    @Override
    protected void onResume() {

        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are checked in a fixed order: write storage, camera, then read storage. Only
        // the first missing one is requested, and returning from each dialog resumes the screen
        // and moves on to the next. The list loads only when all three are granted.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permission1 == PackageManager.PERMISSION_GRANTED) {

                int permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permission2 == PackageManager.PERMISSION_GRANTED) {

                    if (needsReload) {
                        needsReload = false;
                        // The English tessdata file is put in place before any OCR that loadScans
                        // may start.
                        copyTessData(true);
                        loadScans();
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            2
                    );
                }

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1
                );
            }

        } else {

            // We do not have this permission. Let's ask the user
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0
            );
        }


        super.onResume();
    }

    /**
     * Rebuilds the list from the folder: sorts every entry by modification time, keeps the text
     * files, recreates the adapter rows and starts OCR for newly found pending scans. Called from
     * onResume, after deletes, renames and retries, and by ReloadRunnable when an OCR task ends.
     */
    public void loadScans() {

        File mFolder = new File(groupPath);
        File[] files = mFolder.listFiles();
        // listFiles gives null when the folder is missing or is not a directory; that case and an
        // empty folder both show the empty-state view.
        if (files != null && files.length > 0) {
            findViewById(R.id.no_items).setVisibility(View.GONE);

            ScanFile[] pairs = new ScanFile[files.length];
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file != null) {
                    pairs[i] = new ScanFile(file);
                } else {
                    Crashlytics.log( "onresume file null");
                }
            }

            Crashlytics.log( "pairss count:" + pairs.length);
            // ScanFile orders by last-modified time, oldest first, so new scans land at the
            // bottom.
            Arrays.sort(pairs);

            scanFileList = new ArrayList<>();
            for (ScanFile s : pairs) {
                // Only paths containing ".txt" are kept; the images beside them are left out.
                if (s.file.getAbsolutePath().contains(".txt")) {
                    scanFileList.add(s);
                }
            }

            boolean parseOcr = false;
            scanAdapter.clear();
            for (int i = 0; i < scanFileList.size(); i++) {

                ScanItem si = new ScanItem(scanFileList.get(i).file);

                // A pending scan gets OCR only once: its path enters inProgressPaths before
                // runOcr, so later reloads skip it while it runs. runOcr reads the language code
                // from the content.
                if (si.content.startsWith("inprogress[") && !inProgressPaths.contains(scanFileList.get(i).file.getPath())) {
                    parseOcr = true;
                    inProgressPaths.add(scanFileList.get(i).file.getPath());
                    runOcr(scanFileList.get(i).file, si.content);
                }
                // Ids start at 100 and follow the loaded order, e.g. the third file gets
                // 102.
                si.setId(100 + i);
                scanAdapter.add(si);
            }

            // When OCR was started, the list scrolls to its last row, which is the newest scan.
            if (parseOcr) {
                RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            }
        } else {
            scanAdapter.clear();
            findViewById(R.id.no_items).setVisibility(View.VISIBLE);
        }

        // A second later the stored query is put back and submitted, which refilters the freshly
        // built list and opens the search view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchText != null) {
                    searchView.setQuery(searchText, true);
                    searchView.setIconified(false);
                }
            }
        }, 1000);
    }

    /**
     * Asks for a new group name and renames the folder under OCRProcess.appDir + "History/" from
     * the current title to it. groupPath, the title and the list are updated only after a
     * successful rename; a blank name is refused with a toast.
     */
    public void showRenameDialog() {
        final TextView titleView = (TextView) findViewById(R.id.actitle);
        final EditText input = new EditText(this);
        //set input attributes
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setGravity(Gravity.TOP);
        input.setLines(1);
        input.setText(titleView.getText());
        input.setSelectAllOnFocus(true);

        //set margin and keep width and height attribute
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.addView(input);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are in pixels: 60 left and right, 40 top, 10 bottom.
        layoutParams.setMargins(60, 40, 60, 10);
        input.setLayoutParams(layoutParams);

        new AlertDialog.Builder(this)
                .setTitle("Rename Group")
                .setView(linearLayout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newVal = input.getText().toString().trim();
                        //try to rename current group
                        if (!newVal.equals("")) {
                            // The old folder is found from the title text, which onCreate set to
                            // the folder's name.
                            File fg = new File(OCRProcess.appDir + "History/" + titleView.getText() + "/"); // your current old folder
                            File fr = new File(OCRProcess.appDir + "History/" + newVal + "/"); // new name of your folder
                            boolean rn = fg.renameTo(fr); // checking if folder found and renamed or not
                            Log.e("", "rename" + rn);
                            //update group path, only when the folder was renamed
                            if (rn) {
                                groupPath = fr.getAbsolutePath();
                                titleView.setText(newVal);
                                loadScans();
                            }
                        } else {
                            Toast.makeText(SingleGroup.this, "empty string not allowed", Toast.LENGTH_LONG).show();
                        }
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }).show();


        // The keyboard is forced open for the field, and both buttons hide it again.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


    }

    /**
     * Configures the shared ImageLoader instance that runOcr later loads images through.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 gives the loader threads priority 3, below normal.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB

        // The newest requests are served first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with
        // configuration.
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Built in onCreate; being static, it is shared by every instance and read by runOcr.
     */
    public static DisplayImageOptions displayOptions;

    /**
     * Creates the app directories and copies the English tessdata file
     * (located on assets/tessdata) there if it is missing.
     */
    public boolean copyTessData(boolean istart) {
        try {
            String[] paths;
            // The app folder and its tessdata subfolder are created in this order, and the first
            // failure ends the method with false.
            paths = new String[]{OCRProcess.appDir, OCRProcess.appDir + "tessdata/"};


            for (String path : paths) {
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.v("", "ERROR: Creation of directory " + path + " on sdcard failed");
                        return false;
                    } else {
                        Log.v("", "Created directory " + path + " on sdcard");
                    }
                }

            }


            // The model is copied only when it is missing, in 1 KiB chunks. A failed copy is
            // logged and the method still returns true; false comes only from a directory that
            // cannot be made or from another exception.
            if (!(new File(OCRProcess.appDir + "tessdata/eng.traineddata")).exists()) {
                try {

                    AssetManager assetManager = appContext.getAssets();

                    InputStream in = assetManager.open("tessdata/eng.traineddata");
                    OutputStream out = new FileOutputStream(OCRProcess.appDir + "tessdata/eng.traineddata");

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();

                    Log.v("", "Copied " + "eng" + " traineddata");
                    return true;
                } catch (IOException e) {
                    Log.e("", "Was unable to copy english traineddata " + e.toString());
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Deletes a file, or a directory with all of its contents.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }

        }
        // Children go first because File.delete does not remove a non-empty directory.
        file.delete();
    }

    /**
     * Puts the text on the clipboard, through the old text clipboard before Honeycomb and as a
     * plain-text clip after; returns false if any step throws and true otherwise.
     */
    public boolean copyToClipboard(String text) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager textManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                textManager.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("hh", text);
                clipboard.setPrimaryClip(clip);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Handles the action-mode buttons. Each action walks all adapter rows, acts on the selected
     * ones in list order and ends the mode.
     */
    class ActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onActionItemClicked(ActionMode am, android.view.MenuItem item) {
            if (item.getItemId() == R.id.folder_out) {
                // Each selected scan adds two paths, its text file then its image, so every image
                // directly follows the text file it belongs to.
                ArrayList<String> movedFiles = new ArrayList<>();
                boolean val = false;
                for (int i = 0; i < scanAdapter.getAdapterItemCount(); i++) {
                    ScanItem item1 = scanAdapter.getItem(i);
                    if (item1.isSelected()) {

                        try {
                            movedFiles.add(item1.textFile.getAbsolutePath());
                            movedFiles.add(item1.textFile.getAbsolutePath().replace(".txt", ".jpg"));
                            val = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                am.finish();
                if (val) {
                    ArrayList<String> copy = new ArrayList<>(movedFiles);
                    File txtDest = null;
                    for (int i = 0; i < copy.size(); i++) {
                        // Moved files go into appDir + "History" itself; a .txt takes the first
                        // free name and its .jpg the same name. With SCAN_00.txt and SCAN_01.txt
                        // present, the next .txt becomes SCAN_02.txt.
                        File netpath = new File(OCRProcess.appDir+"History");
                        File f1 = new File(copy.get(i));
                        String append = ".txt";
                        if(f1.getName().contains(".jpg")){
                            append = ".jpg";
                        }

                        // An image reuses the name just given to its text file, e.g. SCAN_02.txt
                        // brings SCAN_02.jpg. This relies on the text path coming right before it,
                        // and the loop below still bumps the name if that image name is taken.
                        File f2 = append.equals(".jpg") ? new File(netpath, txtDest.getName().replace(".txt", ".jpg")) : new File(netpath+"/SCAN_00"+append);

                        int c=1;
                        while(f2.exists()){
                            f2 =  new File(netpath+"/SCAN_"+String.format("%02d", c)+append);
                            c++;
                        }

                        f1.renameTo(f2);
                        txtDest = f2;
                    }
                    // The folder changed, so the list is reloaded through onResume.
                    needsReload = true;
                    onResume();
                    Toast.makeText(getApplicationContext(), "Scans moved to outer folder.", Toast.LENGTH_LONG).show();

                }
            }

            if (item.getItemId() == R.id.copy) {
                String scansText = "";
                for (int i = 0; i < scanAdapter.getAdapterItemCount(); i++) {
                    ScanItem item1 = scanAdapter.getItem(i);
                    if (item1.isSelected()) {

                        try {
                            // Each selected scan adds a "Scan @ " header with its file's time in
                            // dd MMM yyyy hh:mm a form, a dashed rule, then the file's text and a
                            // blank line.
                            Date date = new Date(item1.textFile.lastModified());
                            String time = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
                            scansText += "Scan @ " + time;
                            scansText += "\n---------------------------------------------\n";
                            scansText += item1.readFile(item1.textFile) + "\n\n";

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Nothing is copied when every selected file was blank or could not be read.
                if (!scansText.trim().equals("")) {
                    copyToClipboard(scansText);

                    Toast.makeText(getApplicationContext(), "copied recognized text in clipboard", Toast.LENGTH_LONG).show();

                }

                am.finish();
            }

            if (item.getItemId() == R.id.share) {
                String scansText = "";
                for (int i = 0; i < scanAdapter.getAdapterItemCount(); i++) {
                    ScanItem item1 = scanAdapter.getItem(i);
                    if (item1.isSelected()) {

                        try {
                            Date date = new Date(item1.textFile.lastModified());
                            String time = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
                            scansText += "Scan @ " + time;
                            scansText += "\n---------------------------------------------\n";
                            scansText += item1.readFile(item1.textFile) + "\n\n";

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (!scansText.trim().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The same text as the copy action goes to an app the user picks, with "Text
                    // Scanner" as subject; blank text sends nothing.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Text Scanner");
                    intent.putExtra(Intent.EXTRA_TEXT, scansText);
                    startActivity(Intent.createChooser(intent, "Share via"));
                }

                am.finish();

            }

            if (item.getItemId() == R.id.delete) {
                boolean val = false;
                for (int i = 0; i < scanAdapter.getAdapterItemCount(); i++) {
                    ScanItem item1 = scanAdapter.getItem(i);
                    if (item1.isSelected()) {

                        try {

                            // Each selected scan loses its image, when present, and its text file;
                            // the list is reloaded only if at least one scan was handled.
                            String jpgpath = item1.textFile.getAbsolutePath().replace(".txt", ".jpg");
                            if(new File(jpgpath).exists()){
                                new File(jpgpath).delete();
                            }
                            item1.textFile.delete();
                            val = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (val) {
                    needsReload = true;
                    onResume();
                }

                am.finish();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode am, Menu menu) {
            // Returning false tells the mode its menu did not change.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode am, Menu menu) {
            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode am) {
        }
    }


    /**
     * Pairs a file with its modification time so loadScans can sort the folder.
     */
    class ScanFile implements Comparable {
        public File file;
        public long lastModified;

        public ScanFile(File f) {
            this.file = f;
            // Read once here, so sorting compares fixed values even if files change meanwhile.
            this.lastModified = f.lastModified();

        }

        // oldest first
        @Override
        public int compareTo(Object obj) {
            ScanFile t1 = (ScanFile) obj;
            // E.g. times 1000 and 2000 give -1, putting the older file first; equal times give 0.
            return (this.lastModified > t1.lastModified) ? 1 : ((this.lastModified < t1.lastModified) ? -1 : 0);
        }
    }

    /**
     * Starts recognition for one pending scan. The language comes from the status:
     * "inprogress[eng]" plus a newline loses the prefix, every ']' and every newline, leaving
     * "eng". The image beside the text file is decoded synchronously with displayOptions. It then
     * goes either to the on-device recognizer or to a new OcrTask on the shared thread pool, so
     * several scans can run at once.
     */
    private void runOcr(File file, String status) {

        status = status.replace("inprogress[", "").replace("]", "");
        if (status.contains("\n")) {
            status = status.replace("\n", "");
        }
        String imgPath = file.getAbsolutePath().replace(".txt", ".jpg");

        Uri uri = Uri.fromFile(new File(imgPath));
        // Uri.fromFile encodes the path, and it is decoded back before the loader reads it.
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(Uri.decode(uri.toString()), displayOptions);
        String language = status;
        // The one-element list holds null, so this is true only for a null language.
        boolean useTextRecognizer = new ArrayList<String>(Arrays.asList((String) null)).contains(language);
        if (useTextRecognizer
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(scaleBitmap(bmp));

            final FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
            Task<FirebaseVisionText> result = detector.processImage(image);
            // Results come back through OcrResultListener, which writes the text and refreshes the
            // row; a failure only closes the recognizer and leaves the file marked pending.
            result.addOnSuccessListener(new OcrResultListener(SingleGroup.this, file, detector));
            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        detector.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });

        } else {
            // OcrTask handles every other case, writing the text or the retry marker itself and
            // reloading afterwards.
            new OcrTask(this, file, language, bmp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Keeps the aspect ratio and may enlarge. For example, 4000x3000 becomes 960x720, 3000x4000
     * becomes 960x1280, and a 1000x1000 square, not being landscape, becomes 1280x1280. A null
     * bitmap gives null.
     */
    private Bitmap scaleBitmap(Bitmap bmp) {
        Bitmap bitmap2 = null;
        if (bmp != null) {
            // scale landscape images to a width of 960, others to a height of 1280
            int SMALL_SIDE = 960;
            int BIG_SIDE = 1280;
            if (bmp.getWidth() > bmp.getHeight()) {
                bitmap2 = Bitmap.createScaledBitmap(bmp, SMALL_SIDE, (int) ((double) SMALL_SIDE / bmp.getWidth() * bmp.getHeight()), true);
            } else {
                bitmap2 = Bitmap.createScaledBitmap(bmp, (int) ((double) BIG_SIDE / bmp.getHeight() * bmp.getWidth()), BIG_SIDE, true);
            }
        }
        return bitmap2;
    }
    /**
     * Replaces the whole file with the text, since the stream is opened without append, using the
     * platform's default charset; a write error is only logged. OCR listeners, tasks and the retry
     * action all store status or results through it.
     */
    public void writeText(String text, File path) {
        try {
            FileOutputStream stream = new FileOutputStream(path);
            OutputStreamWriter outWriter = new OutputStreamWriter(stream);
            outWriter.append(text);

            outWriter.close();

            //flushing output
            stream.flush();
            stream.close();

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Builds the failed-scan status, e.g. "eng" gives "tryagain[eng]", which the list then offers
     * to retry or delete.
     */
    String tryAgainMarker(Bitmap bmp, String language) {
        return "tryagain[" + language + "]";
    }


}
