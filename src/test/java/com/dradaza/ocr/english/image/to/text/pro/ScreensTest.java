package com.dradaza.ocr.english.image.to.text.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10-12: FingerPaint, SettingsActivity and Help, opened as the app opens them; AdContainer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final File history = new File(MainActivity.DATA_PATH + "History");

    @Before
    public void clean() throws Exception {
        File[] files = history.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        Fixtures.installEnglish();
    }

    /** Opens the screen from MainActivity's drawer. */
    private static <T extends android.app.Activity> T fromDrawer(MainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void touch(ImageView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger drag from (x0, y0) to (x1, y1), in view pixels. */
    private static void drag(ImageView view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    // Job 10: drag rectangles, undo the last, a tap adds none, pick the size; apply appends the rectangles to the
    // scan's .txt in image pixels; back discards the image and its .txt
    @Test
    public void fingerPaintMarksRegionsOfAScan() throws Exception {
        File image = Fixtures.jpeg(new File(history, "SCAN_01.jpg"), "HELLO WORLD");
        File text = new File(history, "SCAN_01.txt");
        Files.write(text.toPath(), "inprogress[eng]".getBytes("UTF-8"));
        Intent intent = new Intent().putExtra("image-path", image.getPath());
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, intent).setup().get();
        // the view shows the 1200 x 200 image at 320 / 1200 of its size, 152.3 px from the top
        ImageView view = paint.findViewById(R.id.drawimg);
        drag(view, 30, 160, 150, 200);
        drag(view, 201, 153, 310, 205);
        drag(view, 100, 170, 120, 180);
        paint.findViewById(R.id.clear_draw).performClick();
        // a tap after a drag adds no rectangle
        touch(view, MotionEvent.ACTION_DOWN, 250, 170);
        touch(view, MotionEvent.ACTION_UP, 250, 170);
        paint.findViewById(R.id.draw_size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(R.drawable.ic_esizesmall,
                shadowOf(((ImageView) paint.findViewById(R.id.draw_size)).getDrawable()).getCreatedFromResId());
        paint.onOptionsItemSelected(shadowOf(paint).getOptionsMenu().getItem(0));
        assertTrue(paint.isFinishing());
        assertEquals("inprogress[eng]\n112,28,562,178\n753,2,1162,197\n",
                new String(Files.readAllBytes(text.toPath()), "UTF-8"));

        Robolectric.buildActivity(FingerPaint.class, intent).setup().get().onBackPressed();
        assertFalse(image.exists());
        assertFalse(text.exists());
    }

    // Job 11: the switch turns off the confirmation that MainActivity's back asks for
    @Test
    public void settingsTurnsOffTheExitConfirmation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = fromDrawer(main, R.id.nav_settings, SettingsActivity.class);
        SwitchCompat confirm = settings.findViewById(R.id.prefconfirm);
        assertTrue(confirm.isChecked());
        confirm.performClick();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.prefconfirm)).isChecked());
    }

    // Job 12: the help text, each [img src=name/] shown as that drawable
    @Test
    public void helpShowsItsTextWithInlineIcons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Help help = fromDrawer(main, R.id.nav_help, Help.class);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        Spanned text = (Spanned) ((TextView) scroll.getChildAt(0)).getText();
        assertTrue(text.toString().contains("Take a photo of the text"));
        ImageSpan[] icons = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(8, icons.length);
        for (ImageSpan icon : icons) {
            String token = text.subSequence(text.getSpanStart(icon), text.getSpanEnd(icon)).toString();
            int id = help.getResources().getIdentifier(token.substring(9, token.length() - 2), "drawable",
                    help.getPackageName());
            assertEquals(token, id, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // a name that no drawable has stays text, here and in the unused big variant
        for (TextView view : new TextView[]{(TextView) scroll.getChildAt(0), new TextViewWithImagesBig(help)}) {
            view.setText("Tap [img src=no_such_icon/] here");
            assertEquals("Tap [img src=no_such_icon/] here", view.getText().toString());
            assertEquals(0, ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length);
        }
    }

    // AdContainer, built but unused in this paid build: a failed banner gives way to the fallback
    @Test
    public void aFailedBannerIsReplacedInItsContainer() throws Exception {
        AdContainer container = new AdContainer(Robolectric.buildActivity(Help.class).setup().get(), null);
        AdContainer.adView = null;
        container.loadAd();
        Fixtures.until("the banner", () -> AdContainer.adView != null);
        AdView failed = AdContainer.adView;
        failed.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertNotSame(failed, AdContainer.adView);
        assertNull(failed.getParent());
        assertSame(container, AdContainer.adView.getParent());
    }
}
