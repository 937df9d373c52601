/*
 * Stand-in for the host app (pl.torrilor2): one interface that a plug-in offers.
 */
package pl.torrilor.common.plugin.interfaces;

import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.Plugin;

public abstract class PluginInterface {
    private final Plugin mPlugin;
    private final Identifier mIdentifier;

    public PluginInterface(Plugin plugin, Identifier identifier) {
        mPlugin = plugin;
        mIdentifier = identifier;
    }

    public Plugin getPlugin() {
        return mPlugin;
    }

    public Identifier getIdentifier() {
        return mIdentifier;
    }
}
