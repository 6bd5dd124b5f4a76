/*
 * Tests the workflow engine, the notifier and the user folder requirement without running the
 * launcher. Small test blocks append their names to a shared muffin, so the order of eaten blocks,
 * skips and the success callback can be checked. A threaded dispatcher shows delivery by type and
 * in order. The folder requirement runs against a temporary home set through system properties,
 * which are cleared after each test.
 */
package eu.dalteza.walter.launcher.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;

import de.valteq.walter.core.event.ThreadedEventDispatcher;
import de.valteq.walter.core.notifier.api.NotificationEvent;
import de.valteq.walter.core.workflow.api.AbstractWorkflow;
import de.valteq.walter.core.workflow.api.WorkflowBlock;
import de.valteq.walter.core.workflow.api.WorkflowBlockException;
import de.valteq.walter.core.workflow.api.WorkflowMuffin;

import eu.dalteza.walter.launcher.WalterClientLauncherApplication;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;
import eu.dalteza.walter.launcher.application.requirements.UserFolderRequirement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowTest {

    /**
     * Shared state the blocks write to: the names of the blocks that ran, and whether successful
     * was called.
     */
    static class Muffin implements WorkflowMuffin {
        final List<String> eaten = new ArrayList<>();
        boolean successful;
    }

    /**
     * Blocks are public with implicit no-argument constructors because the engine creates them by
     * reflection.
     */
    public static class First implements WorkflowBlock<Muffin> {
        @Override
        public void eat(Muffin muffin) {
            muffin.eaten.add("first");
        }
    }

    /**
     * Always skippable, so its eat must never run; a "skipped" entry would fail the tests.
     */
    public static class Skipped implements WorkflowBlock<Muffin> {
        @Override
        public boolean skippable(Muffin muffin) {
            return true;
        }

        @Override
        public void eat(Muffin muffin) {
            muffin.eaten.add("skipped");
        }
    }

    public static class Second implements WorkflowBlock<Muffin> {
        @Override
        public void eat(Muffin muffin) {
            muffin.eaten.add("second");
        }
    }

    public static class Failing implements WorkflowBlock<Muffin> {
        @Override
        public void eat(Muffin muffin) throws WorkflowBlockException {
            throw new WorkflowBlockException("first line|second line");
        }
    }

    /**
     * Registers its blocks in the constructor, and the engine runs them in that order.
     */
    public static class Passing extends AbstractWorkflow<Muffin> {
        final Muffin muffin = new Muffin();

        public Passing() {
            addBlock(First.class);
            addBlock(Skipped.class);
            addBlock(Second.class);
        }

        @Override
        public Muffin getWorkflowMuffin() {
            return muffin;
        }

        @Override
        public void successful() {
            muffin.successful = true;
        }
    }

    /**
     * Adds a failing block and another First after the passing ones; that second First must not
     * run, because the failure ends the workflow.
     */
    public static class Broken extends Passing {
        public Broken() {
            addBlock(Failing.class);
            addBlock(First.class);
        }
    }

    @BeforeAll
    static void texts() throws Exception {
        // Forces static initialisation of the application class once, before any test runs.
        Class.forName(WalterClientLauncherApplication.class.getName());
    }

    @AfterEach
    void clearProperties() {
        // Both properties are process-wide, so later tests must not see the folders set here.
        System.clearProperty("walter.client.directory");
        System.clearProperty("walter.client.cfg.directory");
    }

    @Test
    void engineRunsBlocksInOrderSkipsAndEndsSuccessful() throws Exception {
        var workflow = new Passing();
        // An injector without modules is enough, as the test blocks have no injected members.
        new ApplicationWorkflowEngine(Guice.createInjector()).execute(workflow);
        // Skipped is absent, and successful was called after Second.
        assertEquals(List.of("first", "second"), workflow.muffin.eaten);
        assertTrue(workflow.muffin.successful);
    }

    @Test
    void failingBlockEndsRunWithItsExceptionAsCause() {
        var workflow = new Broken();
        // First and Second ran before Failing threw; the trailing First never ran and successful
        // stayed false. The block's message reaches the cause unchanged, pipe included.
        var error = assertThrows(Exception.class, () -> new ApplicationWorkflowEngine(Guice.createInjector()).execute(workflow));
        assertInstanceOf(WorkflowBlockException.class, error.getCause());
        assertEquals("first line|second line", error.getCause().getMessage());
        assertEquals(List.of("first", "second"), workflow.muffin.eaten);
        assertFalse(workflow.muffin.successful);
    }

    @Test
    void notifierDeliversByTypeInOrder() throws Exception {
        var dispatcher = new ThreadedEventDispatcher();
        var messages = new CopyOnWriteArrayList<String>();
        // Counts only the three notification events. The String listener isn't counted, yet its
        // entry is already in the list when the count ends, because one thread delivers in
        // dispatch order.
        var done = new CountDownLatch(3);
        dispatcher.registerListener(NotificationEvent.class, event -> {
            messages.add(event.getNotification().getMessage());
            done.countDown();
        });
        // Strings go only to this listener: matching uses isInstance, and a String is not a
        // NotificationEvent.
        dispatcher.registerListener(String.class, text -> messages.add("string " + text));
        var notifier = new ApplicationNotifier(dispatcher);
        notifier.notify(ProgressNotification.of("one"));
        dispatcher.dispatch("plain");
        notifier.notify(ProgressNotification.of("two").withProgress(0.5));
        notifier.notify(ProgressNotification.of("three"));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        dispatcher.close();
        // The plain string lands between the first and second notification, exactly where it was
        // dispatched.
        assertEquals(List.of("one", "string plain", "two", "three"), messages);
    }

    @Test
    void userFoldersAreCreatedAndFailuresListed(@TempDir Path home) throws Exception {
        System.setProperty("walter.client.directory", home.resolve("walter").toString());
        var requirement = new UserFolderRequirement();
        // The notifier is a lambda that discards notifications, so no dispatcher is needed.
        requirement.setNotifier(notification -> { });
        var muffin = new ApplicationMuffin();
        // The block is not skippable before the folders exist, and becomes skippable once eat has
        // created them.
        assertFalse(requirement.skippable(muffin));
        requirement.eat(muffin);
        // All five subfolders must exist under walter.client.directory.
        for (String folder : new String[] { "bin", "cfg", "plugins", "log", "tmp" }) {
            assertTrue(Files.isDirectory(home.resolve("walter").resolve(folder)), folder);
        }
        assertTrue(requirement.skippable(muffin));

        // nothing can be created under /proc, not even by root
        System.setProperty("walter.client.cfg.directory", "/proc/walter/cfg");
        // Pointing the cfg folder elsewhere on its own makes only that folder fail, while the
        // others still exist.
        var error = assertThrows(WorkflowBlockException.class, () -> requirement.eat(muffin));
        // The message is a header and then each path that failed, joined with |, so splitting
        // gives the header and the one cfg path.
        assertEquals(List.of("These folders could not be created:", "/proc/walter/cfg"),
                List.of(error.getMessage().split("\\|")));
    }
}
