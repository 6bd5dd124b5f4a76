/*
 * Computes the SHA-256 digest of a file by streaming its bytes through a DigestInputStream, then
 * formats the digest as lowercase hex.
 */
package de.valteq.walter.misc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class Hash {

    private Hash() {
    }

    /** The lowercase hex SHA-256 of the file. */
    public static String sha256(File file) throws IOException {
        MessageDigest digest;
        try {
            // Every Java platform must provide SHA-256, so the missing-algorithm case becomes an
            // unchecked error.
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), digest)) {
            // Reading through to a null sink is what feeds the digest; the bytes are discarded.
            // The stream is closed before digest() is called.
            in.transferTo(OutputStream.nullOutputStream());
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}
