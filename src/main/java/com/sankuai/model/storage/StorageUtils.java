/*
 * Returns true only when Environment reports the external storage state as MEDIA_MOUNTED.
 */
package com.sankuai.model.storage;

import android.os.Environment;

public class StorageUtils {

  public static boolean isExternalStorageMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }
}
