/*
 * Runs MainActivity under Robolectric on a 360 by 640 dp xhdpi screen and records what a user
 * would first see. It calls LanguagePackServer.route(), starts the activity, drains the main
 * looper, and draws the window's root view into a bitmap. It then prints the text of every shown,
 * non-empty TextView, depth first. If the latest dialog is showing, its texts are printed too and
 * it is drawn, centred, over a dimmed copy of the screen before the picture is saved as a PNG.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import languagepack.LanguagePackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the host starts MainActivity as a launcher would, then the run
 * prints the texts on the screen and saves a picture of it as target/start-screen.png. Not a test:
 * `mvn test` leaves it out; `mvn test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        LanguagePackServer.route();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets posted work, such as a dialog shown after start, run before the screen is measured
        // and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            System.out.println("== dialog ==");
            printTexts(box);
            // Alpha 120 of 255 darkens the screen underneath, as a dialog's dim does, before the
            // box is drawn on top.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            // Centres the dialog: for a 720-pixel-wide screen and a 600-pixel-wide box, the offset
            // is (720 - 600) / 2 = 60.
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-screen.png");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
