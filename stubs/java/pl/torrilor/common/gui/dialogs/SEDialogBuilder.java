/*
 * Stand-in for the host app (pl.torrilor2): builds the host's dialogs. Its buttons call the given
 * listeners and leave dismissing to them.
 */
package pl.torrilor.common.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import pl.torrilor.common.res.SEResources;

public class SEDialogBuilder {
    private final AlertDialog.Builder mBuilder;
    private View.OnClickListener mPositive;
    private View.OnClickListener mNegative;
    private boolean mPromotePositive;

    public SEDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public SEDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        mBuilder.setPositiveButton(text, null);
        mPositive = listener;
        return this;
    }

    public SEDialogBuilder promotePositiveButton() {
        mPromotePositive = true;
        return this;
    }

    public SEDialogBuilder setNegativeButton(View.OnClickListener listener) {
        mBuilder.setNegativeButton(android.R.string.cancel, null);
        mNegative = listener;
        return this;
    }

    public SEDialogBuilder setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SEDialogBuilder setView(View view) {
        mBuilder.setView(view);
        return this;
    }

    public Dialog buildDialog() {
        final AlertDialog dialog = mBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (mPositive != null)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositive);
                if (mNegative != null)
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegative);
                if (mPromotePositive)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(SEResources.getAccentColor());
            }
        });
        return dialog;
    }
}
