/*
 * Stand-in for the host app (pl.torrilor2): a file of the local file system, over java.io.File.
 */
package pl.torrilor.filesystem.local;

import android.os.Parcel;

import java.io.File;

import pl.torrilor.filesystem.SEFile;

public class LocalFile extends SEFile {
    private final File mFile;

    public LocalFile(String path) {
        mFile = new File(path);
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public String getPath() {
        return mFile.getPath();
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    public String getName() {
        return mFile.getName();
    }

    public boolean isHidden() {
        return mFile.isHidden();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public boolean exists() {
        return mFile.exists();
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public long getTimestamp() {
        return mFile.lastModified();
    }

    public long getSize() {
        return mFile.length();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalFile && ((LocalFile) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPath());
    }

    public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
        @Override
        public LocalFile createFromParcel(Parcel source) {
            return new LocalFile(source.readString());
        }

        @Override
        public LocalFile[] newArray(int size) {
            return new LocalFile[size];
        }
    };
}
