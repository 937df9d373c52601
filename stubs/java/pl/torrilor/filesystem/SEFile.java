/*
 * Stand-in for the host app (pl.torrilor2): a file of one of the host's file systems.
 */
package pl.torrilor.filesystem;

import android.os.Parcelable;

import pl.torrilor.filesystem.local.LocalFile;

public abstract class SEFile implements Parcelable {
    public static SEFile fromPath(String path) {
        return new LocalFile(path);
    }

    public abstract String getPath();

    public abstract boolean isLocal();

    public abstract boolean isDirectory();
}
