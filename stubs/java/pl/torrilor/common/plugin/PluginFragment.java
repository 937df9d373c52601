/*
 * Stand-in for the host app (pl.torrilor2): a plug-in's screen. Its view and menu are built on
 * the plug-in's own resources, through the plug-in's context.
 */
package pl.torrilor.common.plugin;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torrilor.common.plugin.ui.PluginLayoutInflater;

public abstract class PluginFragment extends Fragment {
    private Identifier mIdentifier;

    public Identifier getPluginIdentifier() {
        if (mIdentifier == null)
            mIdentifier = Identifier.fromExtra(getArguments().get("extra_identifier"));
        return mIdentifier;
    }

    public Plugin getPlugin() {
        return getPluginIdentifier().getPlugin();
    }

    public Resources getPluginResources() {
        return getPlugin().getPluginResources();
    }

    public abstract View onCreatePluginView(PluginLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onCreatePluginOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreatePluginView(new PluginLayoutInflater(getPlugin().getPluginContext()), container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreatePluginOptionsMenu(menu, new MenuInflater(getPlugin().getPluginContext()));
    }
}
