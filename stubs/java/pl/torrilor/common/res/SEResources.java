/*
 * Stand-in for the host app (pl.torrilor2): the host's resources and its theme.
 */
package pl.torrilor.common.res;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import pl.torrilor.SEApp;
import pl.torrilor2.R;

public class SEResources {
    public static Resources get() {
        return SEApp.get().getResources();
    }

    public static int getCurrentThemeAttributeResourceId(int attr) {
        return getResourceId(SEApp.get(), attr);
    }

    public static int getResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static int getAccentColor() {
        return get().getColor(R.color.accent, null);
    }

    public static int getAccentColorDark() {
        return get().getColor(R.color.accent_dark, null);
    }
}
