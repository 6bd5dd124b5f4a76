/*
 * Adapts the Notifier contract to the event dispatcher: each notification is wrapped in a
 * NotificationEvent and dispatched, so it reaches the listeners registered for that event type.
 * With a threaded dispatcher, notify returns before delivery.
 */
package de.valteq.walter.core.notifier;

import de.valteq.walter.core.event.api.EventDispatcher;
import de.valteq.walter.core.notifier.api.Notification;
import de.valteq.walter.core.notifier.api.NotificationEvent;
import de.valteq.walter.core.notifier.api.Notifier;

/** Sends every notification as a {@link NotificationEvent} through the dispatcher. */
public class EventNotifier implements Notifier {

    private final EventDispatcher eventDispatcher;

    public EventNotifier(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    @Override
    public void notify(Notification notification) {
        eventDispatcher.dispatch(new NotificationEvent(notification));
    }
}
