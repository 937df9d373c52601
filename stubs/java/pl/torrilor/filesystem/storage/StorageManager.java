/*
 * Stand-in for the host app (pl.torrilor2): tells the storage device of a path. Under /sdcard/,
 * /storage/emulated/ or Android's external-storage directory lies the internal storage; elsewhere
 * under /storage/ or /mnt/ an external one; anywhere else the root file system.
 */
package pl.torrilor.filesystem.storage;

import android.os.Environment;

public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public StorageDevice getStorageDeviceForPath(String path) {
        if (isUnder(path, "/sdcard") || isUnder(path, "/storage/emulated")
                || isUnder(path, Environment.getExternalStorageDirectory().getPath()))
            return new LocalStorage(StorageDevice.Type.INTERNAL);
        if (isUnder(path, "/storage") || isUnder(path, "/mnt"))
            return new LocalStorage(StorageDevice.Type.EXTERNAL);
        return new LocalStorage(StorageDevice.Type.ROOT);
    }

    private static boolean isUnder(String path, String directory) {
        return path.equals(directory) || path.startsWith(directory + "/");
    }
}
