/*
 * Forwards content-provider operations to the context's ContentResolver: type lookup, queries,
 * streams, file descriptors, inserts, deletes, updates, observers and persistable permissions. The
 * resolver is captured once in the constructor, and each method checks it before calling through.
 * Without a resolver, a method returns a neutral value: null for types, cursors, streams,
 * descriptors and URIs, 0 for row counts, and no action for the void methods. Exceptions raised by
 * the resolver itself, such as FileNotFoundException from the open methods, propagate unchanged.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.ContentResolverApi;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentResolverProxy implements ContentResolverApi {
    private ContentResolver contentResolver;

    public ContentResolverProxy(Context context, String strategy) {
        // Returning early leaves contentResolver null, which sends every later call down the
        // neutral-value path.
        if(context == null) return;
        contentResolver = context.getContentResolver();
    }

    @Override
    @Nullable
    public String getType(@NonNull final Uri url) {
        return contentResolver == null ? null : contentResolver.getType(url);
    }

    @Override
    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        // Callers must close a returned Cursor. A null result can mean there is no resolver or
        // that the provider returned none, and the caller cannot tell which.
        return contentResolver == null ? null : contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    @RequiresApi
    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final Bundle queryArgs, @Nullable final CancellationSignal cancellationSignal) {
        // The Bundle form of ContentResolver.query exists only from API 26.
        return contentResolver == null ? null : contentResolver.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    @Nullable
    public InputStream openInputStream(@NonNull final Uri url) throws FileNotFoundException {
        // A null return signals that no resolver is held, not a missing file; a missing file
        // surfaces as FileNotFoundException from the resolver.
        return contentResolver == null ? null : contentResolver.openInputStream(url);
    }

    @Override
    @Nullable
    public OutputStream openOutputStream(@NonNull Uri uri) throws FileNotFoundException {
        return contentResolver == null ? null : contentResolver.openOutputStream(uri);
    }

    @Override
    @Nullable
    public OutputStream openOutputStream(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return contentResolver == null ? null : contentResolver.openOutputStream(uri, mode);
    }

    @Override
    @Nullable
    public ParcelFileDescriptor openFileDescriptor(@NonNull final Uri uri, @NonNull final String mode) throws FileNotFoundException {
        return contentResolver == null ? null : contentResolver.openFileDescriptor(uri, mode);
    }

    @Override
    @Nullable
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return contentResolver == null ? null : contentResolver.insert(uri, values);
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        // Returning 0 without a resolver looks the same as a delete that matched no rows.
        return contentResolver == null ? 0 : contentResolver.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return (contentResolver == null) ? 0 : contentResolver.update(uri, values, selection, selectionArgs);
    }

    @Override
    public void registerContentObserver(@NonNull final Uri uri, final boolean notifyForDescendants, @NonNull final ContentObserver observer) {
        if (contentResolver != null) {
            contentResolver.registerContentObserver(uri, notifyForDescendants, observer);
        }
    }

    @Override
    public void notifyChange(@NonNull final Uri uri, @Nullable final ContentObserver observer) {
        if (contentResolver != null) {
            contentResolver.notifyChange(uri, observer);
        }
    }

    @Override
    public void takePersistableUriPermission(@NonNull final Uri uri, final int modeFlags) {
        if (contentResolver != null) {
            // The platform call throws SecurityException when no persistable grant is available
            // for the URI, and that exception is not caught here.
            contentResolver.takePersistableUriPermission(uri, modeFlags);
        }
    }
}
