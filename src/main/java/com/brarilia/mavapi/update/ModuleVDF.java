/*
 * Implements the update lifecycle for the VDF module. beforeUpdate stores the config, refuses to
 * run while scanners exist, checks the key and probes a scanner for the current versions.
 * beforeDownload then prunes files whose local copies already match and rejects the set if it
 * needs a newer engine. afterDownload re-probes and updates the key status. Engine and VDF
 * versions are static and shared across instances, read and written only through the methods
 * synchronized on lock.
 */
package com.brarilia.mavapi.update;

import android.content.Context;

import com.brarilia.mavapi.MavapiConfig;
import com.brarilia.mavapi.MavapiException;
import com.brarilia.mavapi.MavapiScanner;
import com.brarilia.mavapi.UpdaterResult;
import com.brarilia.mavapi.update.model.FileEntry;
import com.brarilia.mavapi.update.model.ModuleEntry;
import com.brarilia.mavapi.update.model.Version;
import com.brarilia.mavapi.utils.FileUtils;

import java.io.File;
import java.util.Iterator;

public class ModuleVDF implements Module {

    public static final String moduleName = "axvdf-common-int";

    public static Version engineVersion;

    /**
     * The chained assignment starts both engineVersion and vdfVersion at INVALID until a scanner
     * probe succeeds.
     */
    public static Version vdfVersion = engineVersion = Version.INVALID;

    /**
     * Monitor for the static version setters and getters.
     */
    public static Object lock = new Object();

    /**
     * Set by beforeUpdate when the first probe found no usable VDFs, which is tolerated so that a
     * first install can proceed.
     */
    public boolean noInitialVdfs = false;

    public MavapiConfig config;

    /**
     * Created in beforeUpdate and used again in afterDownload, so beforeUpdate must run first on
     * the same instance.
     */
    public KeyStatus keyStatus;

    /**
     * Opens a scanner only to read the engine and VDF versions into the shared statics; a string
     * Version.parse cannot read is stored as INVALID. A MavapiException code is translated through
     * mavapiReturnCodeMap.
     */
    private UpdaterResult checkScanner() {
        try {
            MavapiScanner scanner = new MavapiScanner(this.config);
            setEngineVersion(Version.parse(scanner.getEngineVersion()));
            setVdfVersion(Version.parse(scanner.getVdfVersion()));
            scanner.destroy();
        } catch (MavapiException e) {
            // The versions keep their earlier values when the scanner fails.
            return mavapiReturnCodeMap(e.code);
        }
        return UpdaterResult.DONE;
    }

    @Override
    public UpdaterResult afterDownload() {
        // The file name is appended to the install path string as it stands.
        File local000Vdf = new File(installPath() + "local000.vdf");
        if (local000Vdf.exists()) {
            local000Vdf.delete();
        }

        // The new files are validated by loading them in a scanner. A DONE result clears the key
        // status and a license error marks it failed; any other result leaves it as it is.
        UpdaterResult res = checkScanner();
        if(res == UpdaterResult.DONE) {
            keyStatus.clear();
        }else if (res == UpdaterResult.ERROR_INVALID_LICENSE) {
            keyStatus.markFailed();
        }

        return res;
    }

    @Override
    public void afterUpdate(UpdaterResult res) {
        // Nothing to do here
    }

