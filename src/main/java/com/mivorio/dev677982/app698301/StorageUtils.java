package com.mivorio.dev677982.app698301;

import android.os.Environment;

/**
 * The shared storage that downloads are kept on.
 */
final class StorageUtils {

    private StorageUtils() {
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
