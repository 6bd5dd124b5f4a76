/*
 * Checks when the client download may be skipped, how a refused sign-in is handled, how the JCE
 * policy files get installed, and how error titles and messages are built. Tests point
 * walter.client.directory and java.home at temporary folders, and restore() puts both back after
 * each test. Blocking failures arrive as WorkflowBlockException, whose message joins its lines
 * with |.
 */
package eu.dalteza.walter.launcher.application.requirements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valteq.walter.core.notifier.api.Notification;
import de.valteq.walter.core.workflow.api.WorkflowBlockException;
import de.valteq.walter.misc.Version;

import eu.dalteza.walter.launcher.WalterClientLauncherApplication;
import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.notifications.ErrorNotification;
import eu.dalteza.walter.launcher.application.requests.AccessTokenRequest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequirementsTest {

    /**
     * Read once when the class loads, before any test overrides it, so restore() has the real
     * value.
     */
    private static final String JAVA_HOME = System.getProperty("java.home");

    private final List<Notification> notifications = new ArrayList<>();

    @BeforeAll
    static void texts() throws Exception {
        Class.forName(WalterClientLauncherApplication.class.getName());
    }

    @AfterEach
    void restore() {
        System.setProperty("java.home", JAVA_HOME);
        System.clearProperty("walter.client.directory");
    }

    @Test
    void downloadIsSkippedUnlessRemoteVersionIsNewer(@TempDir Path home) throws Exception {
        System.setProperty("walter.client.directory", home.toString());
        var requirement = new ClientDownloadRequirement();
        var muffin = new ApplicationMuffin();
        // The first three calls share one muffin: no remote version and an empty one are
        // skippable, while 1.10 with no bin folder is not.
        assertTrue(requirement.skippable(muffin), "no remote version");
        muffin.setRemoteClientVersion(new Version(""));
        assertTrue(requirement.skippable(muffin), "empty remote version");
        muffin.setRemoteClientVersion(new Version("1.10"));
        assertFalse(requirement.skippable(muffin), "no local client");

        Files.createDirectories(home.resolve("bin"));
        // As text "1.9" sorts after "1.10", so expecting not skippable here requires a numeric,
        // part-by-part comparison.
        Files.createFile(home.resolve("bin/walter_v1.9.jar"));
        // An anonymous subclass with an instance initializer gives a fresh muffin with its remote
        // version set, all in one expression.
        assertFalse(requirement.skippable(new ApplicationMuffin() {
            { setRemoteClientVersion(new Version("1.10")); }
        }), "older local client");
        // The 1.9 jar stays, so a jar matching the remote version is enough to skip.
        Files.createFile(home.resolve("bin/walter_v1.10.jar"));
        assertTrue(requirement.skippable(new ApplicationMuffin() {
            { setRemoteClientVersion(new Version("1.10")); }
        }), "same local version");
    }

    @Test
    void refusedSignInStartsOldClientOrFails(@TempDir Path home) throws Exception {
        System.setProperty("walter.client.directory", home.toString());
        var requirement = new ClientDownloadRequirement();
        requirement.setNotifier(notifications::add);
        // execute is overridden to return empty, acting as a refused sign-in with no network call;
        // the constructor gets null.
        requirement.setAccessTokenRequest(new AccessTokenRequest(null) {
            @Override
            public Optional<String> execute() {
                return Optional.empty();
            }
        });
        var muffin = new ApplicationMuffin();
        muffin.setRemoteClientVersion(new Version("2.0"));
        Files.createDirectories(home.resolve("bin"));
        // bin exists but holds no jar, and eat is expected to fail with both message lines.
        var error = assertThrows(WorkflowBlockException.class, () -> requirement.eat(muffin));
        assertEquals("Access denied.|Please contact the support.", error.getMessage());

        Files.createFile(home.resolve("bin/walter_v1.0.jar"));
        // Now that a 1.0 jar exists, the same refusal must end normally with a notice that the
        // installed client starts.
        requirement.eat(muffin);
        assertEquals("Access denied. Starting the installed WALTER Client...",
                notifications.get(notifications.size() - 1).getMessage());
    }

    @Test
    void installJceCopiesPolicyFilesOrAsksForRights(@TempDir Path javaHome) throws Exception {
        var security = Files.createDirectories(javaHome.resolve("lib/security"));
        System.setProperty("java.home", javaHome.toString());
        var requirement = new JceRequirement();
        requirement.setNotifier(notifications::add);
        // Even a successful install ends in WorkflowBlockException, whose message asks for a
        // restart of the launcher.
        var success = assertThrows(WorkflowBlockException.class, () -> requirement.eat(new ApplicationMuffin()));
        assertEquals("Strong encryption is installed.|Please start the launcher again.", success.getMessage());
        assertTrue(Files.size(security.resolve("local_policy.jar")) > 0);
        assertTrue(Files.size(security.resolve("US_export_policy.jar")) > 0);

        // a java.home that is a file has no writable lib/security, even for root
        System.setProperty("java.home", Files.createFile(javaHome.resolve("file")).toString());
        var refused = assertThrows(WorkflowBlockException.class, () -> requirement.eat(new ApplicationMuffin()));
        assertEquals("Installing strong encryption needs administrator rights."
                + "|Please start the launcher once as administrator with --install-jce.", refused.getMessage());
    }

    @Test
    void errorTitleIsTranslatedWithAndWithoutCode() {
        // Spaces around the |-separated parts are trimmed, as getMessages shows.
        var error = ErrorNotification.of(" first|second ");
        assertEquals("WALTER Client - Error", error.getTitle());
        assertEquals("WALTER Client - Error E42", error.withErrorCode("E42").getTitle());
        assertEquals(List.of("first", "second"), List.of(error.getMessages()));
    }
}
