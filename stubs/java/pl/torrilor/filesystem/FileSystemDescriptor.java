/*
 * Stand-in for the host app (pl.torrilor2): names one of the host's file systems in Intents.
 */
package pl.torrilor.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

public class FileSystemDescriptor implements Parcelable {
    private final int mId;

    public FileSystemDescriptor(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
    }

    public static final Creator<FileSystemDescriptor> CREATOR = new Creator<FileSystemDescriptor>() {
        @Override
        public FileSystemDescriptor createFromParcel(Parcel source) {
            return new FileSystemDescriptor(source.readInt());
        }

        @Override
        public FileSystemDescriptor[] newArray(int size) {
            return new FileSystemDescriptor[size];
        }
    };
}
