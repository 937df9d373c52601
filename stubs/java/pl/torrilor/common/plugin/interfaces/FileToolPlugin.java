/*
 * Stand-in for the host app (pl.torrilor2): a plug-in interface that works on files selected in
 * the host's file list.
 */
package pl.torrilor.common.plugin.interfaces;

import android.content.Context;

import java.util.Collection;

import pl.torrilor.common.exceptions.SEException;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.Plugin;
import pl.torrilor.filesystem.FileSystem;
import pl.torrilor.filesystem.SEFile;

public abstract class FileToolPlugin extends PluginInterface {
    public FileToolPlugin(Plugin plugin, Identifier identifier) {
        super(plugin, identifier);
    }

    public abstract void process(Context context, Collection<SEFile> files, FileSystem fileSystem) throws SEException;

    public abstract FileToolMenuInterface getMenuInterface();
}
