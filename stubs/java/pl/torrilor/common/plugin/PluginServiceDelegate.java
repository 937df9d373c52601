/*
 * Stand-in for the host app (pl.torrilor2): a plug-in's part that lives in the host's
 * PluginService, registered there under its identifier.
 */
package pl.torrilor.common.plugin;

import android.content.Intent;

public abstract class PluginServiceDelegate {
    protected PluginService.PluginServiceInterface mServiceInterface;
    private final Identifier mIdentifier;

    public PluginServiceDelegate(Identifier identifier) {
        mIdentifier = identifier;
    }

    public Identifier getPluginIdentifier() {
        return mIdentifier;
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    /** Whether this delegate gives its place to another one bound under the same identifier. */
    public boolean onBindOtherComponent(PluginServiceDelegate other) {
        return true;
    }
}
