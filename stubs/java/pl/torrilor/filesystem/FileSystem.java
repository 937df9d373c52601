/*
 * Stand-in for the host app (pl.torrilor2): the base of the host's file systems.
 */
package pl.torrilor.filesystem;

public abstract class FileSystem {
}