    @Override
    public UpdaterResult beforeDownload(ModuleEntry moduleInfo) {
        // Starts at ZERO so that an entry with an empty or unparseable reqMinEngine (parsed as
        // INVALID, -1.-1.-1.-1) never raises the requirement.
        Version requiredMinEngine = Version.ZERO;
        // Iterating the map's values directly lets i.remove() take unchanged files out of
        // moduleInfo.files in place, so the caller is left with only the files to download.
        Iterator<FileEntry> i = moduleInfo.files.values().iterator();
        while (i.hasNext()) {
            FileEntry fileEntry = i.next();
            Version itemMinVersion = Version.parse(fileEntry.reqMinEngine);
            // Keeps the highest requirement across all entries, pruned ones included: "8.3.1" then
            // "8.3.2" gives 8.3.2.0.
            if (itemMinVersion.compareTo(requiredMinEngine) > 0) {
                requiredMinEngine = itemMinVersion;
            }
            // SHA-256 is used when present; MD5 is checked only when the entry has no SHA-256. The
            // local file is found by the part of the name after the last "/" (lastIndexOf gives -1
            // when there is none, so the whole name is used).
            if (!fileEntry.fileSha256.isEmpty()) {
                String fileNameNoPath = fileEntry.name.substring(fileEntry.name.lastIndexOf("/")+1);
                String sha256 = FileUtils.computeChecksumForFile(new File(installPath(),fileNameNoPath), "SHA-256");
                if (sha256 != null && sha256.equalsIgnoreCase(fileEntry.fileSha256)) {
                    // Local file is identical, skip download
                    i.remove();
                }
            } else if (!fileEntry.fileMd5.isEmpty()) {
                String fileNameNoPath = fileEntry.name.substring(fileEntry.name.lastIndexOf("/")+1);
                String md5 = FileUtils.computeChecksumForFile(new File(installPath(),fileNameNoPath), "MD5");
                if (md5 != null && md5.equalsIgnoreCase(fileEntry.fileMd5)) {
                    // Local file is identical, skip download
                    i.remove();
                }
            }
        }
        if (requiredMinEngine.compareTo(engineVersion) > 0 && engineVersion != Version.INVALID) {
            return UpdaterResult.ERROR_INCOMPATIBLE_VDF;
        }
        return UpdaterResult.DONE;
    }

    @Override
    public UpdaterResult beforeUpdate(MavapiConfig config, Context context) {
        this.config = config;
        // Files cannot be replaced while any scanner instance exists.
        if (MavapiScanner.getScannerCount() != 0) {
            return UpdaterResult.ERROR_UPDATE_DURING_SCAN;
        }

        keyStatus = new KeyStatus(context, config.getKeyPath());
        if (!keyStatus.check()) {
            return UpdaterResult.ERROR_INVALID_LICENSE;
        }

        UpdaterResult res = checkScanner();
        // Only the missing-VDF case is turned into DONE. Every other probe failure, including
        // engine and license errors, is returned unchanged.
        if (res == UpdaterResult.ERROR_INVALID_VDF) {
            this.noInitialVdfs = true;
            // We can still update since no VDFs were found
            return UpdaterResult.DONE;
        }
        this.noInitialVdfs = false;
        return res;
    }

    @Override
    public String installPath() {
        // Uses the config stored by beforeUpdate.
        return config.getVDFPath();
    }

    public boolean noInitialVDFsFound() {
        return noInitialVdfs;
    }

    /**
     * Translates a scanner error code into an updater result. Codes are grouped as the inline
     * comments state, and any code not listed (for example 999) becomes ERROR_INTERNAL.
     */
    private UpdaterResult mavapiReturnCodeMap(int mavapiError) {
        switch (mavapiError) {
            case 0:
                return UpdaterResult.DONE;
            case 3:
                return UpdaterResult.ERROR_INITIALIZATION_REQUIRED;
            case 8:
            case 9:
            case 10:
            case 11:
                // No valid VDFs found
                return UpdaterResult.ERROR_INVALID_VDF;
            case 12:
                return UpdaterResult.ERROR_INCOMPATIBLE_VDF;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // No valid engine found
                return UpdaterResult.ERROR_INVALID_ENGINE;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 120:
                // License check failed
                return UpdaterResult.ERROR_INVALID_LICENSE;
            default:
                return UpdaterResult.ERROR_INTERNAL;
        }
    }

    public static void setVdfVersion(Version version) {
        synchronized (lock) {
            vdfVersion = version;
        }
    }

    public static Version getVdfVersion() {
        synchronized (lock) {
            return vdfVersion;
        }
    }

    public static void setEngineVersion(Version version) {
        synchronized (lock) {
            engineVersion = version;
        }
    }

    public static Version getEngineVersion() {
        synchronized (lock) {
            return engineVersion;
        }
    }
}
