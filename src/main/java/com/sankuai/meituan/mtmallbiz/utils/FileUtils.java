package com.sankuai.meituan.mtmallbiz.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * The path of the file a uri names: a file uri or a bare path gives its path, a content uri the
     * path its provider reports; anything else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
