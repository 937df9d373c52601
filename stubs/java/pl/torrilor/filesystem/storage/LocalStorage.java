/*
 * Stand-in for the host app (pl.torrilor2): a storage device of the local file system.
 */
package pl.torrilor.filesystem.storage;

import pl.torrilor.filesystem.FileSystemDescriptor;

public class LocalStorage extends StorageDevice {
    public static final FileSystemDescriptor LOCAL_DESCRIPTOR = new FileSystemDescriptor(1);

    public LocalStorage(Type type) {
        super(type);
    }
}
