/*
 * End-to-end tests that start the launcher main class in a separate JVM with the test class path,
 * then check its exit code and combined output; one more test drives the splash window on a real
 * display. The startup test builds a home folder with an empty versioned jar whose manifest points
 * at the nested Client class and serves the same version from a local HTTP server. It then reads
 * back what Client wrote, to prove the client was launched with the launcher's JVM options and the
 * passed arguments.
 */
package eu.dalteza.walter.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;

import de.valteq.walter.core.event.ThreadedEventDispatcher;
import de.valteq.walter.core.notifier.api.NotificationEvent;

import eu.dalteza.walter.laf.CbreLightLaf;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;
import eu.dalteza.walter.launcher.application.views.SplashWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

    /** The client that the launcher starts: records its arguments in the client folder. */
    public static class Client {
        /**
         * The launcher must pass walter.client.directory to the client JVM, or Path.of fails on
         * null. The first line written holds the JVM's input arguments and the second the program
         * arguments.
         */
        public static void main(String[] args) throws Exception {
            Files.writeString(Path.of(System.getProperty("walter.client.directory"), "started.txt"), String.format("%s%n%s",
                    ManagementFactory.getRuntimeMXBean().getInputArguments(), Arrays.toString(args)));
        }
    }

    /**
     * The exit code, and stdout and stderr merged and decoded as UTF-8.
     */
    record Run(int exitCode, String output) {
    }

    @Test
    void helpIsPrintedWhenHeadless() throws Exception {
        // Headless is forced so the run works without a display. The help text must begin with the
        // title line and list --install-jce at the start of a line.
        var run = launch(List.of("-Djava.awt.headless=true"), "--help");
        assertEquals(0, run.exitCode());
        assertTrue(run.output().startsWith("WALTER Client Launcher"), run.output());
        assertTrue(run.output().contains("\n--install-jce "), run.output());
    }

    @Test
    void versionOutsideAJarIsTheDefault() throws Exception {
        // Run from the class path rather than a jar, the version falls back to 999.999.999 and
        // nothing else is printed; the option is accepted in uppercase.
        var run = launch(List.of("-Djava.awt.headless=true"), "--VERSION");
        assertEquals(new Run(0, "999.999.999\n"), run);
    }

    @Test
    void headlessStartupPrintsNotificationsAndLaunchesClient(@TempDir Path home) throws Exception {
        var bin = Files.createDirectories(home.resolve("bin"));
        var manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Client.class.getName());
        // The jar holds no classes. Its Class-Path is the location of the test classes as a file
        // URI, so the launched JVM loads Client from there.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH,
                Path.of(Client.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toUri().toString());
        // Only the manifest is written; the file name carries version 1.0.0.
        new JarOutputStream(new FileOutputStream(bin.resolve("walter_v1.0.0.jar").toFile()), manifest).close();
        // Port 0 lets the system pick a free port on the loopback address, and the service URL
        // below uses the chosen port.
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/client/version", exchange -> {
            // The length 5 matches the five bytes of 1.0.0, so the server reports the same version
            // as the local jar.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("1.0.0".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            var directory = "-Dwalter.client.directory=" + home;
            // "x y" is one argument containing a space; the client must receive it whole.
            var run = launch(List.of("-Djava.awt.headless=true", directory,
                    "-Dwalter.client.service=http://localhost:" + server.getAddress().getPort()), "--open", "x y");
            assertEquals(0, run.exitCode(), run.output());
            // The output must be exactly these four progress messages, one per line and in this
            // order; any log line or other output fails the test.
            assertEquals(List.of("Checking the user folders...", "Checking strong encryption...",
                    "Checking the WALTER Client version...", "Starting the WALTER Client..."), run.output().lines().toList());
            var started = Files.readAllLines(home.resolve("started.txt"));
            // The property handed to the launcher must show up among the client JVM's input
            // arguments.
            assertTrue(started.get(0).contains(directory), started.get(0));
            assertEquals("[--open, x y]", started.get(1));
            // The plugins folder must exist after startup, as one of the user folders.
            assertTrue(Files.isDirectory(home.resolve("plugins")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void headlessStartupWithoutServiceAndClientEndsByItself(@TempDir Path home) throws Exception {
        // The home folder has no client jar, and nothing is expected to answer on port 9. The
        // launcher must still end by itself with exit code 0 and log the error line checked below.
        var run = launch(List.of("-Djava.awt.headless=true", "-Dwalter.client.directory=" + home,
                "-Dwalter.client.service=http://localhost:9"));
        assertEquals(0, run.exitCode());
        assertTrue(run.output().contains("ERROR eu.dalteza.walter.launcher.WalterClientLauncherApplication - "
                + "No WALTER Client could be started."), run.output());
    }

    @Test
    void splashWindowFollowsNotifications() throws Exception {
        // Skipped on headless machines, because a real frame is built.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        CbreLightLaf.setup();
        var dispatcher = new ThreadedEventDispatcher();
        // The window isn't kept from the constructor; it is looked up among all frames by its
        // title.
        new SplashWindow(dispatcher, "WALTER Client");
        var frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> "WALTER Client".equals(f.getTitle())).findFirst().get();
        try {
            assertTrue(frame.isUndecorated());
            dispatcher.dispatch(new NotificationEvent(ProgressNotification.of("Downloading").withProgress(0.5)));
            // close waits for the dispatch thread to deliver the event. invokeAndWait then returns
            // only after the event thread has run everything queued before it, so the asserts see
            // the updated components.
            dispatcher.close();
            SwingUtilities.invokeAndWait(() -> { });
            var progressBar = components(frame).filter(JProgressBar.class::isInstance).map(JProgressBar.class::cast).findFirst().get();
            assertTrue(components(frame).anyMatch(c -> c instanceof JLabel && "Downloading".equals(((JLabel) c).getText())));
            // Progress 0.5 must show as value 50, with a determinate, visible bar.
            assertEquals(50, progressBar.getValue());
            assertTrue(progressBar.isVisible());
            assertFalse(progressBar.isIndeterminate());
        } finally {
            frame.dispose();
        }
    }

    private static Stream<Component> components(Container container) {
        // Depth-first: each component comes before its children, and every container is searched.
        return Arrays.stream(container.getComponents())
                .flatMap(c -> Stream.concat(Stream.of(c), c instanceof Container ? components((Container) c) : Stream.empty()));
    }

    private static Run launch(List<String> jvmArguments, String... arguments) throws Exception {
        var command = new ArrayList<String>();
        // Uses the same Java runtime as the test.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(jvmArguments);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), WalterClientLauncherApplication.class.getName()));
        command.addAll(List.of(arguments));
        // stderr is merged into stdout, and the output is read to its end before waiting, so the
        // child can't block on a full pipe.
        var process = new ProcessBuilder(command).redirectErrorStream(true).start();
        var output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A child still running after 60 seconds fails the test instead of hanging it; exitValue
        // would throw for a running process.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new Run(process.exitValue(), output);
    }
}
