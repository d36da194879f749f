/*
 * Tests the single-scan activity under Robolectric against two real scans, each a picture and a
 * UTF-8 .txt written into one History folder before every test and removed after it. Each test
 * opens the activity with the same extras the scan list passes: the tapped .txt path plus both
 * paths in level order. The tests then drive the views, the action-bar menu and the back key, and
 * check the screen, the files on disk, toasts, dialogs, started intents and the activity's result.
 * Menu choices go through menu(), which drains the main looper before and after each choice so
 * that posted work has run before the next assertion.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: one scan of a History level, opened from AllScans with the extras AllScans gives. */
@RunWith(RobolectricTestRunner.class)
public class SingleScanTest {
    /**
     * Both scans live here, so the two paths in files_array_list always name one level; clean()
     * empties and removes the folder.
     */
    private final File dir = new File(MainActivity.DATA_PATH + "History/singlescan");
    private File first;
    private File second;

    @Before
    public void scans() throws Exception {
        // Runs before writing as well as after each test, so files left by a run that stopped
        // before @After cannot add to the level. It deletes only the folder's direct files, then
        // the folder itself.
        clean();
        first = scan("SCAN_first", "Apples and pears");
        second = scan("SCAN_second", "Plums and cherries");
    }

    @After
    public void clean() {
        if (dir.exists()) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /**
     * The picture and the text share a base name ("SCAN_first.jpg" and "SCAN_first.txt"), which
     * the delete test relies on; the .txt is returned and serves as the scan's handle in every
     * test.
     */
    private File scan(String name, String text) throws Exception {
        Fixtures.jpeg(new File(dir, name + ".jpg"), text);
        File txt = new File(dir, name + ".txt");
        Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return txt;
    }

    /** As AllScans starts it: the tapped scan and every .txt path of its level. */
    private ActivityController<SingleScan> open(File scan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleScan.class);
        // The list is always first then second, whichever scan is opened, so pager item 0 is the
        // first scan and item 1 the second.
        intent.putExtra("txtfilepath", scan.getAbsolutePath());
        intent.putStringArrayListExtra("files_array_list",
                new ArrayList<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())));
        // setup() takes the activity through create, start and resume, so the text has been loaded
        // when the test reads it.
        return Robolectric.buildActivity(SingleScan.class, intent).setup();
    }

    private static EditText text(Activity a) {
        return a.findViewById(R.id.textView);
    }

    /** Chooses the item with this title from the action bar's menu (or its overflow submenu). */
    private static void menu(Activity a, String title) {
        // Drains posted work first so the toolbar's menu is in place before the title is looked
        // up, then again so whatever the chosen item posts has run before the caller asserts.
        idle();
        Toolbar bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        a.onOptionsItemSelected(Fixtures.item(bar.getMenu(), title));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheScanAndStepsThroughTheLevel() throws Exception {
        SingleScan activity = open(first).get();
        // The file holds no trailing newline, so the "\n" is added when the activity shows the
        // text.
        assertEquals("Apples and pears\n", text(activity).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.scrollimg)).getDrawable());

        // Next moves to the second scan: the title becomes its file name without ".txt" and the
        // pager follows to item 1.
        activity.findViewById(R.id.next).performClick();
        assertEquals("Plums and cherries\n", text(activity).getText().toString());
        assertEquals("SCAN_second", activity.getTitle().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // simg switches from the text card to the image pager; stxt, pressed further down,
        // switches back.
        activity.findViewById(R.id.simg).performClick();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textAreacardv).getVisibility());
        // Polls because the page picture is set after the click rather than during it.
        Fixtures.until("the page image", () -> {
            ImageView img = pager.getChildAt(0).findViewById(R.id.docimg);
            return img.getDrawable() != null;
        });

        // Paging back to item 0 reloads the first scan's text, which proves the pager and the text
        // view stay in step.
        pager.setCurrentItem(0);
        idle();
        assertEquals("Apples and pears\n", text(activity).getText().toString());
        activity.findViewById(R.id.stxt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textAreacardv).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void anEditIsSavedWhenPagingAndOnBack() throws Exception {
        SingleScan activity = open(first).get();
        // The two trailing spaces are not in the saved file, so the text is trimmed when paging
        // saves it.
        text(activity).setText("Apples, pears  ");
        activity.findViewById(R.id.next).performClick();
        assertEquals("Apples, pears", Fixtures.read(first));
        assertEquals("Text saved successfully.", ShadowToast.getTextOfLatestToast());

        text(activity).setText("Only plums");
        // Back saves the scan now on screen, which is the second one after the page turn, and then
        // finishes.
        activity.onBackPressed();
        assertEquals("Only plums", Fixtures.read(second));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingTextFileOpensEmptyAndSavesAnEdit() throws Exception {
        // Only the .txt goes; the picture stays, so the scan still opens, with empty text, and an
        // edit recreates the file.
        first.delete();
        SingleScan activity = open(first).get();
        assertEquals("", text(activity).getText().toString());
        text(activity).setText("Typed again");
        activity.onBackPressed();
        assertEquals("Typed again", Fixtures.read(first));
    }

    @Test
    public void aPendingScanSaysExtractionIsInProgress() throws Exception {
        // A text file holding "inprogress[eng]" marks the second scan as still being read.
        Files.write(second.toPath(), "inprogress[eng]".getBytes(StandardCharsets.UTF_8));
        SingleScan activity = open(first).get();
        activity.findViewById(R.id.simg).performClick();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // On the pending page, stxt shows the dialog instead of the text, so the pager stays
        // visible.
        activity.findViewById(R.id.stxt).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Text extraction is in progress, Please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        // Back still finishes the activity while that dialog is up.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proofreadShowsTheImageAboveTheTextUntilBack() throws Exception {
        SingleScan activity = open(first).get();
        menu(activity, "proofread");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageAreaScroller).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.switchtochild).getVisibility());
        // The first back only leaves proofread mode, restoring switchtochild; the activity keeps
        // running.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.ImageAreaScroller).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switchtochild).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copySharesAndTranslatesTheText() throws Exception {
        SingleScan activity = open(first).get();
        menu(activity, "copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy takes the shown text, trailing newline included.
        assertEquals("Apples and pears\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(activity, "share");
        // Share starts a chooser whose EXTRA_INTENT carries the ACTION_SEND intent with the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Apples and pears\n", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(activity, "Translate");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("French", dialog.getListView().getAdapter().getItem(2).toString());
        // Position 2 is French, so the view intent's URL ends in tl=fr followed by the
        // percent-encoded text: the space becomes %20 and the newline %0A.
        dialog.getListView().performItemClick(null, 2, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("tl=fr&text=Apples%20and%20pears%0A"));
    }

    @Test
    public void theFontSizeIsChangedAndKept() throws Exception {
        SingleScan activity = open(first).get();
        float before = text(activity).getTextSize();
        // Font size is a submenu: the first choice opens it and the second picks the step.
        menu(activity, "Change Font Size");
        menu(activity, "IncreaseFontSize");
        float bigger = text(activity).getTextSize();
        assertTrue(bigger > before);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A new activity on the other scan starts at the bigger size, so the size is stored beyond
        // one activity; 0.01 absorbs float rounding.
        SingleScan again = open(second).get();
        assertEquals(bigger, text(again).getTextSize(), 0.01f);
        menu(again, "Change Font Size");
        menu(again, "DecreaseFontSize");
        assertTrue(text(again).getTextSize() < bigger);
    }

    @Test
    public void deleteRemovesTheScanAndTellsTheList() throws Exception {
        SingleScan activity = open(first).get();
        // The edit is not written back: the delete removes the .txt and its picture, leaves the
        // second scan, and returns RESULT_OK so the list can refresh.
        text(activity).setText("Apples");
        menu(activity, "Delete");
        assertFalse(first.exists());
        assertFalse(new File(dir, "SCAN_first.jpg").exists());
        assertTrue(second.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // also while proofreading
        activity = open(second).get();
        // Delete works in proofread mode too and still finishes the activity.
        menu(activity, "proofread");
        menu(activity, "Delete");
        assertFalse(second.exists());
        assertTrue(activity.isFinishing());
    }
}
