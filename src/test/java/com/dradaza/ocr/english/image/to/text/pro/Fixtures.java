package com.dradaza.ocr.english.image.to.text.pro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** What the tests share: pictures of known words, the English pack, and running the main thread. */
final class Fixtures {
    private Fixtures() {
    }

    /** A white page with each line in large black letters, 100 px per line from y = 100. */
    static Bitmap page(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(1200, 100 * lines.length + 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 120 + 100 * i, paint);
        }
        return bitmap;
    }

    /** Writes page(lines) as a JPEG. */
    static File jpeg(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            page(lines).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Deletes a file, or a folder with everything in it. */
    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The item of the menu, or of one of its submenus, with this title. */
    static MenuItem item(Menu menu, String title) {
        MenuItem found = find(menu, title);
        if (found == null) {
            throw new AssertionError("no menu item " + title);
        }
        return found;
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Puts Debian's English data where MainActivity looks for the installed pack. */
    static void installEnglish() throws IOException {
        File target = new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata");
        target.getParentFile().mkdirs();
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").toPath(),
                target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Runs the main thread, letting background work (AsyncTasks, recognizer Tasks) go on, until
     * the condition holds; fails after 60 s.
     */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // the fake clock keeps pace, so postDelayed work runs too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
