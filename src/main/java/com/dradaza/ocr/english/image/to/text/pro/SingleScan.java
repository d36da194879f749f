/*
 * Shows one OCR text file in an editable field next to its image, and lets the user page through a
 * list of such files. Each image path comes from the text path by replacing ".txt" with ".jpg".
 * onCreate reads the file named in the intent, builds an image pager over filePaths, and wires the
 * tabs, the navigation buttons and a text watcher. Every way of moving to another file updates
 * currentIndex and filePath and then calls loadCurrentFile, which first writes pending edits to
 * the old file. viewMode, fontSizeMode and the proofread panel decide which menu
 * onCreateOptionsMenu builds, and onBackPressed unwinds them one at a time before leaving.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.joanzapata.iconify.widget.IconTextView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SingleScan extends androidx.appcompat.app.AppCompatActivity {
    EditText editText= null;
    String text = "";
    File file = null;
    String filePath = null;
    /**
     * 0 means the text card is shown and 1 means the image pager is shown; onCreateOptionsMenu
     * adds items only when this is 0.
     */
    int viewMode=0;
    ScrollView imageScroller = null;
    /**
     * Toggled together with the visibility of imageScroller, so it is true while the proofread
     * image panel is open.
     */
    boolean proofreading = false;
    boolean fontSizeMode = false;
    /**
     * Set by the TextWatcher on any edit and cleared once a file has been loaded; when true, the
     * editor text is written back before switching files or leaving.
     */
    boolean textModified = false;
    /**
     * Paths of the .txt files the user can page through; the pager page count and the navigation
     * bounds both come from this list.
     */
    ArrayList<String> filePaths = null;

    ImageView scanImage = null;
    IconTextView textTab = null;
    IconTextView imageTab = null;
    CardView textCard = null;
    ViewPager pager = null;

    ImagePagerAdapter pagerAdapter = null;
    /**
     * Index of filePath within filePaths; it stays at -1 until onCreate looks it up.
     */
    int currentIndex = -1;

    /**
     * Builds one page per entry in filePaths, showing the .jpg that sits next to each .txt file.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;

        ImagePagerAdapter(Context  context) {
            inflater = LayoutInflater.from(context);

            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // A recycled page view is cleared before loading, so the previous page's image does
            // not flash on it.
            optionsBuilder.resetViewBeforeLoading(true);
            optionsBuilder.cacheOnDisk(false);
            // NONE decodes at full size, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's
            // 4, which halves the bitmap memory of these scans.
            optionsBuilder.imageScaleType(ImageScaleType.NONE);
            optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            // EXIF orientation is applied, so rotated camera shots display upright; images then
            // fade in over 300 ms.
            optionsBuilder.considerExifParams(true);
            optionsBuilder.displayer(new FadeInBitmapDisplayer(300));
            displayOptions = optionsBuilder.build();

        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The object passed back is the layout that instantiateItem() added, so it is removed
            // directly.
            view.removeView((View) object);
        }

        @Override
        public int getCount() {
            return filePaths.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, because instantiateItem() returns the inflated
            // layout itself.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState() ignores whatever it is given.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            final ImageView docImage = (ImageView) imageLayout.findViewById(R.id.docimg);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.spin);



                // For example, "/scans/page1.txt" becomes "/scans/page1.jpg"; every ".txt" in the
                // path is replaced, not just the extension.
                String path = filePaths.get(position).replace(".txt", ".jpg");
                // The file URI is decoded so that escaped characters in the path become literal
                // characters again before they reach the loader.
                ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(path)).toString()), docImage, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // When the loader fails, the file is decoded directly with BitmapFactory
                        // as a fallback, and the spinner is hidden either way.
                        String path= filePaths.get(position).replace(".txt", ".jpg");
                        docImage.setImageBitmap(BitmapFactory.decodeFile(path));
                        switch (failReason.getType()) {
                            case IO_ERROR:
                            case DECODING_ERROR:
                            case NETWORK_DENIED:
                            case OUT_OF_MEMORY:
                            case UNKNOWN:
                                break;
                        }

                        spinner.setVisibility(View.GONE);
                    }
                });

            // The same view is added and returned, which is what isViewFromObject() compares
            // against.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

    }

    /**
     * Switches to the text card unless the text is still a placeholder starting with "inprogress["
     * or "tryagain["; in that case finish closes the activity (the back-press path), and otherwise
     * a dialog asks the user to wait (the tab-click path).
     */
    private void showTextMode(boolean finish) {
        if(text.startsWith("inprogress[") || text.startsWith("tryagain[")){
            if(finish){
                finish();
            }else {
                androidx.appcompat.app.AlertDialog.Builder alrt = new androidx.appcompat.app.AlertDialog.Builder(SingleScan.this);
                alrt.setMessage("Text extraction is in progress, Please try again later.");
                alrt.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alrt.show();
            }
        }else{
            textTab.setAlpha(1f);
            imageTab.setAlpha(0.4f);
            pager.setVisibility(View.GONE);
            textCard.setVisibility(View.VISIBLE);
            // Resetting viewMode and then invalidating the menu makes onCreateOptionsMenu rebuild
            // the text-mode actions.
            viewMode = 0;
            invalidateOptionsMenu();
            setTitle("");
        }
    }

    /**
     * Shows the disabled icon at each end of the list; for example, with 3 files, index 0 shows
     * prev-none and next-scan, and index 2 shows prev-scan and next-none. The click listeners are
     * set again on every call and replace the earlier ones.
     */
    private void updateNavButtons() {
        final ImageView prevBtn = (ImageView)findViewById(R.id.prev);
        final ImageView nextBtn = (ImageView)findViewById(R.id.next);

        if(filePaths.size()>1) {

            if (currentIndex == 0) {
                prevBtn.setImageResource(R.drawable.ic_action_prev_none);
            } else {
                prevBtn.setImageResource(R.drawable.ic_action_prev_scan);
            }

            if (currentIndex == filePaths.size() - 1) {
                nextBtn.setImageResource(R.drawable.ic_action_next_none);
            } else {
                nextBtn.setImageResource(R.drawable.ic_action_next_scan);
            }

            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndex != 0) {
                        // The index is decremented before the lookup, so filePath names the
                        // previous file when loadCurrentFile reads it.
                        filePath = filePaths.get(--currentIndex);
                        loadCurrentFile();
                        // When the page changes, the pager's onPageSelected listener from onCreate
                        // runs and loads the same position again; textModified is already false by
                        // then, so nothing is written twice.
                        pager.setCurrentItem(currentIndex);

                        updateNavButtons();
                    }
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentIndex != filePaths.size() - 1) {
                        filePath = filePaths.get(++currentIndex);
                        loadCurrentFile();
                        pager.setCurrentItem(currentIndex);
                        updateNavButtons();
                    }
                }
            });

        }else{
            // With one file or none, the icons are cleared and the listeners are removed, so both
            // buttons do nothing.
            prevBtn.setImageBitmap(null);
            nextBtn.setImageBitmap(null);

            prevBtn.setOnClickListener(null);
            nextBtn.setOnClickListener(null);
        }
    }
    /**
     * Pending edits must be written before file is reassigned, because after that point file names
     * the new path and the edits would land in the wrong file.
     */
    private void loadCurrentFile() {
        if(textModified){
            writeText(editText.getText().toString().trim(),file);

            Toast.makeText(this,"Text saved successfully.",Toast.LENGTH_SHORT).show();
        }
        file = new File(filePath);
        try {
            // If reading fails, the editor is emptied rather than keeping the previous file's text.
            text = readFile(file);
        } catch (Exception e) {
            text = "";
            e.printStackTrace();
        }

        // setText fires the TextWatcher, which sets textModified; clearing the flag afterwards
        // means loading a file does not count as an edit.
        editText.setText(text);
        scanImage.setImageBitmap(BitmapFactory.decodeFile(filePath.replace(".txt",".jpg")));
        setTitle(file.getName().replace(".txt",""));
        textModified = false;
    }

    /**
     * Reads with the platform default charset and appends "\n" after every line, so the result
     * ends with a newline whenever the input has any line; for example, "a\r\nb" gives "a\nb\n".
     */
    public String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
    /**
     * Before Honeycomb the older text-only ClipboardManager is used; later versions store a
     * plain-text ClipData labelled "hh". It returns false, with no toast, if any exception is
     * thrown.
     */
    public boolean copyToClipboard(final String text) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ((ClipboardManager)getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setText(text);
            } else {
                ((android.content.ClipboardManager)getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("hh", text));

            }
            Toast.makeText(getApplicationContext(), "copied recognized text in clipboard", Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String readFile(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        String s = readStream(fis);
        fis.close();
        return s;
    }
    /**
     * onCreate calls this before the pager adapter is created. Worked values: priority 5 - 2 = 3,
     * and diskCacheSize gets 50 * 1024 * 1024 = 52,428,800.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Only one decoded size of each image is kept in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO runs the most recently requested load first, so the page the user just swiped to
        // loads ahead of older requests.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
    /**
     * Replaces the whole file content with text; IOExceptions are only logged.
     */
    public void writeText(String text,File file){
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
            myOutWriter.append(text);
            myOutWriter.close();
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
    /**
     * Back steps out of one state per press, in this order: image mode, then font-size mode, then
     * the proofread panel, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if(viewMode !=0){
            showTextMode(true);
            return;
        }
        if(fontSizeMode){
            fontSizeMode = false;
            invalidateOptionsMenu();
            return;
        }
        if(imageScroller.getVisibility() == View.VISIBLE){
            imageScroller.setVisibility(View.GONE);
            findViewById(R.id.switchtochild).setVisibility(View.VISIBLE);
            // The panel was visible, so proofreading was true, and this toggle returns it to false
            // to match the hidden panel.
            proofreading = !proofreading;
            invalidateOptionsMenu();
            return;
        }
        // The save runs after super.onBackPressed because finishing the activity does not
        // interrupt this method.
        super.onBackPressed();
        if(textModified){
            writeText(editText.getText().toString().trim(),file);
            Toast.makeText(this,"Text saved successfully.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_scan);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);


        // Expects a "txtfilepath" extra and, for paging, "files_array_list". editText is assigned
        // before the file is read, so an unreadable file still leaves a usable editor.
        Bundle b = getIntent().getExtras();
        // Expects a "txtfilepath" extra and, for paging, a "files_array_list" extra; editText is
        // assigned before the file is read, so a file that can't be read still leaves a usable
        // editor.
        if(b!=null){
             filePath = b.getString("txtfilepath");

            try {
                file = new File(filePath);
                 editText = (EditText)findViewById(R.id.textView);
                text = readFile(file);
                editText.setText(text);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(b.containsKey("files_array_list"))
                filePaths = b.getStringArrayList("files_array_list");
        }

        textTab = (IconTextView)findViewById(R.id.stxt);
        imageTab = (IconTextView)findViewById(R.id.simg);
        pager = (ViewPager)findViewById(R.id.pager);
        scanImage = (ImageView)findViewById(R.id.scrollimg);
        imageScroller = (ScrollView)findViewById(R.id.ImageAreaScroller);
        textCard = (CardView)findViewById(R.id.textAreacardv);
        initImageLoader(this);

        pagerAdapter = new ImagePagerAdapter(this);
        pager.setAdapter(pagerAdapter);


        currentIndex = filePaths.indexOf(filePath);
        // The initial page is set before the change listener is attached, so opening the screen
        // does not trigger a second loadCurrentFile.
        pager.setCurrentItem(currentIndex);
        // This onPageSelected() override moves currentIndex and filePath to the given position,
        // then reloads, which saves pending edits first.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("","onscrolled"+position);
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                filePath = filePaths.get(currentIndex);
                loadCurrentFile();
                invalidateOptionsMenu();
                updateNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        scanImage.setImageBitmap(BitmapFactory.decodeFile(filePath.replace(".txt",".jpg")));

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextMode(false);
            }
        });

        // Switches to the image pager and titles it with the file name without ".txt"; for
        // example, "page1.txt" is shown as "page1".
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTab.setAlpha(0.4f);
                imageTab.setAlpha(1f);
                pager.setVisibility(View.VISIBLE);
                textCard.setVisibility(View.GONE);
                viewMode =1;
                invalidateOptionsMenu();
                setTitle(file.getName().replace(".txt",""));
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                textModified = true;
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        updateNavButtons();

        // The size is stored in pixels under "fsize"; the default of 0 means nothing has been
        // saved, so the layout's own size is kept.
        SharedPreferences saved_fsize = getSharedPreferences("settings", Context.MODE_PRIVATE);
        float default_fsize = saved_fsize.getFloat("fsize", 0);
        if(default_fsize != 0){
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,default_fsize);
        }
    }


    /**
     * Menu items are added only in text mode. Font-size mode shows just the two size buttons, and
     * otherwise the proofread icon is highlighted while the image panel is visible.
     * onOptionsItemSelected tells the items apart by these exact title strings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(viewMode==0) {
            if(fontSizeMode){
                menu.add("DecreaseFontSize").setIcon(R.drawable.ic_action_decf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add("IncreaseFontSize").setIcon(R.drawable.ic_action_incf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return super.onCreateOptionsMenu(menu);
            }

            if(imageScroller.getVisibility() == View.GONE) {
                menu.add("proofread").setIcon(R.drawable.ic_action_proofread).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }else{
                menu.add("proofread").setIcon(R.drawable.ic_action_proofread_hlight).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menu.add("copy").setIcon(R.drawable.ic_action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add("share").setIcon(R.drawable.ic_action_bshare).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add("Translate").setIcon(R.drawable.ic_action_trans).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            SubMenu subMenu1 = menu.addSubMenu("Action Item");
            subMenu1.add("Change Font Size");
            subMenu1.add("Delete");
            MenuItem subMenu1Item = subMenu1.getItem();
            subMenu1Item.setIcon(R.drawable.ic_action_navigation_more);
            subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches on the item title, so each branch must match the string used when the item was
     * added; every branch then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }else if (item.getTitle().equals("proofread")) {
            if(!proofreading){
                imageScroller.setVisibility(View.VISIBLE);
                findViewById(R.id.switchtochild).setVisibility(View.GONE);

            }else{
                imageScroller.setVisibility(View.GONE);
                findViewById(R.id.switchtochild).setVisibility(View.VISIBLE);
            }
            proofreading = !proofreading;
            invalidateOptionsMenu();
        }else if (item.getTitle().equals("copy")) {
            copyToClipboard(editText.getText().toString());
        }  else if (item.getTitle().equals("share")) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Text Scanner");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
            startActivity(Intent.createChooser(sharingIntent, "Share via"));

        } else if (item.getTitle().equals("Delete")) {
            // Deletes the .jpg and then the .txt, and returns RESULT_OK so the caller can tell
            // that the scan is gone; nothing happens if the text file no longer exists.
            if(file.exists()) {
                String jpgFile = file.getAbsolutePath().replace(".txt", ".jpg");
                File imgFile = new File(jpgFile);
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                file.delete();
                setResult(RESULT_OK);
                finish();
            }

        }else if (item.getTitle().equals("Select text")) {
            Intent myIntent = new Intent(this, FingerPaint.class);
            myIntent.putExtra("image-path",filePath.replace(".txt",".jpg"));
            startActivity(myIntent);
        }else if (item.getTitle().equals("Image")) {
            Intent myIntent = new Intent(this, ImageOnly.class);
            myIntent.putExtra("filepath",filePath.replace(".txt",".jpg"));
            startActivity(myIntent);
        }else if (item.getTitle().equals("Translate")) {
            TranslateDialog gTranslateDialog = new TranslateDialog();
            gTranslateDialog.show(SingleScan.this,editText.getText().toString());
        }else if (item.getTitle().equals("Change Font Size")) {
            fontSizeMode = true;
            invalidateOptionsMenu();
        }else if (item.getTitle().equals("IncreaseFontSize")) {
            float textSize = editText.getTextSize();
            // Each step adds 1/30 of the current pixel size, so 30px becomes 31px; decreasing from
            // 31px gives 31 - 31/30 ≈ 29.97px, which means the two steps are not exact inverses.
            // The new size is saved synchronously with commit().
            float nsize = textSize+textSize/30;
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize+textSize/30);
            SharedPreferences setttings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setttings.edit();
            editor.putFloat("fsize",nsize);
            editor.commit();
        }else if (item.getTitle().equals("DecreaseFontSize")) {
            float textSize = editText.getTextSize();
            float nsize = textSize-textSize/30;
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize-textSize/30);
            SharedPreferences setttings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setttings.edit();
            editor.putFloat("fsize",nsize);
            editor.commit();
        } else if (item.getTitle().equals("Next")) {
            // The index is incremented before the lookup; loadCurrentFile then saves any edits and
            // loads that file, and the pager is moved to match it.
            filePath = filePaths.get(++currentIndex);
            loadCurrentFile();
            invalidateOptionsMenu();
            pager.setCurrentItem(currentIndex);
        }else if (item.getTitle().equals("Previous")) {
            filePath = filePaths.get(--currentIndex);
            loadCurrentFile();
            invalidateOptionsMenu();
            pager.setCurrentItem(currentIndex);
        }
        return super.onOptionsItemSelected(item);
    }
}
