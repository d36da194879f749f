package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's LicenseChecker. No licence server answers on this
 * machine, so every check is refused: checkAccess replies NOT_LICENSED from a background thread,
 * as a server's reply would arrive.
 */
public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        }).start();
    }
}
