package com.meituan.epassport.manage;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.meituan.epassport.base.EPassportSdkManager;

import java.io.File;

/**
 * Content uris other apps (camera, PDF viewer) may use for the files of the account screens.
 */
public final class FileProviderUtils {
    private FileProviderUtils() {
    }

    public static Uri getUriForFile(File file) {
        String authority = EPassportSdkManager.getContext().getPackageName() + ".epassport.fileprovider";
        return FileProvider.getUriForFile(EPassportSdkManager.getContext(), authority, file);
    }
}
