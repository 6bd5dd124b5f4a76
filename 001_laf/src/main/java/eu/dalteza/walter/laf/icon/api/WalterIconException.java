package eu.dalteza.walter.laf.icon.api;

/**
 * Exception of the icon API.
 */
public class WalterIconException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public WalterIconException() {
    }

    /**
     * Creates a new exception with the given message.
     */
    public WalterIconException(String message) {
        super(message);
    }

    /**
     * Creates a new exception with the given message and cause.
     */
    public WalterIconException(String message, Throwable cause) {
        // Keeps the underlying cause so its stack trace is preserved.
        super(message, cause);
    }

}
