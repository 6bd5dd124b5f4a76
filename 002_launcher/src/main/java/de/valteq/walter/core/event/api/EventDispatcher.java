package de.valteq.walter.core.event.api;

import java.util.function.Consumer;

/**
 * Hands each event to every listener registered for its type.
 */
public interface EventDispatcher {

    <E> void registerListener(Class<E> eventType, Consumer<? super E> listener);

    void dispatch(Object event);
}
