/*
 * Stand-in for the host app (pl.torrilor2): the file list's entry of a file tool, offered for a
 * selection that its matcher accepts.
 */
package pl.torrilor.common.plugin.interfaces;

import pl.torrilor.common.interfaces.MenuInterface;
import pl.torrilor.files.ObjectMatcher;
import pl.torrilor.filesystem.SEFile;

public interface FileToolMenuInterface extends MenuInterface {
    ObjectMatcher<SEFile> getMatcher();
}
