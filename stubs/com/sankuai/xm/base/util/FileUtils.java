// Stand-in for the IM SDK's file helpers (outside code, not served by any registry).
package com.sankuai.xm.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class FileUtils {
    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static long getFileSize(String path) {
        return isFile(path) ? new File(path).length() : 0;
    }

    public static String readFileContent(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static InputStream openInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    public static boolean deleteFile(String path) {
        return isExists(path) && new File(path).delete();
    }

    public static Uri getUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** MIME type from the file name's extension, or null. */
    public static String getMimeType(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** Size as B, KB, MB or GB with one decimal above bytes, e.g. 1536 gives 1.5KB. */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + "B" : String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
    }

    /** Points the intent at the file through the file provider, readable by the app that gets it. */
    public static void setIntentDataAndType(Context context, Intent intent, String mimeType, String path,
            String authority, boolean writable) {
        Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | (writable ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
    }
}
