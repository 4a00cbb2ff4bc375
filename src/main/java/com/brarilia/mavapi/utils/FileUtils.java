/*
 * Small file operations used around updates: directory creation, text writes, renaming by suffix
 * with rollback, deletion and file digests. addExtension moves files aside under an extra suffix
 * and returns the moved list. removeExtension takes such a list and restores the original names.
 * digest underlies both checksum helpers.
 */
package com.brarilia.mavapi.utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/** File helpers of the update and the engine set-up. */
public final class FileUtils {

    public static boolean prepareDir(String path) {
        File dir = new File(path);
        // True for an existing directory or a successful mkdirs; false when a plain file is at the
        // path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File writeTextToFile(String path, String text) throws IOException {
        File file = new File(path);
        // The parent folder must already exist; an existing file is overwritten from its start.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(text);
        }
        return file;
    }

    /**
     * Renames each existing file to its name plus ext and returns the renamed files; files that do
     * not exist yet are skipped. null if a rename fails (the ones already renamed are put back).
     */
    public static List<File> addExtension(List<File> files, String ext) {
        // With ext ".bak", [a.vdf, b.vdf missing] gives [a.vdf.bak]; an empty list gives an empty
        // list.
        List<File> renamed = new ArrayList<>();
        for (File file : files) {
            if (!file.exists()) continue;
            File target = new File(file.getPath() + ext);
            if (!file.renameTo(target)) {
                removeExtension(renamed, ext);
                return null;
            }
            renamed.add(target);
        }
        return renamed;
    }

    /** Renames each file back to its name without ext, replacing what is there. */
    public static void removeExtension(List<File> files, String ext) {
        if (files == null) return;
        for (File file : files) {
            String path = file.getPath();
            // A path without the suffix is left alone; with ".bak", "a.vdf.bak" becomes "a.vdf".
            if (path.endsWith(ext)) {
                File target = new File(path.substring(0, path.length() - ext.length()));
                // Deleting the target first means the restore does not depend on renameTo
                // overwriting an existing file; the results of both calls are ignored.
                target.delete();
                file.renameTo(target);
            }
        }
    }

    public static void deleteFiles(List<File> files) {
        if (files == null) return;
        // A null list or a missing file is skipped, and a failed delete is not reported.
        for (File file : files) deleteFile(file);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) file.delete();
    }

    /** Hex digest ("SHA-256" or "MD5") of a file, or null if it is missing or unreadable. */
    public static String computeChecksumForFile(File file, String algorithm) {
        byte[] digest = digest(file, algorithm);
        return digest == null ? null : ByteString.of(digest).hex();
    }

    /**
     * The same digest as computeChecksumForFile, in Base64: a SHA-256 digest is 32 bytes, which is
     * 64 hex or 44 Base64 characters.
     */
    public static String computeBase64ShaForFile(File file, String algorithm) {
        byte[] digest = digest(file, algorithm);
        return digest == null ? null : ByteString.of(digest).base64();
    }

    private static byte[] digest(File file, String algorithm) {
        // A path that is not a regular file, an unknown algorithm name or a read error all give
        // null.
        if (!file.isFile()) return null;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // The file is read in 8 KiB chunks, so a large file is hashed without loading it
            // whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = source.read(buf)) != -1) md.update(buf, 0, n);
            return md.digest();
        } catch (Exception e) {
            return null;
        }
    }
}
