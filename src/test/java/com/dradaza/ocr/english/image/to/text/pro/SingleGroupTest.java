/*
 * Robolectric tests that drive the folder screen SingleGroup over a real Receipts folder under
 * History. Each test writes scans as .jpg and .txt pairs, opens the screen with "grouppath", and
 * then checks two things: the text on the RecyclerView tiles and the files left on disk. The
 * helpers run the main looper before reading views, so posted list updates have landed. find walks
 * the view tree for a label, which lets a test click bottom sheet rows, action mode buttons and
 * dialog fields by their text. Some tests follow a scan into SingleScan, OCRProcess, OcrTask or
 * OcrFailureListener and back.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.ml.vision.FirebaseVision;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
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

/** Job 16: the folder screen, started by an intent with "grouppath". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class SingleGroupTest {
    /**
     * The order matters: the first test expects the screen to request these one at a time, in
     * exactly this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Parent of the group folder; scans moved out of the group land here directly.
     */
    private final File history = new File(MainActivity.DATA_PATH + "History");
    private final File group = new File(history, "Receipts");
    /**
     * Deleted in clean, so the check that opening the screen copies the English pack sees a fresh
     * copy and not one left by an earlier test.
     */
    private final File tessdata = new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata");

    /**
     * Runs both before and after each test, so folders, moved scans and the pack copy never carry
     * over between tests.
     */
    @Before
    @After
    public void clean() {
        // Bills is created by the rename test. The files go first because File.delete returns
        // false on a non-empty directory; only one level of files is removed.
        for (File dir : new File[]{group, new File(history, "Bills")}) {
            if (dir.exists()) {
                for (File f : dir.listFiles()) {
                    f.delete();
                }
                dir.delete();
            }
        }
        // Scans moved out are named SCAN_ in History itself, and the prefix filter leaves other
        // History entries alone. listFiles gives null when History is missing, so the empty array
        // stands in for it.
        File[] moved = history.listFiles((d, name) -> name.startsWith("SCAN_"));
        for (File f : moved == null ? new File[0] : moved) {
            f.delete();
        }
        // File.delete on a missing file only returns false, so this is harmless when no pack was
        // copied.
        tessdata.delete();
    }

    /** Three scans, oldest first: the .txt (with its .jpg) of each text. */
    private File[] scans(String... texts) throws Exception {
        File[] files = new File[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // The image text differs from the .txt text; the tiles show the .txt content.
            Fixtures.jpeg(new File(group, "SCAN_" + i + ".jpg"), "Page " + i);
            files[i] = new File(group, "SCAN_" + i + ".txt");
            Files.write(files[i].toPath(), texts[i].getBytes(StandardCharsets.UTF_8));
            // Timestamps a minute apart, e.g. i = 2 gives 1600000120000, so SCAN_0 is the oldest.
            // The tests expect the tiles in this order.
            files[i].setLastModified(1600000000000L + i * 60000L);
        }
        return files;
    }

    /**
     * All three permissions are granted before setup, so the list loads on the first resume,
     * unlike the permission test.
     */
    private ActivityController<SingleGroup> open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleGroup.class);
        intent.putExtra("grouppath", group.getAbsolutePath());
        return Robolectric.buildActivity(SingleGroup.class, intent).setup();
    }

    /**
     * Runs the tasks posted to the main looper, such as adapter changes made after a click or a
     * result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out; the
     * large-screen qualifier on the class leaves room for every tile.
     */
    private static View tile(Activity a, int position) {
        idle();
        return ((RecyclerView) a.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text each tile shows, top to bottom. */
    private static List<String> tiles(Activity a) {
        idle();
        RecyclerView rv = a.findViewById(R.id.rv);
        List<String> texts = new ArrayList<>();
        // Reads the laid-out children rather than the adapter, so the list matches what a user
        // sees, in layout order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.scan_preview)).getText().toString());
        }
        return texts;
    }

    /** Clicks the shown view with this text (a bottom sheet row, an action mode button). */
    private static void click(View root, String text) {
        View view = find(root, text);
        // The label is the failure message, so a missing button names itself.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /**
     * Depth-first and case-insensitive; the first match in child order wins, and null comes back
     * when no TextView carries the text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The newest dialog is the sheet that the last tile tap opened.
     */
    private static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void menu(Activity a, String title) {
        // Idling first lets the toolbar menu finish inflating before the item is looked up by its
        // title.
        idle();
        a.onOptionsItemSelected(Fixtures.item(((Toolbar) a.findViewById(R.id.toolbar)).getMenu(), title));
        idle();
    }

    @Test
    public void asksForEachPermissionInTurnThenListsTheFolder() throws Exception {
        scans("Apples and pears");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleGroup.class);
        intent.putExtra("grouppath", group.getAbsolutePath());
        // Unlike open(), nothing is granted here, so each resume has to ask.
        ActivityController<SingleGroup> controller = Robolectric.buildActivity(SingleGroup.class, intent).setup();
        SingleGroup activity = controller.get();
        for (String permission : PERMISSIONS) {
            // Each pass expects a request for one permission alone, and no tiles until all are
            // granted.
            assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(0, tiles(activity).size());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            // Pause then resume makes onResume check again and ask for the next missing
            // permission.
            controller.pause().resume();
        }
        assertEquals(Arrays.asList("Apples and pears"), tiles(activity));

        // Request code 1 with a denial drives the refusal path, which shows the toast and closes
        // the screen.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Text Scanner app cannot do anything without this permission.", ShadowToast.getTextOfLatestToast());
        // closed, so onResume does not ask again at once
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheFolderAndOpensAScan() throws Exception {
        File[] files = scans("Apples and pears", "Plums and cherries", "Pear cake");
        SingleGroup activity = open().get();
        assertEquals("Receipts", ((TextView) activity.findViewById(R.id.actitle)).getText().toString());
        assertEquals(Arrays.asList("Apples and pears", "Plums and cherries", "Pear cake"), tiles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.no_items).getVisibility());
        // the English pack is copied from the assets into the storage root
        assertTrue(tessdata.exists());
        // Only the length is compared against the system Tesseract pack.
        assertEquals(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").length(), tessdata.length());

        tile(activity, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleScan.class.getName(), intent.getComponent().getClassName());
        assertEquals(files[0].getAbsolutePath(), intent.getStringExtra("txtfilepath"));
        // All paths of the folder, oldest first, so SingleScan can page through them.
        assertEquals(Arrays.asList(files[0].getAbsolutePath(), files[1].getAbsolutePath(), files[2].getAbsolutePath()),
                intent.getStringArrayListExtra("files_array_list"));

        // the user pages to the next scan and deletes that one
        SingleScan scan = Robolectric.buildActivity(SingleScan.class, intent).setup().get();
        // Moves SingleScan from files[0] to files[1], so the delete below targets the second scan.
        scan.findViewById(R.id.next).performClick();
        idle();
        MenuItem delete = null;
        Menu menu = ((Toolbar) scan.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // The delete action is the second entry of the submenu on the action bar.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) {
                delete = menu.getItem(i).getSubMenu().getItem(1);
            }
        }
        scan.onOptionsItemSelected(delete);
        // Hands SingleScan's result code back to the folder, as the platform would on return,
        // which makes it reload the list.
        shadowOf(activity).receiveResult(intent, shadowOf(scan).getResultCode(), null);
        assertFalse(files[1].exists());
        assertEquals(Arrays.asList("Apples and pears", "Pear cake"), tiles(activity));
    }

    @Test
    public void pendingScansAreCancelledOrRecognisedThroughOcrTask() throws Exception {
        File[] files = scans("Apples and pears", "inprogress[eng]", "inprogress[eng]");
        SingleGroup activity = open().get();

        // a failure of the on-device recognizer after OcrTask wrote its file leaves the retry marker
        File written = new File(group, "SCAN_written.txt");
        // The empty file stands for the output OcrTask had already written before the recognizer
        // failed.
        Files.write(written.toPath(), new byte[0]);
        OcrTask task = new OcrTask(activity, written, "eng", Fixtures.page("Plums"));
        new OcrFailureListener(task, FirebaseVision.getInstance().getOnDeviceTextRecognizer())
                .onFailure(new java.io.IOException("offline"));
        assertEquals("tryagain[eng]", Fixtures.read(written));
        written.delete();
        // Both inprogress[eng] files show as pending; the failure above touched only its own file.
        assertEquals(Arrays.asList("Apples and pears", "Extracting text…", "Extracting text…"), tiles(activity));

        tile(activity, 1).performClick();
        click(sheet(), "Cancel Extraction");
        // Cancelling removes the .jpg as well as the .txt of that scan.
        assertFalse(files[1].exists());
        assertFalse(new File(group, "SCAN_1.jpg").exists());

        // English takes OcrTask's listed-language branch, which gives the retry marker
        Fixtures.until("the retry marker", () -> tiles(activity).contains("Text extraction failed. Tap to retry."));
        assertEquals("tryagain[eng]", Fixtures.read(files[2]));
        assertEquals(Arrays.asList("Apples and pears", "Text extraction failed. Tap to retry."), tiles(activity));

        tile(activity, 1).performClick();
        click(sheet(), "Retry");
        // Retry puts the scan back to pending, and the run then fails again to the same marker.
        assertEquals(Arrays.asList("Apples and pears", "Extracting text…"), tiles(activity));
        Fixtures.until("the retry marker", () -> tiles(activity).contains("Text extraction failed. Tap to retry."));

        tile(activity, 1).performClick();
        click(sheet(), "Delete");
        assertFalse(files[2].exists());
        assertEquals(Arrays.asList("Apples and pears"), tiles(activity));
    }

    @Test
    public void anImportedImageJoinsTheFolderAsAPendingScan() throws Exception {
        scans("Apples and pears");
        ActivityController<SingleGroup> controller = open();
        SingleGroup activity = controller.get();
        activity.findViewById(R.id.fabImport).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // "galary" is the value SingleGroup passes; the group path rides along so the import lands
        // in this folder.
        assertEquals("galary", intent.getStringExtra("pickby"));
        assertEquals(group.getAbsolutePath(), intent.getStringExtra("grouppath"));
        // Pausing lets the resume below reload the list after OCRProcess finishes.
        controller.pause();

        OCRProcess process = Robolectric.buildActivity(OCRProcess.class, intent).setup().get();
        File picked = Fixtures.jpeg(new File(group, "picked.jpg"), "Plums");
        // The first activity OCRProcess starts gets the picked file as its result data.
        shadowOf(process).receiveResult(shadowOf(process).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        // The second activity it starts returns OK with no data, after which OCRProcess closes.
        shadowOf(process).receiveResult(shadowOf(process).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(process.isFinishing());

        controller.resume();
        assertEquals(Arrays.asList("Apples and pears", "Extracting text…"), tiles(activity));
        Fixtures.until("the retry marker", () -> tiles(activity).contains("Text extraction failed. Tap to retry."));
    }

    @Test
    public void searchKeepsExactlyTheScansWhoseTextHoldsTheQuery() throws Exception {
        scans("Apples and pears", "Plums and cherries", "Pear cake");
        SingleGroup activity = open().get();
        idle();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        assertEquals(View.GONE, activity.findViewById(R.id.actitle).getVisibility());
        // Upper-case PEAR still keeps "Apples and pears" and "Pear cake", so the match ignores
        // case; "Plums and cherries" drops out.
        search.setQuery("PEAR", false);
        // Polls, since the filtered list can arrive after setQuery returns.
        Fixtures.until("the filter", () -> tiles(activity).size() == 2);
        assertEquals(Arrays.asList("Apples and pears", "Pear cake"), tiles(activity));
        search.setQuery("", false);
        Fixtures.until("the whole list", () -> tiles(activity).size() == 3);
    }

    @Test
    public void selectedScansMoveOutToHistory() throws Exception {
        File[] files = scans("Apples and pears", "Plums and cherries", "Pear cake");
        SingleGroup activity = open().get();
        // The long click starts selection with tile 0, and the plain click then adds tile 2.
        tile(activity, 0).performLongClick();
        tile(activity, 2).performClick();
        click(activity.getWindow().getDecorView(), "Move out");
        // Moved scans are renamed SCAN_00, SCAN_01 in selection order, each with its image.
        assertEquals("Apples and pears", Fixtures.read(new File(history, "SCAN_00.txt")));
        assertTrue(new File(history, "SCAN_00.jpg").exists());
        assertEquals("Pear cake", Fixtures.read(new File(history, "SCAN_01.txt")));
        assertTrue(new File(history, "SCAN_01.jpg").exists());
        assertFalse(files[0].exists());
        assertEquals(Arrays.asList("Plums and cherries"), tiles(activity));
        assertEquals("Scans moved to outer folder.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedScansAreCopiedSharedAndDeleted() throws Exception {
        File[] files = scans("Apples and pears", "Plums and cherries", "Pear cake");
        SingleGroup activity = open().get();
        // The menu entry opens the same selection mode that a long click opens.
        menu(activity, "Copy/Share/Delete");
        tile(activity, 2).performClick();
        click(activity.getWindow().getDecorView(), "Copy");
        String copied = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // (?s) lets .* cross line breaks. Each copied scan is a "Scan @" header, a dashed rule,
        // its text and two blank lines, with scans 0 and 2 in that order.
        assertTrue(copied, copied.matches("(?s)Scan @ .*\n-+\nApples and pears\n\n\nScan @ .*\n-+\nPear cake\n\n\n"));

        tile(activity, 1).performLongClick();
        click(activity.getWindow().getDecorView(), "Share");
        // Share starts a chooser, so the real send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Plums and cherries"));

        tile(activity, 1).performLongClick();
        click(activity.getWindow().getDecorView(), "Delete");
        assertFalse(files[1].exists());
        assertFalse(new File(group, "SCAN_1.jpg").exists());
        assertEquals(Arrays.asList("Apples and pears", "Pear cake"), tiles(activity));
    }

    @Test
    public void theGroupIsRenamedAndDeleted() throws Exception {
        scans("Apples and pears");
        SingleGroup activity = open().get();
        // A name of spaces counts as empty, and the folder stays as it was.
        rename(activity, "  ");
        assertEquals("empty string not allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(group.exists());

        // another group's name: the rename fails and the screen stays on this group
        File bills = new File(history, "Bills");
        // Writing into Bills makes a non-empty folder with that name, so the rename target is
        // taken.
        Fixtures.jpeg(new File(bills, "SCAN_9.jpg"), "Gas");
        rename(activity, "Bills");
        assertEquals("Receipts", ((TextView) activity.findViewById(R.id.actitle)).getText().toString());
        assertEquals(Arrays.asList("Apples and pears"), tiles(activity));
        Fixtures.delete(bills);

        // With Bills removed, the rename goes through and the scans move with the folder.
        rename(activity, "Bills");
        assertEquals("Bills", ((TextView) activity.findViewById(R.id.actitle)).getText().toString());
        assertFalse(group.exists());
        assertEquals("Apples and pears", Fixtures.read(new File(bills, "SCAN_0.txt")));
        assertEquals(Arrays.asList("Apples and pears"), tiles(activity));

        menu(activity, "Delete Group");
        // Positive confirms the group deletion, which also closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(bills.exists());
        assertTrue(activity.isFinishing());
    }

    private static void rename(SingleGroup activity, String name) {
        menu(activity, "Rename");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), "Receipts")).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
