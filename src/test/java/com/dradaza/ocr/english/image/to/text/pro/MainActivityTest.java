/*
 * Robolectric tests drive MainActivity the way a user would: they click its views and menu items,
 * answer the activities it starts with results, and check views, dialogs, toasts, preferences and
 * files under DATA_PATH. Every test calls start() first, which stores the controller and returns
 * the live activity. The helpers pick() and extract() build on each other, going from gallery
 * request to picked image to OCR text page to licence dialog. Work that runs in the background is
 * awaited with Fixtures.until, which keeps the main looper running. Because DATA_PATH is shared,
 * clean() resets it around each test.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import languagepack.LanguagePackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-9: MainActivity as the launcher, and the screens it opens, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards. newFile throws if the
     * name already exists, so a test can call pick() or extract() with "page.jpg" only once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder where MainActivity looks for installed packs. Tests delete or add *.traineddata
     * files here to change which languages count as installed.
     */
    private final File tessdata = new File(MainActivity.DATA_PATH + "tessdata");
    /**
     * Holds only the activity from the latest start(), so pause() and resume() in a test act on
     * that activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs before and after each test, so every test starts with only English installed and leaves
     * nothing behind for the next one.
     */
    @Before
    @After
    public void clean() throws IOException {
        LanguagePackServer.route();
        // Removes the whole app folder, including History and temporary erase files. The extract
        // test relies on this when it expects an empty History at first.
        Fixtures.delete(new File(MainActivity.DATA_PATH));
        // With English in place, start() shows no install dialog unless a test deletes the pack
        // again.
        Fixtures.installEnglish();
    }

    /**
     * setup() takes the activity through create, start and resume. idle() then runs any
     * main-thread work posted during those steps, such as dialogs, before the test looks at the
     * views.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Searches the toolbar menu and its submenus for an item with exactly this title, as it is
     * spelled in the menu (e.g. "galary"). Fails with an AssertionError if no item matches.
     */
    private static MenuItem item(Activity activity, String title) {
        return Fixtures.item(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu(), title);
    }

    /**
     * Returns the newest alert dialog shown since the last ShadowAlertDialog.reset(), or null. The
     * first test resets it so it can assert that no dialog appeared.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so any listener work posted to the main looper has finished before the
     * caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Returns null when the ImageView has no drawable, as while the image is away in FingerPaint.
     * Otherwise it assumes the drawable is a BitmapDrawable.
     */
    private static Bitmap shown(MainActivity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.zoomableImageView)).getDrawable();
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    /** Picks the image through the gallery menu item, as the gallery app would answer. */
    private static void pick(MainActivity a, File image) {
        // Selecting the item starts a GET_CONTENT request. The test pops that request and answers
        // it through receiveResult, which reaches the activity's result handling just as the
        // gallery's answer would.
        a.onOptionsItemSelected(item(a, "galary"));
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gallery, then Extract text; returns the text once the text page and the licence answer show. */
    private String extract(MainActivity a, String... lines) throws Exception {
        // Writes a fresh JPEG of the given lines and picks it, then starts OCR.
        pick(a, Fixtures.jpeg(tmp.newFile("page.jpg"), lines));
        a.findViewById(R.id.extract_text).performClick();
        TextView text = a.findViewById(R.id.ocr_result_edit);
        // OCR runs off the main thread, so the test waits for the text view to appear, then for
        // the licence dialog, which comes after it.
        Fixtures.until("the text page", () -> text.getVisibility() == View.VISIBLE);
        Fixtures.until("the licence answer", () -> "Application not licensed".equals(title(dialog())));
        return text.getText().toString();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a null title into the text "null", so the comparison in extract
        // simply fails until the right dialog is shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Counts pixels whose red channel is below 128. On an image that is already black and white,
     * this is the number of black pixels, which lets a test compare two thresholds.
     */
    private static int dark(Bitmap b) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : pixels) {
            n += Color.red(p) < 128 ? 1 : 0;
        }
        return n;
    }

    // Job 1, and RateUs' rule: the prompt after five launches over three days, until "No, thanks"
    @Test
    public void startOffersTheLanguagePackOrWelcomesAndCountsTheLaunch() throws Exception {
        // With no English pack, start() must offer the install and keep the welcome hint hidden.
        Files.delete(new File(tessdata, "eng.traineddata").toPath());
        MainActivity a = start();
        assertEquals("You should install language pack to continue.", message(dialog()));
        assertEquals(View.GONE, a.findViewById(R.id.welcom_ins).getVisibility());

        Fixtures.installEnglish();
        // Reset so that dialog() returns null unless this start shows a new dialog.
        ShadowAlertDialog.reset();
        a = start();
        assertNull(dialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.welcom_ins).getVisibility());
        // Each start adds one to launch_count; this is the first launch that has a pack installed.
        assertEquals(1, a.getSharedPreferences("rateus", Context.MODE_PRIVATE).getLong("launch_count", 0));

        // Sets the count to 4 with the first launch four days back, so the next start is the fifth
        // launch after more than three days and must show the prompt. commit() writes
        // synchronously before that start.
        a.getSharedPreferences("rateus", Context.MODE_PRIVATE).edit().putLong("launch_count", 4)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        a = start();
        assertEquals("Rate Us", shadowOf(dialog()).getTitle().toString());
        // The negative button declines the prompt, so the start after it shows no dialog.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        ShadowAlertDialog.reset();
        start();
        assertNull(dialog());
    }

    // Job 2
    @Test
    public void installDownloadsTheLanguagePack() throws Exception {
        Files.delete(new File(tessdata, "eng.traineddata").toPath());
        MainActivity a = start();
        // The positive button starts the download, and a ProgressDialog stays up while it runs.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Fixtures.until("the welcome hint", () -> a.findViewById(R.id.welcom_ins).getVisibility() == View.VISIBLE);
        // The installed file must be exactly as long as the system's eng.traineddata.
        assertEquals(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").length(),
                new File(tessdata, "eng.traineddata").length());
    }

    // Job 2's error path: a pack that can't be written gives the error dialog, whose Ok closes the app
    @Test
    public void aFailedInstallSaysSoAndCloses() throws Exception {
        // A plain file named tessdata stands where the folder should be, so writing the pack
        // fails.
        Fixtures.delete(tessdata);
        tessdata.createNewFile();
        MainActivity a = start();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Fixtures.until("the error dialog", () -> message(dialog()).startsWith("Cant able to install"));
        // Pressing Ok on the error dialog finishes the activity.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    // Job 3
    @Test
    public void theLanguageButtonChoosesAnInstalledPack() throws Exception {
        // Adds a second installed pack by copying Gujarati from the system tessdata folder.
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata/guj.traineddata").toPath(),
                new File(tessdata, "guj.traineddata").toPath());
        MainActivity a = start();
        Button button = a.findViewById(R.id.lang_opt);
        assertEquals("English", button.getText().toString());
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        // The menu shows the two installed packs in any order, followed by "Other" as the third
        // entry.
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("English", "Gujarati")));
        assertEquals("Other", titles.get(2));
        MenuItem gujarati = popup.getMenu().getItem(titles.indexOf("Gujarati"));
        // The shadow keeps the popup's listener, so the test calls it directly rather than
        // clicking a view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(gujarati);
        assertEquals("Gujarati", button.getText().toString());
        assertEquals("guj", a.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", null));

        // the pack is gone: back to English
        Files.delete(new File(tessdata, "guj.traineddata").toPath());
        // pause() then resume() makes the activity check again which packs exist. With guj gone,
        // both the button and the saved "lang" fall back to English.
        controller.pause().resume();
        assertEquals("English", button.getText().toString());
        assertEquals("eng", a.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", null));
    }

    // Job 4, and its error path: a pack the server lacks is refused with a message
    @Test
    public void otherDownloadsAPackThatCanThenBeChosen() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.lang_opt).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Only English is installed here, so the menu is [English, Other] and index 1 is Other.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1)); // Other
        // Pausing here lets the later resume() pick up the pack downloaded on the other screen.
        controller.pause();
        // Starts ManageLanguages with the very intent that MainActivity sent.
        ManageLanguages m = Robolectric.buildActivity(ManageLanguages.class, next(a)).setup().get();
        // The list is the first child of the content view. Positions follow the languagenames
        // array, which is why indexOf gives the row to click.
        ListView list = (ListView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        List<String> names = Arrays.asList(m.getResources().getStringArray(R.array.languagenames));
        // The server has no Afrikaans pack, so this click ends in the failure toast and creates no
        // file.
        list.performItemClick(null, names.indexOf("Afrikaans"), 0);
        Fixtures.until("the refusal", () -> "Download failed. Check the network and try again."
                .equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(null, names.indexOf("Gujarati"), 0);
        // A successful download finishes ManageLanguages.
        Fixtures.until("the download", m::isFinishing);
        assertEquals(new File("/usr/share/tesseract-ocr/5/tessdata/guj.traineddata").length(),
                new File(tessdata, "guj.traineddata").length());
        assertFalse(new File(tessdata, "afr.traineddata").exists());
        // After the download, the row's label gains "  (installed)", with two spaces before it.
        assertEquals("Gujarati  (installed)", list.getAdapter().getItem(names.indexOf("Gujarati")));
        controller.resume();
        assertEquals("Gujarati", ((Button) a.findViewById(R.id.lang_opt)).getText().toString());
    }

    // Job 5: the gallery's image shows on the input page; an unreadable one says so
    @Test
    public void theGalleryImageShowsOnTheInputPage() throws Exception {
        MainActivity a = start();
        // An empty file cannot be decoded, so a toast appears and the image part stays hidden.
        pick(a, tmp.newFile("broken.jpg"));
        assertEquals("failed to read file.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.image_part).getVisibility());
        pick(a, Fixtures.jpeg(tmp.newFile("page.jpg"), "HELLO WORLD"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_part).getVisibility());
        // A one-line page is 1200×200, a ratio of 6:1. Shown 1280 wide, its height is 1280 / 6 =
        // 213 in integer division.
        assertEquals(1280, shown(a).getWidth());
        assertEquals(1280 / 6, shown(a).getHeight());
    }

    // Job 5's other sources: the camera writes OCRApp/temp.jpg; an image shared or opened by another app
    @Test
    public void cameraAndSharedImagesShowToo() throws Exception {
        MainActivity a = start();
        a.onOptionsItemSelected(item(a, "camera"));
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // Writes the picture to the path the request gave in EXTRA_OUTPUT, then answers OK with no
        // data, the way a camera app would.
        Fixtures.jpeg(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "HELLO");
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_part).getVisibility());

        Uri shared = Uri.fromFile(Fixtures.jpeg(tmp.newFile("shared.jpg"), "HELLO"));
        // A new activity launched with ACTION_SEND and the image in EXTRA_STREAM shows that image
        // straight away.
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_part).getVisibility());
        // Opening an empty file through ACTION_VIEW gives "Unsupported file.." and no image.
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.fromFile(tmp.newFile("broken.jpg")))).setup().get();
        assertEquals("Unsupported file..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.image_part).getVisibility());
    }

    // Job 6: enhance makes the image black and white, its bar sets the threshold, off restores it;
    // rotate; erase opens FingerPaint, the image comes back on return with the marked rectangles
    // white, and Extract text reads the rest
    @Test
    public void enhanceRotateAndErase() throws Exception {
        MainActivity a = start();
        Bitmap grey = Fixtures.page("HELLO WORLD", "OPEN THE DOOR", "TEXT SCANNER");
        // A black wash with alpha 64 darkens the white to about 191, below the 200 checked next.
        // That way the later turn to pure white is visible.
        new Canvas(grey).drawColor(Color.argb(64, 0, 0, 0));
        File file = tmp.newFile("grey.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        pick(a, file);
        // Kept so the test can check that turning enhance off restores this exact pixel.
        int background = shown(a).getPixel(5, 5);
        assertTrue(Color.red(background) < 200);
        SwitchCompat enhance = a.findViewById(R.id.enhanceswitch);
        enhance.performClick();
        // Enhancing runs in the background; the test waits for the corner to become pure white.
        Fixtures.until("black and white", () -> shown(a).getPixel(5, 5) == Color.WHITE);
        int black = dark(shown(a));
        assertTrue(black > 1000);
        ((SeekBar) a.findViewById(R.id.seek)).setProgress(36);
        // At this bar position the test expects fewer black pixels than at the default threshold.
        Fixtures.until("a higher threshold", () -> dark(shown(a)) < black);
        // The switch is disabled while an enhance runs, so the test waits for it before turning it
        // off.
        Fixtures.until("the switch", enhance::isEnabled);
        enhance.performClick();
        assertEquals(background, shown(a).getPixel(5, 5));

        Bitmap before = shown(a);
        a.onOptionsItemSelected(item(a, "Rotate"));
        // Rotating by a quarter turn swaps the width and the height.
        assertEquals(before.getWidth(), shown(a).getHeight());

        // The erase button is shown only while enhance is on, so the switch is turned back on
        // first.
        enhance.performClick();
        Fixtures.until("the erase button", () -> a.findViewById(R.id.eraseopt).getVisibility() == View.VISIBLE
                && enhance.isEnabled());
        a.findViewById(R.id.eraseopt).performClick();
        Fixtures.until("FingerPaint", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent erase = shadowOf(a).getNextStartedActivityForResult().intent;
        // The image goes to FingerPaint as a file at DATA_PATH + "temperase.jpg", named in the
        // "image-path" extra.
        assertEquals(MainActivity.DATA_PATH + "temperase.jpg", erase.getStringExtra("image-path"));
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, erase).setup().get();
        // Leaving FingerPaint with back gives RESULT_CANCELED, and the enhanced image must come
        // back unchanged.
        paint.onBackPressed();
        shadowOf(a).receiveResult(erase, Activity.RESULT_CANCELED, null);
        Fixtures.until("the image again", () -> shown(a) != null && shown(a).getPixel(5, 5) == Color.WHITE);

        a.findViewById(R.id.eraseopt).performClick();
        Fixtures.until("FingerPaint", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        erase = shadowOf(a).getNextStartedActivityForResult().intent;
        paint = Robolectric.buildActivity(FingerPaint.class, erase).setup().get();
        // the gallery scaled the page's 400 px height to 1920: the second line lies between 696
        // and 1224
        AllScansTest.drag(paint, 190, 696, 5300, 1224);
        // Chooses FingerPaint's first menu item after the drag; together with the OK result, the
        // marked rectangle comes back white.
        paint.onOptionsItemSelected(shadowOf(paint).getOptionsMenu().getItem(0));
        shadowOf(a).receiveResult(erase, Activity.RESULT_OK, null);
        Fixtures.until("the image again", () -> shown(a) != null);
        // After the return, temperase.txt no longer exists.
        assertFalse(new File(MainActivity.DATA_PATH + "temperase.txt").exists());
        a.findViewById(R.id.extract_text).performClick();
        TextView text = a.findViewById(R.id.ocr_result_edit);
        Fixtures.until("the text page", () -> text.getVisibility() == View.VISIBLE);
        // Whitespace is collapsed so line breaks do not matter. The erased second line must be
        // missing from the text.
        assertEquals("HELLO WORLD TEXT SCANNER", text.getText().toString().trim().replaceAll("\\s+", " "));
    }

    // Job 7: real OCR of the picked image, saved under History; then the licence check refuses.
    // Without an image a dialog says so.
    @Test
    public void extractTextReadsTheImageSavesItAndChecksTheLicence() throws Exception {
        MainActivity a = start();
        File history = new File(MainActivity.DATA_PATH + "History");
        // With no image picked, a dialog explains this and nothing is written. History already
        // exists after start(), since list() returns an array here.
        a.findViewById(R.id.extract_text).performClick();
        assertEquals("No image to scan. Tab camera or gallery to start scan.", message(dialog()));
        assertEquals(0, history.list().length);

        String text = extract(a, "HELLO WORLD", "OPEN THE DOOR");
        // The recognized text is passed as the failure message so a mismatch shows what OCR read.
        assertTrue(text, text.contains("HELLO WORLD\nOPEN THE DOOR"));
        File[] saved = history.listFiles();
        assertEquals(1, saved.length);
        // Each scan is saved as SCAN_ followed by word characters and .txt, and the file holds the
        // trimmed text.
        assertTrue(saved[0].getName().matches("SCAN_\\w+\\.txt"));
        assertEquals(text.trim(), new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
        assertEquals("This application is not licensed. Please purchase it from the store.", message(dialog()));
        // The negative button of the licence dialog finishes the activity.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    // Job 8: copy, share, switch back to the image; back asks before closing
    @Test
    public void theTextPageCopiesSharesSwitchesAndAsksBeforeClosing() throws Exception {
        MainActivity a = start();
        String text = extract(a, "HELLO WORLD").trim();
        a.findViewById(R.id.clipboard).performClick();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.share).performClick();
        // Share goes through a chooser; the real share intent is the chooser's EXTRA_INTENT.
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.switchimg).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_part).getVisibility());
        // The first back press only returns from the image to the text page; the second asks
        // before closing.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ocr_result_edit).getVisibility());
        a.onBackPressed();
        assertEquals("Do you want to close this app?", message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    // Job 9: the drawer's and the menu's screens, share, mail and store pages
    @Test
    public void drawerAndMenuOpenTheirScreensAndPages() {
        MainActivity a = start();
        Menu nav = ((NavigationView) a.findViewById(R.id.navigation)).getMenu();
        // Parallel arrays: each drawer id is paired with the activity class it must start.
        int[] screens = {R.id.nav_history, R.id.nav_settings, R.id.nav_help};
        Class<?>[] classes = {AllScans.class, SettingsActivity.class, Help.class};
        for (int i = 0; i < screens.length; i++) {
            nav.performIdentifierAction(screens[i], 0);
            assertEquals(classes[i].getName(), next(a).getComponent().getClassName());
        }
        nav.performIdentifierAction(R.id.nav_share, 0);
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the app's store id, taken from its package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + a.getPackageName()));
        nav.performIdentifierAction(R.id.nav_feedback, 0);
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The store page is built from the package name; Rate, Rate Us and Buy pro must all open
        // it.
        String store = "market://details?id=" + a.getPackageName();
        nav.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(store, next(a).getDataString());

        a.onOptionsItemSelected(item(a, "Settings"));
        assertEquals(SettingsActivity.class.getName(), next(a).getComponent().getClassName());
        a.onOptionsItemSelected(item(a, "Rate Us"));
        assertEquals(store, next(a).getDataString());
        a.onOptionsItemSelected(item(a, "Buy pro"));
        assertEquals(store, next(a).getDataString());
        a.onOptionsItemSelected(item(a, "More Apps"));
        // More Apps opens a store search by publisher, not a details page.
        assertTrue(next(a).getDataString().startsWith("market://search?q=pub:"));
    }
}
