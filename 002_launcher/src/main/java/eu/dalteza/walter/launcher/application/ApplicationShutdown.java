/*
 * Thread registered as a JVM shutdown hook that closes the launcher application, which in turn
 * closes its event dispatcher.
 */
package eu.dalteza.walter.launcher.application;

import eu.dalteza.walter.launcher.WalterClientLauncherApplication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplicationShutdown extends Thread {

    /** Log4j2 logger */
    private static final Logger log = LogManager.getLogger(ApplicationShutdown.class);

    private final WalterClientLauncherApplication application;

    public ApplicationShutdown(final WalterClientLauncherApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        // A null application is skipped, and a failing close is logged, so the exception never
        // leaves the hook thread.
        if (application != null) {
            try {
                application.close();
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
        }
    }
}
