package Catalano.Imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for Catalano Framework's FastBitmap (the library is not served): a mutable ARGB copy of
 * a Bitmap that the filters rewrite in place.
 */
public class FastBitmap {
    private final Bitmap bitmap;

    public FastBitmap(Bitmap bitmap) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap toBitmap() {
        return bitmap;
    }

    /** Blanks every pixel. */
    public void Clear() {
        bitmap.eraseColor(Color.TRANSPARENT);
    }

    public void recycle() {
        bitmap.recycle();
    }
}
