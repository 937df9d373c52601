/*
 * Stand-in for the host app (pl.torrilor2): its log.
 */
package pl.torrilor.util;

import android.util.Log;

public class SELog {
    private static final String TAG = "pl.torrilor";

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void w(Throwable t) {
        Log.w(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void i(Throwable t) {
        Log.i(TAG, String.valueOf(t.getMessage()), t);
    }
}
