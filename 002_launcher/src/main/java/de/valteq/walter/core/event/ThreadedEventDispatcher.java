/*
 * Runs listeners off the caller's thread. registerListener files each listener under an event
 * class, and dispatch queues one task on a single daemon thread. That task hands the event to
 * every listener whose class the event is an instance of, so events arrive in the order they were
 * dispatched and a listener for a supertype also gets subtypes. A listener that throws a
 * RuntimeException is logged and does not stop delivery to the others.
 */
package de.valteq.walter.core.event;

import de.valteq.walter.core.event.api.EventDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers events on one background daemon thread, in the order they were sent.
 */
public class ThreadedEventDispatcher implements EventDispatcher, AutoCloseable {

    private static final Logger log = LogManager.getLogger(ThreadedEventDispatcher.class);

    /**
     * Copy-on-write lists let listeners be added while the dispatch thread is iterating over them.
     */
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    /**
     * A daemon thread, so events still queued never keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        var thread = new Thread(runnable, "event-dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    @SuppressWarnings("unchecked")
    public <E> void registerListener(Class<E> eventType, Consumer<? super E> listener) {
        // Registering the same listener twice adds it twice, and it is then called twice per
        // event.
        listeners.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
    }

    @Override
    public void dispatch(Object event) {
        // Types are matched when the task runs, not when dispatch is called. After close, execute
        // rejects new events with a RejectedExecutionException.
        executor.execute(() -> listeners.forEach((type, typeListeners) -> {
            if (type.isInstance(event)) {
                typeListeners.forEach(listener -> deliver(listener, event));
            }
        }));
    }

    /** Stops the thread once the events already sent are delivered, waiting a second at most. */
    @Override
    public void close() throws InterruptedException {
        executor.shutdown();
        // The result of awaitTermination is ignored; events still pending after one second are
        // left to the daemon thread.
        executor.awaitTermination(1, TimeUnit.SECONDS);
    }

    private void deliver(Consumer<Object> listener, Object event) {
        try {
            listener.accept(event);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
        }
    }
}
