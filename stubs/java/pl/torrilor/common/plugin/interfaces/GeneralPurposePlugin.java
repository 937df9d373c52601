/*
 * Stand-in for the host app (pl.torrilor2): a plug-in interface that the host lists in its menu
 * and launches, from a screen or from its plug-in service.
 */
package pl.torrilor.common.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

import pl.torrilor.common.interfaces.MenuInterface;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.Plugin;
import pl.torrilor.common.plugin.PluginService;

public abstract class GeneralPurposePlugin extends PluginInterface implements MenuInterface {
    public GeneralPurposePlugin(Plugin plugin, Identifier identifier) {
        super(plugin, identifier);
    }

    public abstract void launch(Context context);

    public abstract void launch(PluginService.PluginServiceInterface serviceInterface, Intent intent);
}
