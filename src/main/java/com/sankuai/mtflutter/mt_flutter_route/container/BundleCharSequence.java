/*
 * Hides a whole saved-state Bundle behind one CharSequence entry, on API 29 (Android 10) only.
 * wrapBundle moves every entry into a private copy stored under the key "BadParcelableFix", and
 * unwrapBundle puts the entries back. If the same wrapper object survives in memory, unwrap reads
 * its bundle field directly. If the entry was written out as text, toString will have turned it
 * into Base64 of the parcel-marshalled bundle, and unwrap decodes that string instead.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

/**
 * Solve for Android 10 Parcelable bug: on Android 10 the saved state bundle is
 * wrapped into a single CharSequence entry and unwrapped again on restore.
 */
class BundleCharSequence implements CharSequence {

    private Bundle bundle;

    private BundleCharSequence(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Both length and charAt behave as an empty sequence, so anything reading the entry as text
     * sees nothing; only toString carries the data.
     */
    @Override
    public final int length() {
        return emptyLength();
    }

    @Override
    public char charAt(int index) {
        return emptyCharAt(index);
    }

    public int emptyLength() {
        return 0;
    }

    public char emptyCharAt(int index) {
        return 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return "";
    }

    @Override
    public String toString() {
        if (bundle == null) return "";

        return encodeBundle(bundle);
    }

    /**
     * Callers run this after super.onSaveInstanceState, so the framework's own entries are already
     * present and go into the copy. Clearing the original before adding the wrapper leaves exactly
     * one key.
     */
    public static void wrapBundle(Bundle bundle) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) return;

        Bundle copy = new Bundle();
        copy.putAll(bundle);

        bundle.clear();
        bundle.putCharSequence("BadParcelableFix", new BundleCharSequence(copy));
    }

    public static void unwrapBundle(Bundle bundle) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) return;

        if (!bundle.containsKey("BadParcelableFix")) return;

        CharSequence charSequence = bundle.getCharSequence("BadParcelableFix");
        // An in-memory restore returns the same wrapper object, so no decoding is needed; any
        // other CharSequence is taken to be the string that toString produced.
        Bundle newBundle = (charSequence instanceof BundleCharSequence) ?
                ((BundleCharSequence) charSequence).bundle : decodeBundle(charSequence.toString());
        bundle.remove("BadParcelableFix");
        bundle.putAll(newBundle);
    }

    private String encodeBundle(Bundle bundle) {
        return Base64.encodeToString(marshallBundle(bundle), 0);
    }

    private byte[] marshallBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);

        byte[] result = parcel.marshall();
        parcel.recycle();

        return result;
    }

    private static Bundle decodeBundle(String string) {
        return unmarshallBundle(Base64.decode(string, 0));
    }

    private static Bundle unmarshallBundle(byte[] data) {
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the position at the end of the data, so it is rewound to 0 before
        // readBundle reads from it.
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);

        Bundle result = parcel.readBundle(BundleCharSequence.class.getClassLoader());
        parcel.recycle();

        return result;
    }
}
