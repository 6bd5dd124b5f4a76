package eu.dalteza.walter.launcher;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;

import de.valteq.walter.core.event.ThreadedEventDispatcher;
import de.valteq.walter.core.event.api.EventDispatcher;
import de.valteq.walter.core.notifier.api.Notification;
import de.valteq.walter.core.notifier.api.NotificationEvent;
import de.valteq.walter.core.notifier.api.Notifier;
import de.valteq.walter.core.workflow.api.WorkflowEngineException;
import de.valteq.walter.misc.UncaughtExceptionHandler;

import eu.dalteza.walter.laf.CbreLightLaf;
import eu.dalteza.walter.launcher.application.ApplicationArguments;
import eu.dalteza.walter.launcher.application.ApplicationNotifier;
import eu.dalteza.walter.launcher.application.ApplicationShutdown;
import eu.dalteza.walter.launcher.application.ApplicationWorkflowEngine;
import eu.dalteza.walter.launcher.application.notifications.ErrorNotification;
import eu.dalteza.walter.launcher.application.provider.CloseableHttpClientProvider;
import eu.dalteza.walter.launcher.application.provider.KeycloakInstalledProvider;
import eu.dalteza.walter.launcher.application.requests.DownloadRequest;
import eu.dalteza.walter.launcher.application.requests.VersionRequest;
import eu.dalteza.walter.launcher.application.views.SplashWindow;
import eu.dalteza.walter.launcher.application.workflows.JceWorkflow;
import eu.dalteza.walter.launcher.application.workflows.StartupWorkflow;
import eu.dalteza.walter.launcher.utils.OS;

import io.rincl.Rincl;
import io.rincl.resourcebundle.ResourceBundleResourceI18nConcern;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.keycloak.adapters.installed.KeycloakInstalled;

/**
 * Guice module for the launcher's own bindings. It is AutoCloseable so the shutdown hook can close
 * the event dispatcher.
 */
public class WalterClientLauncherApplication extends AbstractModule implements AutoCloseable {

    /** Log4j2 logger */
    private static final Logger log = LogManager.getLogger(WalterClientLauncherApplication.class);

    /** Name of this Application */
    private static final String APP_TITLE = "WALTER Client";

    /** Command line parameter to show information about using this application */
    private static final String ARG_HELP = "--help";

    /** Command line parameter to show information about the version */
    private static final String ARG_VERSION = "--version";

    /** Command line parameter to install the JCE plugin */
    private static final String ARG_INSTALLJCE = "--install-jce";

    /** The application arguments */
    private final ApplicationArguments applicationArguments;

    /** The Guice Injector. Holds all the instances. */
    private final Injector injector;

    /** Dispatcher for all application events.*/
    private final ThreadedEventDispatcher applicationEventDispatcher = new ThreadedEventDispatcher();

    /** Notifier for all application relevant notifications. */
    private final Notifier applicationNotifier = new ApplicationNotifier(applicationEventDispatcher);

    /** Installation of the Jurisdiction Policy Files for Java Cryptography Extension */
    private final boolean installJce;

    static {
        // Rincl has no resources until a concern is its default; set before the first lookup.
        Rincl.setDefaultResourceI18nConcern(new ResourceBundleResourceI18nConcern());
    }

    /** Starts the WALTER Client Launcher Application */
    public static void main(String[] args) {
        // Registered first so that failures during argument handling and window setup are caught
        // too.
        UncaughtExceptionHandler.registerExceptionHandler();

        // Help and version are handled before any window setup, and both end the JVM at once.
        if (argsHasParameter(args, ARG_HELP)) {
            // The help resource is split on newlines so the dialog shows each line as its own
            // array element.
            String[] help = Rincl.getResources(WalterClientLauncherApplication.class).getString("help").split("\n");
            String helpTitle = Rincl.getResources(WalterClientLauncherApplication.class).getString("helpTitle");
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(null, help, helpTitle, JOptionPane.INFORMATION_MESSAGE);
            } else {
                System.out.println(helpTitle);
                Arrays.stream(help).forEach(System.out::println);
            }
            System.exit(0);
        }

        if (argsHasParameter(args, ARG_VERSION)) {
            String version = WalterClientLauncherApplication.class.getPackage().getImplementationVersion();
            if (version == null) {
                // Used when the package manifest carries no implementation version, for example
                // when the launcher is not run from a packaged jar.
                version = "999.999.999";
            }
            System.out.println(version);
            System.exit(0);
        }

        // Set before the splash window is created, so that the window picks up this look and feel.
        if (!GraphicsEnvironment.isHeadless()) {
            // set the application title fist. (does not work on all operating systems to modify)
            OS.setApplicationTitle(APP_TITLE);

            // set the look and feel.
            CbreLightLaf.setup();
        }

