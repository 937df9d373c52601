/*
 * Stand-in for the host app (pl.torrilor2): hands files to Android's media scanner.
 */
package pl.torrilor.files;

import android.media.MediaScannerConnection;

import pl.torrilor.SEApp;
import pl.torrilor.filesystem.local.LocalFile;

public class MediaScanner {
    private static final MediaScanner INSTANCE = new MediaScanner();

    public static MediaScanner getInstance() {
        return INSTANCE;
    }

    public void scan(LocalFile file) {
        MediaScannerConnection.scanFile(SEApp.get(), new String[]{file.getPath()}, null, null);
    }
}
