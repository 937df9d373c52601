/*
 * Stand-in for the host app (pl.torrilor2): the utilities that the plug-in calls.
 */
package pl.torrilor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class Utils {
    /** Joins a path and a segment with exactly one separator; an empty segment gives the path. */
    public static String appendPathSegment(String path, String segment) {
        String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String tail = segment.startsWith("/") ? segment.substring(1) : segment;
        return tail.isEmpty() ? base : base + "/" + tail;
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Bitmap createLauncherIcon(Context context, Drawable drawable) {
        int size = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
