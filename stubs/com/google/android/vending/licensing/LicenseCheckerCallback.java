package com.google.android.vending.licensing;

/** Stand-in for the Play licensing library's callback: the licence server's answer. */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
