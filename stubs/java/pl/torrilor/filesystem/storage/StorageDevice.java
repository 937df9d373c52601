/*
 * Stand-in for the host app (pl.torrilor2): a storage device, of one type.
 */
package pl.torrilor.filesystem.storage;

public class StorageDevice {
    public enum Type { ROOT, INTERNAL, EXTERNAL }

    private final Type mType;

    protected StorageDevice(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
