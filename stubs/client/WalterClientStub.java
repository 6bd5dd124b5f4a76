/*
 * STAND-IN, not part of the product: the client program that the launcher starts. Packaged by
 * stubs/run-launcher.sh as walter_v<version>.jar, it appends one line to
 * <walter.client.directory>/client-started.log (~/.walter when the property is not set) with its
 * version (from its own file name), its JVM arguments and its program arguments, then ends.
 */
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class WalterClientStub {

    public static void main(String[] args) throws Exception {
        var jar = Path.of(WalterClientStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        var version = jar.getFileName().toString().replaceAll("^walter_v(.*)\\.jar$", "$1");
        var folder = Path.of(System.getProperty("walter.client.directory", Path.of(System.getProperty("user.home"), ".walter").toString()));
        var line = String.format("started version=%s jvm=%s args=%s%n", version,
                ManagementFactory.getRuntimeMXBean().getInputArguments(), Arrays.toString(args));
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("client-started.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.print(line);
    }
}
