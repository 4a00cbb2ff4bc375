/*
 * Holds the set of trusted certificate SHA-256 hashes read from a text file, and downloads new
 * versions of that file. loadWhitelistFile parses into a fresh set and swaps it in only after
 * every line passes. isTrusted checks a hash against the current set without regard to case.
 * updateDatabase runs the updater for one module only.
 */
package app.cert;

import android.content.Context;

import com.brarilia.mavapi.MavapiConfig;
import com.brarilia.mavapi.Updater;
import com.brarilia.mavapi.UpdaterResult;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import okio.Okio;

/**
 * The trusted signing certificates of AVKCcert. avkccert.db is plain text: one SHA-256 (hex) of
 * a DER certificate per line, optionally followed by a label; '#' starts a comment line.
 */
public final class CertWhitelist {
    /**
     * Exactly 64 hex digits, the length of a SHA-256 digest written in hex.
     */
    private static final Pattern HASH = Pattern.compile("[0-9a-fA-F]{64}");
    /**
     * volatile so that a set swapped in by one thread is seen by readers on other threads; the set
     * is replaced whole and never changed in place.
     */
    private static volatile Set<String> trusted = new HashSet<>();

    /** Loads the list; false (and the list in use kept) if the file is missing, unreadable or holds a bad line. */
    public static boolean loadWhitelistFile(String path) {
        Set<String> hashes = new HashSet<>();
        try {
            // Reads the whole file at once; a trailing "\r" from a Windows line end is removed by
            // the trim below.
            for (String line : Okio.buffer(Okio.source(new File(path))).readUtf8().split("\n")) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // The first whitespace-separated token is the hash; for "AB12… my cert", only the
                // 64-digit "AB12…" is kept.
                String hash = line.split("\\s+")[0];
                // One bad line rejects the whole file, and the previous set stays in use.
                if (!HASH.matcher(hash).matches()) return false;
                // Stored in lower case so that isTrusted matches input in either case.
                hashes.add(hash.toLowerCase());
            }
        } catch (Exception e) {
            return false;
        }
        trusted = hashes;
        return true;
    }

    public static boolean isTrusted(String certificateSha256) {
        // A null hash is never trusted.
        return certificateSha256 != null && trusted.contains(certificateSha256.toLowerCase());
    }

    public static boolean updateDatabase(Context context) {
        return updateDatabase(context, MavapiConfig.DEFAULT_UPDATE_SERVERS.toArray(new MavapiConfig.UpdateServer[0]));
    }

    /** Updates the avkccert-common-int module alone; its afterDownload loads the new file. */
    public static boolean updateDatabase(Context context, MavapiConfig.UpdateServer... servers) {
        UpdaterResult result = new Updater().download(new MavapiConfig.Builder(context)
                .setTargetModules("avkccert-common-int").setUpdateServers(servers).build());
        // A fresh download and an already current copy both count as success; any other result
        // gives false.
        return result == UpdaterResult.DONE || result == UpdaterResult.UP_TO_DATE;
    }
}
