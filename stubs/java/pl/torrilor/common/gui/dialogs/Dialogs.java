/*
 * Stand-in for the host app (pl.torrilor2): the host's alert dialog.
 */
package pl.torrilor.common.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Dialogs {
    public static void showAlertDialog(Activity activity, String title, String message,
                                       DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
