/*
 * Stand-in for the host app (pl.torrilor2): an entry that the host shows in one of its menus.
 */
package pl.torrilor.common.interfaces;

import android.graphics.drawable.Drawable;

public interface MenuInterface {
    enum Variant { LIGHT, DARK }

    Drawable getIcon(Variant variant);

    CharSequence getLabel();

    long getId();
}
