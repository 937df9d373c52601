/*
 * Stand-in for the host app (pl.torrilor2): decides whether a selection gets a menu entry.
 */
package pl.torrilor.files;

import java.util.Collection;

public abstract class ObjectMatcher<T> {
    protected abstract boolean accept(T object);

    public int getAcceptedElementCount() {
        return Integer.MAX_VALUE;
    }

    /** A selection matches when it is not empty, not larger than accepted, and each element is accepted. */
    public boolean matches(Collection<? extends T> selection) {
        if (selection.isEmpty() || selection.size() > getAcceptedElementCount())
            return false;
        for (T object : selection)
            if (!accept(object))
                return false;
        return true;
    }
}
