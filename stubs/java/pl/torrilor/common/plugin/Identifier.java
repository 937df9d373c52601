/*
 * Stand-in for the host app (pl.torrilor2): names one interface of a plug-in. It travels in
 * Intents and leads back to its Plugin, which the host loads again by class name when needed.
 * Where only plain values may travel, as in a shortcut's Intent, it travels as its String form.
 */
package pl.torrilor.common.plugin;

import java.io.Serializable;
import java.util.Objects;

public class Identifier implements Serializable {
    private transient Plugin mPlugin;
    private final String mPluginClass;
    private final int mType;
    private final int mIndex;

    public Identifier(Plugin plugin, int type, int index) {
        this(plugin.getClass().getName(), type, index);
        mPlugin = plugin;
    }

    private Identifier(String pluginClass, int type, int index) {
        mPluginClass = pluginClass;
        mType = type;
        mIndex = index;
    }

    /** Reads an identifier extra, given as an Identifier or as its String form. */
    static Identifier fromExtra(Object extra) {
        if (extra instanceof Identifier)
            return (Identifier) extra;
        String[] parts = ((String) extra).split("/");
        return new Identifier(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    @Override
    public String toString() {
        return mPluginClass + "/" + mType + "/" + mIndex;
    }

    public int getType() {
        return mType;
    }

    public Plugin getPlugin() {
        if (mPlugin == null) {
            try {
                mPlugin = (Plugin) Class.forName(mPluginClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to load " + mPluginClass, e);
            }
        }
        return mPlugin;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Identifier))
            return false;
        Identifier other = (Identifier) o;
        return mPluginClass.equals(other.mPluginClass) && mType == other.mType && mIndex == other.mIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPluginClass, mType, mIndex);
    }
}
