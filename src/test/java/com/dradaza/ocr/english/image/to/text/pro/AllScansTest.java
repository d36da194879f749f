/*
 * Robolectric tests that drive MainActivity, AllScans, OCRProcess, FingerPaint and SingleScan
 * through their UI and check the files under History. Each scan there is SCAN_<name>.txt,
 * optionally with SCAN_<name>.jpg beside it. Before each test, setUp calls
 * Fixtures.installEnglish, empties History and grants the permissions, so every test starts from
 * an empty list. Results that appear later are checked through Fixtures.until, not read at once.
 * The helpers find tiles by their visible text, act on them, and answer dialogs reached through
 * Robolectric's shadows.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.ml.vision.FirebaseVision;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 and 14: History (AllScans) and new scans through OCRProcess. */
@RunWith(RobolectricTestRunner.class)
public class AllScansTest {
    /**
     * The History folder below MainActivity.DATA_PATH, the same root that OCRProcess.appDir points
     * at. The tests write their fixture scans here directly.
     */
    static final File HISTORY = new File(MainActivity.DATA_PATH + "History");
    /**
     * The order matters: permissionsAreAskedOneByOne expects AllScans to ask for the permissions
     * in this order, one per resume.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /** Around the second line of Fixtures.page. */
    static final String REGION = "40,150,1000,250";
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Deleting History each time keeps one test's files out of another's list. Granting here means
     * only permissionsAreAskedOneByOne has to deny.
     */
    @Before
    public void setUp() throws Exception {
        Fixtures.installEnglish();
        Fixtures.delete(HISTORY);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** From MainActivity's drawer: import an image, mark one region, its words become the scan. */
    @Test
    public void importedImageGivesTheWordsOfTheMarkedRegion() throws Exception {
        // setup() runs create, start and resume, so the drawer and its menu exist before the item
        // is fired.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.nav_history, 0);
        // Robolectric launches nothing by itself, so the intent MainActivity started is replayed
        // into a new AllScans.
        ActivityController<AllScans> history = Robolectric.buildActivity(AllScans.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AllScans scans = history.get();
        assertTrue(scans.findViewById(R.id.no_items).isShown());

        scans.findViewById(R.id.fabImport).performClick();
        OCRProcess process = Robolectric.buildActivity(OCRProcess.class,
                shadowOf(scans).getNextStartedActivity()).setup().get();
        // fabImport starts OCRProcess, whose onCreate asks for a picker; receiveResult then plays
        // the picker's answer back.
        Intent pick = shadowOf(process).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = Fixtures.jpeg(new File(MainActivity.DATA_PATH, "pick.jpg"), "HELLO WORLD", "GOODBYE MOON");
        // With one picked image, saveScans copies it and opens FingerPaint instead of finishing.
        shadowOf(process).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Intent paintIntent = shadowOf(process).getNextStartedActivityForResult().intent;
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, paintIntent).setup().get();
        File txt = new File(paintIntent.getStringExtra("image-path").replace(".jpg", ".txt"));
        // The status file exists before FingerPaint opens, and it names "eng" because no "lang" is
        // stored.
        assertEquals("inprogress[eng]", read(txt));
        // The drag spans REGION's rectangle in image coordinates, around the page's second line.
        drag(paint, 40, 150, 1000, 250);
        MenuBuilder menu = new MenuBuilder(paint);
        paint.onCreateOptionsMenu(menu);
        // Selecting the menu's first item finishes FingerPaint, as the next assertion checks.
        paint.onOptionsItemSelected(menu.getItem(0));
        assertTrue(paint.isFinishing());
        // Any result for the FingerPaint request falls through to finish in onActivityResult, so
        // RESULT_CANCELED is enough.
        shadowOf(process).receiveResult(paintIntent, Activity.RESULT_CANCELED, null);
        assertTrue(process.isFinishing());

        // Pausing and resuming gives AllScans its next refresh. After it, only the marked line's
        // text, not "HELLO WORLD", must end up in the .txt.
        history.pause().resume();
        Fixtures.until("the scan's text", () -> "GOODBYE MOON".equals(read(txt)));
        tile(scans, "GOODBYE MOON");
    }

    /** A Gujarati scan is read by the document recognizer, with and without a region. */
    @Test
    public void nonLatinScanGoesToTheDocumentRecognizer() throws Exception {
        // The marker's second line is a region covering the page's second line, so only that
        // line's text is expected.
        File marked = scan("a", "inprogress[guj]\n" + REGION, "ભારત", "ગુજરાત ભારત");
        // A marker with no region means the whole page is read.
        File whole = scan("b", "inprogress[guj]", "ગુજરાત");
        Robolectric.buildActivity(AllScans.class).setup();
        Fixtures.until("recognition", () -> !read(marked).startsWith("inprogress")
                && !read(whole).startsWith("inprogress"));
        assertEquals("ગુજરાત ભારત", read(marked));
        assertEquals("ગુજરાત", read(whole));
    }

    /** Blank page: "No Text"; unloadable image: the scan is dropped; failure: Retry or Delete. */
    @Test
    public void emptyUnreadableAndFailedScans() throws Exception {
        // One empty line still makes a page image, a blank one. "broken" gets no image at all.
        File blank = scan("blank", "inprogress[eng]", "");
        File broken = scan("broken", "inprogress[eng]");
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        // The scan without a loadable image is gone right after the first load, before any
        // waiting.
        assertFalse(broken.exists());
        Fixtures.until("recognition", () -> !read(blank).startsWith("inprogress"));
        assertEquals("No Text", read(blank));

        // the recognizers here do not fail, so the app's failure listener is told as a Task would be
        File failed = scan("failed", "", "HELLO WORLD", "GOODBYE MOON");
        File lost = scan("lost", "", "LOST");
        // An old image date sorts lost below failed, since newer scans come first. The first tile
        // showing the failure text is therefore failed's.
        new File(lost.getPath().replace(".txt", ".jpg")).setLastModified(1000000);
        for (File f : new File[]{failed, lost}) {
            // Each handler gets the marker the scan held before failing, so the region should
            // survive the failure.
            new OcrFailureHandler(scans, FirebaseVision.getInstance().getOnDeviceTextRecognizer(),
                    "inprogress[eng]\n" + REGION, f).onFailure(new IOException("offline"));
        }
        // Only the prefix changes: the language and the region are kept for a retry.
        assertEquals("tryagain[eng]\n" + REGION, read(failed));
        String failedTile = app.getString(R.string.history_scan_failed);
        tile(scans, failedTile).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Retry");
        // Retry reads the region again, so only the second line comes back.
        Fixtures.until("the retried text", () -> "GOODBYE MOON".equals(read(failed)));
        // After the retry, lost is the only tile still showing the failure text.
        tile(scans, failedTile).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        // Delete removes both the text and its image.
        assertFalse(lost.exists());
        assertFalse(new File(lost.getPath().replace(".txt", ".jpg")).exists());
    }

    /** A scan still being read offers Cancel Extraction, and stays deleted when reading ends. */
    @Test
    public void pendingScanCanBeCancelled() throws Exception {
        File txt = scan("pending", "inprogress[eng]", "HELLO WORLD");
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        tile(scans, app.getString(R.string.history_scan_in_progress)).performClick();
        // Cancel is clicked while recognition may still be running.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel Extraction");
        // Waiting until inProgressPaths is empty ensures recognition has ended, so the checks
        // below show its result did not bring the file back.
        Fixtures.until("recognition", () -> scans.inProgressPaths.isEmpty());
        assertFalse(txt.exists());
        assertEquals(0, HISTORY.list().length);
        assertTrue(scans.findViewById(R.id.no_items).isShown());
    }

    /** Folders: create (an empty name is refused), open, rename, delete. */
    @Test
    public void foldersAreCreatedOpenedRenamedAndDeleted() throws Exception {
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        scans.onOptionsItemSelected(menuItem(scans, "Create new folder"));
        // A name of only spaces counts as empty and is refused with a toast.
        answer("  ", DialogInterface.BUTTON_POSITIVE);
        assertEquals("empty string not allowed", ShadowToast.getTextOfLatestToast());
        scans.onOptionsItemSelected(menuItem(scans, "Create new folder"));
        answer("Receipts", DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(HISTORY, "Receipts").isDirectory());

        tile(scans, "Receipts").performClick();
        // A folder tile opens another AllScans for a result, with the folder carried in the
        // intent.
        Intent open = shadowOf(scans).getNextStartedActivityForResult().intent;
        AllScans folder = Robolectric.buildActivity(AllScans.class, open).setup().get();
        assertEquals("Receipts", ((TextView) folder.findViewById(R.id.actitle)).getText().toString());
        folder.onOptionsItemSelected(menuItem(folder, "Rename folder"));
        answer("Bills", DialogInterface.BUTTON_POSITIVE);
        // Renaming changes the directory on disk as well as the title.
        assertEquals(Arrays.asList("Bills"), Arrays.asList(HISTORY.list()));
        assertEquals("Bills", ((TextView) folder.findViewById(R.id.actitle)).getText().toString());

        folder.onOptionsItemSelected(menuItem(folder, "Delete this folder"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(folder.isFinishing());
        assertEquals(0, HISTORY.list().length);
        // Passing the folder's result code back lets the root list refresh without the deleted
        // folder.
        shadowOf(scans).receiveResult(open, shadowOf(folder).getResultCode(), null);
        Fixtures.until("the empty list", () -> scans.findViewById(R.id.no_items).isShown());
    }

    /** Search keeps exactly the scans whose text holds the query, and folders holding it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchKeepsTheScansThatHoldTheQuery() throws Exception {
        scan("a", "Apple pie");
        scan("b", "Banana split");
        scan("c", "Pineapple juice");
        // The name containing "/" makes scan write Fruit/SCAN_00.txt, with no image.
        new File(HISTORY, "Fruit").mkdirs();
        scan("Fruit/SCAN_00", "Cherry tart");
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        SearchView search = (SearchView) menuItem(scans, "Search").getActionView();
        // on a phone's toolbar, beside the one submenu of what History handles
        assertTrue(search.isShown());
        assertEquals(2, ((Toolbar) scans.findViewById(R.id.toolbar)).getMenu().size());
        // Upper-case "APPLE" must match "Apple pie" and "Pineapple juice", so matching ignores
        // case and finds substrings.
        search.setQuery("APPLE", false);
        Fixtures.until("the filtered list", () -> Arrays.asList("Apple pie", "Pineapple juice").equals(sorted(shown(scans))));
        search.setQuery("cherry", false);
        // "cherry" appears only in a scan inside Fruit. The folder matches through its details,
        // its scans' joined text, but shows its name.
        Fixtures.until("the filtered list", () -> Arrays.asList("Fruit").equals(shown(scans)));
    }

    /** Long press: move to a folder (SCAN_NN names, image beside its text), copy, share, delete. */
    @Test
    public void longPressMovesCopiesSharesAndDeletes() throws Exception {
        new File(HISTORY, "Work").mkdirs();
        scan("Work/SCAN_00", "Old"); // text only, as MainActivity saves its scans
        scan("alpha", "Alpha text", "ALPHA");
        scan("beta", "Beta text");
        scan("gamma", "Gamma text", "GAMMA");
        new File(HISTORY, "SCAN_gamma.jpg").setLastModified(1000000); // listed after beta
        File delta = scan("delta", "Delta text");
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();

        // Work already holds SCAN_00, so the moved scan becomes SCAN_01 and takes its image along.
        action(scans, R.id.folder_move, "Alpha text");
        // Item 0 is the folder Work, the only one that exists yet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Alpha text", read(new File(HISTORY, "Work/SCAN_01.txt")));
        assertTrue(new File(HISTORY, "Work/SCAN_01.jpg").exists());
        action(scans, R.id.folder_move, "Beta text", "Gamma text");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer("Trip", DialogInterface.BUTTON_POSITIVE);
        // Beta, listed first, becomes SCAN_00 with no image. Gamma becomes SCAN_01 with its image.
        // Numbering in a new folder starts at 00 and follows the list order.
        assertEquals(Arrays.asList("SCAN_00.txt", "SCAN_01.jpg", "SCAN_01.txt"), sorted(Arrays.asList(new File(HISTORY, "Trip").list())));
        assertEquals("Gamma text", read(new File(HISTORY, "Trip/SCAN_01.txt")));

        action(scans, R.id.copy, "Delta text");
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is a "Scan @ " header followed by the scan's text on its own line.
        assertTrue(copied, copied.startsWith("Scan @ ") && copied.contains("\nDelta text\n"));
        action(scans, R.id.share, "Delta text");
        Intent chooser = shadowOf(scans).getNextStartedActivity();
        // Share sends exactly the copied text, wrapped in a chooser intent.
        assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        action(scans, R.id.delete, "Delta text");
        assertFalse(delta.exists());
        // After three moves and Delta's deletion, only the two folders remain at the root.
        Fixtures.until("the list", () -> Arrays.asList("Trip", "Work").equals(sorted(shown(scans))));
    }

    /** Folders first, then scans by date in the chosen order; a finished scan opens SingleScan. */
    @Test
    public void sortOrderAndOpeningAScan() throws Exception {
        new File(HISTORY, "Folder").mkdirs();
        File old = scan("old", "Old scan");
        old.setLastModified(1000000);
        File recent = scan("new", "New scan");
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        // The default order puts folders first, then scans newest first.
        Fixtures.until("the list", () -> Arrays.asList("Folder", "New scan", "Old scan").equals(shown(scans)));
        scans.onOptionsItemSelected(menuItem(scans, "Sort by"));
        // Item 0 of the sort dialog gives oldest first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Fixtures.until("the list", () -> Arrays.asList("Folder", "Old scan", "New scan").equals(shown(scans)));

        tile(scans, "New scan").performClick();
        Intent single = shadowOf(scans).getNextStartedActivityForResult().intent;
        assertEquals(SingleScan.class.getName(), single.getComponent().getClassName());
        // SingleScan gets the tapped text path and every scan path in the order now shown.
        assertEquals(recent.getAbsolutePath(), single.getStringExtra("txtfilepath"));
        assertEquals(Arrays.asList(old.getAbsolutePath(), recent.getAbsolutePath()),
                single.getStringArrayListExtra("files_array_list"));
    }

    /** Storage and camera permissions are asked one at a time; the list loads once all are given. */
    @Test
    public void permissionsAreAskedOneByOne() throws Exception {
        // With all permissions denied, AllScans asks for one and lists nothing.
        shadowOf(app).denyPermissions(PERMISSIONS);
        ActivityController<AllScans> controller = Robolectric.buildActivity(AllScans.class).setup();
        for (String permission : PERMISSIONS) {
            // Each resume asks only for the first permission still missing, in PERMISSIONS order.
            assertEquals(permission, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
            assertFalse(controller.get().findViewById(R.id.no_items).isShown());
            shadowOf(app).grantPermissions(permission);
            // Pausing and resuming makes AllScans check again after each single grant.
            controller.pause().resume();
        }
        assertTrue(controller.get().findViewById(R.id.no_items).isShown());

        // a refusal closes History, so onResume does not ask again at once
        controller.get().onRequestPermissionsResult(0, new String[]{PERMISSIONS[0]}, new int[]{-1});
        assertTrue(controller.get().isFinishing());
    }

    /** At the root, back needs a second press while "prefconfirm" is on. */
    @Test
    public void backAtTheRootNeedsASecondPress() throws Exception {
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        // "prefconfirm" is unset here, so its default, on, applies.
        scans.onBackPressed();
        assertFalse(scans.isFinishing());
        assertEquals(app.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        scans.onBackPressed();
        assertTrue(scans.isFinishing());
    }

    /** Camera: the shot becomes a scan in the chosen language; back in FingerPaint discards it. */
    @Test
    public void cameraScanIsSavedAndBackDiscardsIt() throws Exception {
        // "fra" is stored under the key that OCRProcess reads, so the marker must name it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", "fra").commit();
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        scans.findViewById(R.id.fabBtn).performClick();
        Intent start = shadowOf(scans).getNextStartedActivity();
        OCRProcess process = Robolectric.buildActivity(OCRProcess.class, start).setup().get();
        Intent camera = shadowOf(process).getNextStartedActivityForResult().intent;
        // The file the camera is told to write. The test puts a picture there, as the camera
        // would.
        File jpg = new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        Fixtures.jpeg(jpg, "HELLO");
        shadowOf(process).receiveResult(camera, Activity.RESULT_OK, null);
        File txt = new File(jpg.getPath().replace(".jpg", ".txt"));
        assertEquals("inprogress[fra]", read(txt));
        Intent paintIntent = shadowOf(process).getNextStartedActivityForResult().intent;
        assertEquals(jpg.getAbsolutePath(), paintIntent.getStringExtra("image-path"));
        // Back in FingerPaint discards the scan, and neither image nor text is left.
        Robolectric.buildActivity(FingerPaint.class, paintIntent).setup().get().onBackPressed();
        shadowOf(process).receiveResult(paintIntent, Activity.RESULT_CANCELED, null);
        assertTrue(process.isFinishing());
        assertEquals(0, HISTORY.list().length);

        // The same start intent again, but this time the camera is cancelled, so the pre-named
        // file is deleted.
        OCRProcess cancelled = Robolectric.buildActivity(OCRProcess.class, start).setup().get();
        Intent again = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        shadowOf(cancelled).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(0, HISTORY.list().length);
    }

    /** Batch Scan: each picked image becomes a pending scan; an unreadable one is refused. */
    @Test
    public void batchScanSavesEveryPickedImage() throws Exception {
        AllScans scans = Robolectric.buildActivity(AllScans.class).setup().get();
        scans.onOptionsItemSelected(menuItem(scans, "Batch Scan"));
        OCRProcess process = Robolectric.buildActivity(OCRProcess.class,
                shadowOf(scans).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(process).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Clearing the queue lets the null check below see only activities started after the pick.
        shadowOf(process).clearNextStartedActivities();
        Uri one = Uri.fromFile(Fixtures.jpeg(new File(MainActivity.DATA_PATH, "one.jpg"), "ONE"));
        Uri two = Uri.fromFile(Fixtures.jpeg(new File(MainActivity.DATA_PATH, "two.jpg"), "TWO"));
        Intent result = new Intent();
        // Two picks arrive as ClipData, the branch that saveScans gets for several images.
        result.setClipData(android.content.ClipData.newRawUri("", one));
        result.getClipData().addItem(new android.content.ClipData.Item(two));
        shadowOf(process).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(process.isFinishing());
        // Several images end OCRProcess without opening FingerPaint.
        assertEquals(null, shadowOf(process).getNextStartedActivity());
        String[] names = HISTORY.list();
        Arrays.sort(names);
        // Two .jpg and two .txt files. Sorted, each .txt follows its .jpg, so names[1] and
        // names[3] are the status files.
        assertEquals(4, names.length);
        assertEquals("inprogress[eng]", read(new File(HISTORY, names[1])));
        assertEquals("inprogress[eng]", read(new File(HISTORY, names[3])));

        File folder = new File(HISTORY, "Shared");
        // A URI string as "pickby" goes straight to saveScans. The file does not exist, so the
        // copy fails.
        Intent shared = new Intent(app, OCRProcess.class).putExtra("grouppath", folder.getPath())
                .putExtra("pickby", Uri.fromFile(new File(MainActivity.DATA_PATH, "missing.jpg")).toString());
        assertTrue(Robolectric.buildActivity(OCRProcess.class, shared).setup().get().isFinishing());
        assertEquals("Unable to read the image", ShadowToast.getTextOfLatestToast());
        // onCreate made the folder, but it stays empty because the failed copy deleted its jpg.
        assertEquals(0, folder.list().length);
    }

    // --- helpers ---

    /** HISTORY/SCAN_name.txt holding text, with a page of lines as SCAN_name.jpg when lines given. */
    static File scan(String name, String text, String... lines) throws IOException {
        // A name containing "/" is used as a path below History, without the SCAN_ prefix.
        File txt = new File(HISTORY, (name.contains("/") ? name : "SCAN_" + name) + ".txt");
        if (lines.length > 0) {
            Fixtures.jpeg(new File(txt.getPath().replace(".txt", ".jpg")), lines);
        }
        // Needed for names like "Work/SCAN_00" whose folder may not exist yet.
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), text.getBytes("UTF-8"));
        return txt;
    }

    static String read(File f) {
        try {
            // trim drops the trailing newline that line-based reading adds. A missing file reads
            // as "", so until conditions stay false instead of throwing.
            return Fixtures.read(f).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** Drags from one image point to another on FingerPaint's picture. */
    static void drag(FingerPaint paint, float left, float top, float right, float bottom) {
        ImageView view = paint.findViewById(R.id.drawimg);
        // The image matrix maps picture pixels to view pixels, so the drag hits the same part of
        // the picture at any scale.
        Matrix m = view.getImageMatrix();
        float[] p = {left, top, right, bottom};
        m.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down lands at the mapped top-left. The two moves and the up land at the bottom-right
            // plus 0, 1 and 2 pixels, so each event moves a little.
            float x = i == 0 ? p[0] : p[2] + i - 1, y = i == 0 ? p[1] : p[3] + i - 1;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, y, 0));
        }
    }

    /** The tiles' texts in order: a scan's preview, a folder's name. */
    static List<String> shown(AllScans scans) {
        RecyclerView rv = scans.findViewById(R.id.rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View tile = rv.getChildAt(i);
            String preview = ((TextView) tile.findViewById(R.id.scan_preview)).getText().toString();
            // A folder tile has an empty preview, so its title, the folder name, is used.
            texts.add(preview.isEmpty() ? ((TextView) tile.findViewById(R.id.scan_title)).getText().toString() : preview);
        }
        return texts;
    }

    static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts in natural string order.
        copy.sort(null);
        return copy;
    }

    /** Waits for the tile showing text and gives it. */
    static View tile(AllScans scans, String text) throws InterruptedException {
        RecyclerView rv = scans.findViewById(R.id.rv);
        Fixtures.until("the tile " + text, () -> shown(scans).contains(text));
        // shown lists the laid-out children in order, so its index is also the child index.
        return rv.getChildAt(shown(scans).indexOf(text));
    }

    /** Long-presses the first tile, taps the others, and picks an item of the selection action bar. */
    static void action(AllScans scans, int id, String... texts) throws InterruptedException {
        // The long press starts selection mode, and later taps add tiles to it.
        assertTrue(tile(scans, texts[0]).performLongClick());
        for (int i = 1; i < texts.length; i++) {
            tile(scans, texts[i]).performClick();
        }
        // The action bar's menu is found by searching its view tree for the ActionMenuView.
        actionMenu(scans.findViewById(R.id.action_mode_bar)).performIdentifierAction(id, 0);
    }

    static Menu actionMenu(View view) {
        // Depth-first: the first ActionMenuView found wins, and null means there is none.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /** The item of the toolbar's menu (or its overflow submenu) with this title. */
    static MenuItem menuItem(Activity activity, String title) {
        return Fixtures.item(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu(), title);
    }

    /** Types text into the open dialog's field and presses one of its buttons. */
    static void answer(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(button).performClick();
        // Idling runs the click's queued work, such as a toast or a new folder, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickText(View view, String text) {
        // Every matching TextView in the tree is clicked, not only the first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
