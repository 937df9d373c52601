/*
 * Stand-in for the host app (pl.torrilor2): asks, through the current activity, for access to an
 * external storage device's root with Android's document-tree picker.
 */
package pl.torrilor.filesystem.local.external;

import android.app.Activity;
import android.content.Intent;

import pl.torrilor.filesystem.storage.LocalStorage;

public class ExternalStoragePermissionGrant {
    private static final ExternalStoragePermissionGrant INSTANCE = new ExternalStoragePermissionGrant();
    private static final int REQUEST_DOCUMENT_TREE = 4242;

    private Activity mActivity;

    public static ExternalStoragePermissionGrant getInstance() {
        return INSTANCE;
    }

    public void onNewActivity(Activity activity) {
        mActivity = activity;
    }

    public void getDocumentRoot(LocalStorage storage) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_DOCUMENT_TREE);
            }
        });
    }
}
