/*
 * Mirrors an asset folder into a directory on disk, level by level: FileUtils.prepareDir creates
 * each destination folder, and only files absent at the destination are copied.
 */
package com.brarilia.mavapi.utils;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

/** Copies the engine files shipped in the app's assets into the engine's install folder. */
public final class AssetExtractionManager {

    /**
     * Copies assets/{assetDir}/** to destDir. Files already there are kept, so data installed by
     * an update is not replaced by the shipped copy. prefs is the SDK's preference file.
     */
    public static void extract(AssetManager assets, String assetDir, String destDir, SharedPreferences prefs) throws IOException {
        if (!FileUtils.prepareDir(destDir)) {
            throw new IOException("Cannot create " + destDir);
        }
        String[] names = assets.list(assetDir);
        if (names == null) return;
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            File dest = new File(destDir, name);
            // AssetManager.list returns an empty array for a plain file, so a non-empty listing
            // marks a folder and is copied recursively, e.g. assets/engine/sub/b.dat goes to
            // destDir/sub/b.dat.
            String[] children = assets.list(assetPath);
            if (children != null && children.length > 0) {
                extract(assets, assetPath, dest.getPath(), prefs);
            } else if (!dest.exists()) {
                // Both streams close whether the copy ends or fails.
                try (InputStream in = assets.open(assetPath); BufferedSink sink = Okio.buffer(Okio.sink(dest))) {
                    sink.writeAll(Okio.source(in));
                }
            }
        }
    }
}
