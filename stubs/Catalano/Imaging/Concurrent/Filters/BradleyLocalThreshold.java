package Catalano.Imaging.Concurrent.Filters;

import android.graphics.Bitmap;

import Catalano.Imaging.FastBitmap;

/**
 * Stand-in for Catalano Framework's BradleyLocalThreshold, on a grey image: Bradley and Roth's
 * adaptive threshold over an integral image. A pixel turns black when it is darker than the mean
 * of the window around it by more than the limit fraction, else white. The window is an eighth of
 * the image's width, as in their paper.
 */
public class BradleyLocalThreshold {
    private float limit = 0.15f;

    public void setPixelBrightnessDifferenceLimit(float limit) {
        this.limit = limit;
    }

    public void applyInPlace(FastBitmap fastBitmap) {
        Bitmap bitmap = fastBitmap.toBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // sum[(y + 1) * (w + 1) + x + 1] is the sum of the grey values above and left of (x, y), inclusive
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += argb[y * w + x] & 0xff;
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        int half = Math.max(1, w / 16);
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - half), y1 = Math.min(h, y + half + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - half), x1 = Math.min(w, x + half + 1);
                long windowSum = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1]
                        - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                int i = y * w + x;
                boolean dark = (argb[i] & 0xff) * (long) ((x1 - x0) * (y1 - y0)) < windowSum * (1 - limit);
                argb[i] = dark ? 0xff000000 : 0xffffffff;
            }
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
