/*
 * Installs a JVM-wide default handler that logs any exception escaping a thread, together with
 * that thread's name.
 */
package de.valteq.walter.misc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Logs every uncaught exception through Log4j. */
public final class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger log = LogManager.getLogger(UncaughtExceptionHandler.class);

    public static void registerExceptionHandler() {
        // Replaces any earlier default handler; threads that have a handler of their own keep it.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The throwable goes as the second argument, so Log4j prints its stack trace with the
        // message.
        log.error(String.format("Uncaught exception in thread %s", thread.getName()), throwable);
    }
}
