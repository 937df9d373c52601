/*
 * Stand-in for the host app (pl.torrilor2): the base of a plug-in. The plug-in gives its
 * interfaces; the host gives its preferences, its own resources, read from the plug-in's resource
 * apk, and a context whose resources and theme are the plug-in's.
 */
package pl.torrilor.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import pl.torrilor.SEApp;
import pl.torrilor.common.plugin.interfaces.PluginInterface;

public abstract class Plugin {
    /** Where the build puts the plug-in's compiled resources. */
    private static final String RESOURCE_APK = "target/plugin-resources.apk";

    private Resources mResources;
    private Context mContext;

    public abstract PluginInterface getInterface(Identifier id);

    public abstract int getTypes();

    public abstract int getInterfaceCount(int type);

    public SharedPreferences getPreferences() {
        return SEApp.get().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    public Resources getPluginResources() {
        if (mResources == null) {
            try {
                AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, RESOURCE_APK);
                Resources host = SEApp.get().getResources();
                mResources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to load " + RESOURCE_APK, e);
            }
        }
        return mResources;
    }

    public Context getPluginContext() {
        if (mContext == null) {
            mContext = new ContextThemeWrapper(SEApp.get(), android.R.style.Theme_Material_Light) {
                @Override
                public Resources getResources() {
                    return getPluginResources();
                }

                @Override
                public AssetManager getAssets() {
                    return getPluginResources().getAssets();
                }
            };
        }
        return mContext;
    }
}
