/*
 * Notification with a message and an optional progress value.
 */
package eu.dalteza.walter.launcher.application.notifications;

import de.valteq.walter.core.notifier.api.Notification;

public class ProgressNotification implements Notification {

    private final String message;
    /**
     * -1 means no progress; the launcher's console handler prints the value only when it is above
     * -1.
     */
    private double progress = -1d;

    private ProgressNotification(String message) {
        this.message = message;
    }

    public static ProgressNotification of(final String message) {
        return new ProgressNotification(message);
    }

    public ProgressNotification withProgress(double progress) {
        // Changes this object and returns it, so it chains after of().
        this.progress = progress;
        return this;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public double getProgress() {
        return progress;
    }
}
