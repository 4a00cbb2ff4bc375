/*
 * Okio digests returned as lower-case hex. Strings are hashed over their UTF-8 bytes, so sha256 of
 * a string matches sha256 of its UTF-8 byte array.
 */
package com.brarilia.mavapi.utils;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.ByteString;
import okio.HashingSink;
import okio.Okio;

/** Digests as lower-case hex text. */
public final class Hashes {

    public static String sha256(String text) {
        return ByteString.encodeUtf8(text).sha256().hex();
    }

    public static String sha256(byte[] data) {
        return ByteString.of(data).sha256().hex();
    }

    public static String md5(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }

    /** SHA-256 of a file's content, or "" if it cannot be read. */
    public static String sha256File(File file) {
        // The file is streamed through a hashing sink into a blackhole, so no content is kept.
        // Unlike FileUtils.computeChecksumForFile, a missing or unreadable file gives "" rather
        // than null.
        try (HashingSink sink = HashingSink.sha256(Okio.blackhole());
             BufferedSource source = Okio.buffer(Okio.source(file))) {
            source.readAll(sink);
            return sink.hash().hex();
        } catch (IOException e) {
            return "";
        }
    }
}
