package Catalano.Imaging.Concurrent.Filters;

import android.graphics.Bitmap;

import Catalano.Imaging.FastBitmap;

/**
 * Stand-in for Catalano Framework's Grayscale filter: each pixel becomes its luminance
 * (0.299 R + 0.587 G + 0.114 B), alpha kept.
 */
public class Grayscale {

    public void applyInPlace(FastBitmap fastBitmap) {
        Bitmap bitmap = fastBitmap.toBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int lum = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            argb[i] = (p & 0xff000000) | (lum << 16) | (lum << 8) | lum;
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
