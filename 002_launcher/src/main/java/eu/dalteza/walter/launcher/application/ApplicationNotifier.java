/*
 * Notifier that sends notifications as events, with a constructor Guice can call using the bound
 * EventDispatcher; all behaviour comes from EventNotifier.
 */
package eu.dalteza.walter.launcher.application;

import de.valteq.walter.core.event.api.EventDispatcher;
import de.valteq.walter.core.notifier.EventNotifier;

import javax.inject.Inject;

/** Notifies all listeners on {@link de.valteq.walter.core.notifier.api.NotificationEvent}. */
public final class ApplicationNotifier extends EventNotifier {

    @Inject
    public ApplicationNotifier(EventDispatcher eventDispatcher) {
        super(eventDispatcher);
    }
}
