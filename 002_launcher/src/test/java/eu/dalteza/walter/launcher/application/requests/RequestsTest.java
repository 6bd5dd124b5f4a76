/*
 * Runs the launcher's version check, client download and progress stream against a JDK HttpServer
 * on a free loopback port, started fresh before each test. The server's URL goes into the
 * walter.client.service system property, which teardown clears. Its two handlers read volatile
 * fields that a test changes between calls to alter the answers. Every notification the code under
 * test emits lands in one list, so tests can assert on the first or the last message.
 */
package eu.dalteza.walter.launcher.application.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.valteq.walter.core.notifier.api.Notification;
import de.valteq.walter.misc.Hash;

import eu.dalteza.walter.launcher.WalterClientLauncherApplication;
import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.provider.CloseableHttpClientProvider;
import eu.dalteza.walter.launcher.application.requirements.CheckClientVersionRequirement;
import eu.dalteza.walter.launcher.utils.ProgressInputStream;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestsTest {

    /**
     * Filled with 7s once in texts(), served as the download body, and compared byte for byte
     * after a download.
     */
    private static final byte[] CLIENT = new byte[100_000];

    private HttpServer server;
    /**
     * Volatile because the server's own thread reads these fields while the test thread changes
     * them in the middle of a test.
     */
    private volatile int versionStatus = 200;
    private volatile String version = "2.0.1\n";
    /**
     * Hex digest sent in the SHA256SUM header, recomputed in each setup; a test may overwrite it
     * so that the header no longer matches the body.
     */
    private volatile String sha256;
    private final List<Notification> notifications = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void texts() throws Exception {
        // Class.forName initializes the class, so its static initializers run once before any
        // test.
        Class.forName(WalterClientLauncherApplication.class.getName());
        Arrays.fill(CLIENT, (byte) 7);
    }

    @BeforeEach
    void startServer(@TempDir Path folder) throws Exception {
        var file = Files.write(folder.resolve("client"), CLIENT);
        sha256 = Hash.sha256(file.toFile());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/client/version", exchange -> {
            var body = version.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body and 0 would mean chunked, so an empty
            // version string goes out as an empty response.
            exchange.sendResponseHeaders(versionStatus, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/client/download", exchange -> {
            // Only the exact header "Bearer token" passes; download("other", ...) gets a 401 with
            // no body.
            if (!"Bearer token".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
            } else {
                exchange.getResponseHeaders().add("SHA256SUM", sha256);
                exchange.sendResponseHeaders(200, CLIENT.length);
                exchange.getResponseBody().write(CLIENT);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("walter.client.service", "http://localhost:" + server.getAddress().getPort());
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
        System.clearProperty("walter.client.service");
    }

    @Test
    void versionCheckSetsRemoteVersionAndGoesOnAfterFailures() {
        var requirement = new CheckClientVersionRequirement();
        requirement.setNotifier(notifications::add);
        requirement.setVersionRequest(new VersionRequest(new CloseableHttpClientProvider().get()));
        var muffin = new ApplicationMuffin();
        // The body is "2.0.1\n", and the expected "2.0.1" shows the trailing newline must not
        // reach the version.
        assertDoesNotThrow(requirement, muffin);
        assertEquals("2.0.1", muffin.getRemoteClientVersion().toString());

        version = "";
        muffin = new ApplicationMuffin();
        assertDoesNotThrow(requirement, muffin);
        assertNull(muffin.getRemoteClientVersion());

        version = "2.0.1";
        // This is the same muffin as before, so null here shows that a 500 answer does not set a
        // version either.
        versionStatus = 500;
        assertDoesNotThrow(requirement, muffin);
        assertNull(muffin.getRemoteClientVersion());
        assertEquals("Checking the WALTER Client version...", notifications.get(0).getMessage());
    }

    @Test
    void downloadStoresFileWhenChecksumMatches(@TempDir Path bin) throws Exception {
        var target = bin.resolve("walter_v2.0.1.jar");
        var file = download("token", target);
        assertEquals(target.toFile(), file);
        assertTrue(Arrays.equals(CLIENT, Files.readAllBytes(target)));
        // No file with a .part suffix may remain next to the target after a successful download.
        assertFalse(Files.exists(bin.resolve("walter_v2.0.1.jar.part")));
        var last = notifications.get(notifications.size() - 1);
        assertEquals("Downloading the WALTER Client...", last.getMessage());
        assertEquals(1.0, last.getProgress());
    }

    @Test
    void downloadIsDroppedOnWrongChecksumOrWithoutToken(@TempDir Path bin) throws Exception {
        var target = bin.resolve("walter_v2.0.1.jar");
        sha256 = "0".repeat(64);
        // The first call gets a body whose SHA256SUM header no longer matches, and the second gets
        // a 401 for "Bearer other"; neither may leave any file in bin.
        assertNull(download("token", target));
        assertNull(download("other", target));
        try (var files = Files.list(bin)) {
            assertEquals(0, files.count());
        }
    }

    @Test
    void progressFollowsBytesRead() throws Exception {
        var progress = new ArrayList<Double>();
        // With 2048 bytes in total, reading 512 gives 0.25, another 1024 gives 1536/2048 = 0.75,
        // and the rest gives 1.0. Only the first three values and the last are checked, since
        // readAllBytes may report more than once.
        try (var in = new ProgressInputStream(new ByteArrayInputStream(new byte[2048]), 2048, progress::add)) {
            in.read(new byte[512]);
            in.read(new byte[1024], 0, 1024);
            in.readAllBytes();
        }
        assertEquals(List.of(0.25, 0.75, 1.0), progress.subList(0, 3));
        assertEquals(1.0, progress.get(progress.size() - 1));

        var unknownSize = new ArrayList<Double>();
        // A total size of 0 must give 1.0 after the first read instead of dividing by the size.
        new ProgressInputStream(new ByteArrayInputStream(new byte[10]), 0, unknownSize::add).read(new byte[4]);
        assertEquals(List.of(1.0), unknownSize);
    }

    private java.io.File download(String token, Path target) throws Exception {
        var request = new DownloadRequest(new CloseableHttpClientProvider().get(), notifications::add);
        return request.setAccessToken(token).setDownloadFile(target).execute().orElse(null);
    }

    private static void assertDoesNotThrow(CheckClientVersionRequirement requirement, ApplicationMuffin muffin) {
        org.junit.jupiter.api.Assertions.assertDoesNotThrow(() -> requirement.eat(muffin));
    }
}
