// Stand-in for the privacy SDK's ContentResolverApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ContentResolverApi {
    String getType(@NonNull Uri url);

    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder);

    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal);

    InputStream openInputStream(@NonNull Uri url) throws FileNotFoundException;

    OutputStream openOutputStream(@NonNull Uri uri) throws FileNotFoundException;

    OutputStream openOutputStream(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException;

    ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException;

    Uri insert(@NonNull Uri uri, @Nullable ContentValues values);

    int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs);

    int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs);

    void registerContentObserver(@NonNull Uri uri, boolean notifyForDescendants, @NonNull ContentObserver observer);

    void notifyChange(@NonNull Uri uri, @Nullable ContentObserver observer);

    void takePersistableUriPermission(@NonNull Uri uri, int modeFlags);
}
