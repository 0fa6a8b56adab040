package com.google.zxing.client.android;

/**
 * Observer of the capture screen's scan status.
 */
public interface ScanStatusObserver {

    /** The screen was created. */
    void onScreenCreated();

    /** The user left with the back button. */
    void onBackPressed();

    /** A code was decoded. */
    void onCodeDecoded();

    /** Scanning began. */
    void onScanStarted();
}
