/*
 * Stand-in for the host app (pl.torrilor2): the checked exception of its file systems.
 */
package pl.torrilor.common.exceptions;

public class SEException extends Exception {
    public SEException(String message) {
        super(message);
    }

    public SEException(String message, Throwable cause) {
        super(message, cause);
    }
}
