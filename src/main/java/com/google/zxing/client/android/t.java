package com.google.zxing.client.android;

/**
 * Observer of the capture screen's scan status.
 */
public interface t {

    /** The screen was created. */
    void a();

    /** The user left with the back button. */
    void b();

    /** A code was decoded. */
    void c();

    /** Scanning began. */
    void d();
}
