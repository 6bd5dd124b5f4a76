package de.valteq.walter.core.notifier.api;

public interface Notification {

    String getMessage();

    /** -1 when the notification carries no progress. */
    default double getProgress() {
        return -1d;
    }

    default boolean isEmpty() {
        return getMessage() == null || getMessage().trim().isEmpty();
    }
}
