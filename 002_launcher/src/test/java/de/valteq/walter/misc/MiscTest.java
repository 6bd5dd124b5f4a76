/*
 * Unit tests for the misc helpers: numeric ordering and parsing of versions, picking the latest
 * versioned file with a given extension, and the hex format of the SHA-256 helper.
 */
package de.valteq.walter.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscTest {

    @Test
    void versionsCompareAsNumbers() {
        // The comparison is numeric, not textual: 10 is above 9 in the second part.
        assertTrue(new Version("1.10").isGreaterOrEqualThan(new Version("1.9")));
        assertFalse(new Version("1.9").isGreaterOrEqualThan(new Version("1.10")));
        // Trailing zeros don't count, so 2.0 and 2 are equal and the or-equal case passes.
        assertTrue(new Version("2.0").isGreaterOrEqualThan(new Version("2")));
        assertFalse(new Version("2").isGreaterOrEqualThan(new Version("2.0.1")));
        assertEquals(3, new Version(" 1.2.3\n").getSize());
        assertEquals("1.2.3", new Version(" 1.2.3\n").toString());
        assertEquals(0, new Version("").getSize());
        assertEquals("4.5.6", Version.map(Path.of("bin", "walter_v4.5.6.jar")).toString());
    }

    @Test
    void findLatestTakesHighestVersionWithTheExtension(@TempDir Path folder) throws Exception {
        // Only the two .jar files compete, because 2.0 and 3.0 are ruled out by their extensions;
        // 1.10 then wins over 1.9.
        for (String name : new String[] { "walter_v1.9.jar", "walter_v1.10.jar", "walter_v2.0.jar.part", "walter_v3.0.txt" }) {
            Files.createFile(folder.resolve(name));
        }
        assertEquals(Optional.of(folder.resolve("walter_v1.10.jar")), Version.findLatest(folder, ".jar"));
    }

    @Test
    void sha256IsLowercaseHex(@TempDir Path folder) throws Exception {
        var file = Files.writeString(folder.resolve("abc"), "abc");
        // The expected value is 64 lowercase hex characters, the length of a 32-byte digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash.sha256(file.toFile()));
    }
}
