/*
 * Parses dotted numeric versions into long parts and orders them part by part, treating missing
 * trailing parts as zero, so 2 equals 2.0 and 1.10 is above 1.9. map pulls a version out of a file
 * name, and findLatest uses it as the comparator to pick the highest-versioned file in a folder.
 */
package de.valteq.walter.misc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A dotted version such as 1.10.2, compared part by part as numbers.
 */
public class Version implements Comparable<Version> {

    /**
     * The first run of digits with optional dot-digit groups; in walter_v1.2.3.jar that is 1.2.3.
     */
    private static final Pattern IN_FILE_NAME = Pattern.compile("\\d+(\\.\\d+)*");

    private final long[] parts;

    public Version(String version) {
        var text = version == null ? "" : version.trim();
        // Null or blank gives zero parts. A non-numeric or empty part, such as in 1.a or 1..2,
        // makes parseLong throw NumberFormatException.
        parts = text.isEmpty() ? new long[0] : Arrays.stream(text.split("\\.")).mapToLong(Long::parseLong).toArray();
    }

    /** The version in a file name such as walter_v1.2.3.jar. */
    public static Version map(Path file) {
        var matcher = IN_FILE_NAME.matcher(file.getFileName().toString());
        // A name with no digits maps to the empty version, which compares equal to 0 and below any
        // version that has a non-zero part.
        return new Version(matcher.find() ? matcher.group() : "");
    }

    /** The file of the highest version among those in the folder whose names end in the extension. */
    public static Optional<Path> findLatest(Path folder, String extension) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            // Only regular files whose names end in the extension count, so walter_v2.0.jar.part
            // is left out for .jar. An empty folder or no match gives an empty Optional.
            return files.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().endsWith(extension))
                    .max(Comparator.comparing(Version::map));
        }
    }

    public int getSize() {
        return parts.length;
    }

    public boolean isGreaterOrEqualThan(Version other) {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(Version other) {
        // Loops to the longer length, with part() padding zeros: comparing 2 with 2.0.1 checks 2
        // against 2, 0 against 0, then 0 against 1, and returns a negative value.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int result = Long.compare(part(i), other.part(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Rebuilt from the parsed parts, so surrounding whitespace is gone and 01.2 prints as 1.2.
        return Arrays.stream(parts).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }

    private long part(int index) {
        return index < parts.length ? parts[index] : 0;
    }
}
