package de.valteq.walter.core.notifier.api;

/** Event that carries one notification to the listeners of a dispatcher. */
public class NotificationEvent {

    private final Notification notification;

    public NotificationEvent(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
