/*
 * Stand-in for the host app (pl.torrilor2): inflates a plug-in's layouts from its own resources.
 */
package pl.torrilor.common.plugin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PluginLayoutInflater {
    private final LayoutInflater mInflater;

    public PluginLayoutInflater(Context pluginContext) {
        mInflater = LayoutInflater.from(pluginContext);
    }

    public View inflate(int layout, ViewGroup root, boolean attachToRoot) {
        return mInflater.inflate(layout, root, attachToRoot);
    }
}
