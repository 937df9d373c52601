/*
 * Stand-in for the host app (pl.torrilor2): accepts directories whose path matches a pattern.
 */
package pl.torrilor.files;

import java.util.regex.Pattern;

import pl.torrilor.filesystem.SEFile;

public class DirectoryMatcher extends ObjectMatcher<SEFile> {
    private final Pattern mPattern;

    public DirectoryMatcher(Pattern pattern) {
        mPattern = pattern;
    }

    @Override
    protected boolean accept(SEFile object) {
        return object.isDirectory() && mPattern.matcher(object.getPath()).matches();
    }
}