        // Finally create a new application.
        new WalterClientLauncherApplication(args).run();
    }

    /**
     * Creates the application and performs program wide initialization.
     *
     * @param args command line arguments.
     */
    public WalterClientLauncherApplication(String... args) {
        // These fields must be assigned before the injector is created, because createInjector
        // calls configure() on this module and reads them.
        applicationArguments = new ApplicationArguments(args);
        installJce = argsHasParameter(args, ARG_INSTALLJCE);
        // The hook also runs on the System.exit calls in this class, so the dispatcher gets closed
        // on those paths as well.
        Runtime.getRuntime().addShutdownHook(new ApplicationShutdown(this));
        injector = Guice.createInjector(this);
    }

    @Override
    public void configure() {
        // Instances are bound here so that injected code shares the same dispatcher and notifier
        // that this class listens on.
        bind(ApplicationArguments.class).toInstance(applicationArguments);
        bind(EventDispatcher.class).toInstance(applicationEventDispatcher);
        bind(Notifier.class).toInstance(applicationNotifier);
        bind(String.class).annotatedWith(Names.named("app.title")).toInstance(APP_TITLE);
        bind(CloseableHttpClient.class).toProvider(CloseableHttpClientProvider.class);
        bind(KeycloakInstalled.class).toProvider(KeycloakInstalledProvider.class);

        // Explicit bindings let Guice report problems with these classes when the injector is
        // built, not on first use.
        bind(VersionRequest.class);
        bind(DownloadRequest.class);

        // With a display, the window is created once, while the injector is built. Later
        // getInstance calls return this same window. Headless, no window is bound or built.
        if (!GraphicsEnvironment.isHeadless()) {
            bind(SplashWindow.class).asEagerSingleton();
        }

        bind(ApplicationWorkflowEngine.class);
        bind(StartupWorkflow.class);
    }

    @Override
    public void close() throws Exception {
        // Called from the shutdown hook.
        applicationEventDispatcher.close();
    }

    /**
     * Start the application.
     */
    public void run() {
        // Registered before a workflow starts, so its notifications are printed to the console
        // from the beginning.
        applicationEventDispatcher.registerListener(NotificationEvent.class,
                event -> handleNotification(event.getNotification()));

        // create and start the main app window
        if (!GraphicsEnvironment.isHeadless()) {
            // The lookup runs on the event dispatch thread and returns the window built together
            // with the injector.
            SwingUtilities.invokeLater(() -> {
                injector.getInstance(SplashWindow.class);
            });
        }

        try {
            if (installJce) {
                injector.getInstance(ApplicationWorkflowEngine.class).run(JceWorkflow.class);
            } else {
                injector.getInstance(ApplicationWorkflowEngine.class).run(StartupWorkflow.class);
            }
        } catch (WorkflowEngineException e) {
            log.error(e.getMessage(), e);
            // When headless, handleErrors does nothing, so the error is only logged and run
            // returns normally.
            handleErrors(e.getCause().getMessage());
        }
    }

    /**
     * Prints notifications to the console and skips null or empty ones. Progress below 0 means
     * none. For example, 0.5 prints "msg (0.50)", and -1 prints just "msg".
     */
    private void handleNotification(Notification notification) {
        if (notification == null || notification.isEmpty()) {
            return;
        }

        if (notification.getProgress() > -1) {
            System.out.printf("%s (%.2f)%n", notification.getMessage(), notification.getProgress());
        } else {
            System.out.println(notification.getMessage());
        }
    }

    /**
     * Shows the message in the splash window and then exits with status 1. When headless, it does
     * nothing.
     */
    private void handleErrors(String message) {
        if (!GraphicsEnvironment.isHeadless()) {
            // open dialog with an error message
            SwingUtilities.invokeLater(() -> {
                SplashWindow splashWindow = injector.getInstance(SplashWindow.class);
                splashWindow.handleNotifications(ErrorNotification.of(message));
                // The exit sits inside the event dispatch task, so it runs only after the
                // notification has been handed to the window.
                System.exit(1);
            });
        }
    }

    /**
     * Check if the given array of arguments has the given parameter.
     *
     * @param args parameters to handle
     * @param parameter parameter to search for
     * @return true if applicationArgs has the given parameter
     */
    private static boolean argsHasParameter(String[] args, String parameter) {
        // Matches whole arguments, ignoring case: "--HELP" matches, but "--help=x" does not.
        return Arrays.stream(args).anyMatch(arg -> String.CASE_INSENSITIVE_ORDER.compare(arg, parameter) == 0);
    }
}
