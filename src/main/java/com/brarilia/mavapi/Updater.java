/*
 * Updates a fixed set of modules from a list of update servers, so that each server attempt either
 * installs new files or puts the old ones back. download first checks the configuration and lets
 * each module prepare, then tries each server in turn. For each server it fetches and verifies
 * every module's info file, renames the files about to be replaced to .bak, downloads the new
 * files, turns the staged .info.tmp into .info and lets each module apply the changes. On any
 * failure it deletes the new files and restores the backups, and only a download error moves on to
 * the next server. The module registry is static, and the Downloader and UpdaterStatus are shared
 * with attemptStopDownload, which can abort a run from another caller.
 */
package com.brarilia.mavapi;

import android.os.Build;

import com.brarilia.mavapi.update.Downloader;
import com.brarilia.mavapi.update.FailedValidationException;
import com.brarilia.mavapi.update.Module;
import com.brarilia.mavapi.update.ModuleAVKCCert;
import com.brarilia.mavapi.update.ModuleIndex;
import com.brarilia.mavapi.update.ModuleVDF;
import com.brarilia.mavapi.update.UpdateInfoParser;
import com.brarilia.mavapi.update.model.FileEntry;
import com.brarilia.mavapi.update.model.ModuleEntry;
import com.brarilia.mavapi.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;

import okio.BufferedSource;
import okio.Okio;

public class Updater
{
    public static final String TAG = "Updater";

    /**
     * Maps module ids to their handlers; static, so every Updater instance uses the same handler
     * objects. Every configured target module id must be a key here, or download returns
     * ERROR_BAD_CONFIGURATION.
     */
    public static final HashMap<String, Module> modules = new HashMap<String, Module>()
    {
        {
            put("axvdf-common-int", new ModuleVDF());
            put("avkccert-common-int", new ModuleAVKCCert());
        }
    };

    /**
     * Set up per run with the configuration and the User-Agent header; stopped through
     * attemptStopDownload.
     */
    public Downloader downloader = new Downloader();
    /**
     * Reset at the start of each download; once stopped, trySetStatus returns false, and download
     * reports that as ERROR_USER_ABORT.
     */
    public UpdaterStatus status = new UpdaterStatus();

    /**
     * Update all modules using the library configuration.
     */
    public UpdaterResult download()
    {
        return download(Mavapi.config);
    }

    /**
     * Returns DONE, UP_TO_DATE or an error code; configuration errors return before any file is
     * touched or any module hook runs.
     */
    public UpdaterResult download(MavapiConfig config)
    {
        /*
         * Download start preparation set up
         */
        status.reset();

        if (config == null)
        {
            return UpdaterResult.ERROR_BAD_CONFIGURATION;
        }

        String installPath = config.getInstallPath();
        File workingDirectory = new File(installPath);

        List<String> targetModules = config.getTargetModules();
        List<MavapiConfig.UpdateServer> updateServers = config.getUpdateServers();

        if (targetModules.size() == 0 || updateServers.size() == 0)
        {
            return UpdaterResult.ERROR_BAD_CONFIGURATION;
        }

        // Checking ids before any work means the later modules.get calls for target modules never
        // see an unknown id.
        for (String id : targetModules)
        {
            if (!modules.containsKey(id))
            {
                return UpdaterResult.ERROR_BAD_CONFIGURATION;
            }
        }

        // Fails only if a stop request arrived before checking began.
        if (!status.trySetStatus(UpdaterStatus.STATUS.CHECKING))
            return UpdaterResult.ERROR_USER_ABORT;

        if (!workingDirectory.exists() && !workingDirectory.mkdirs())
        {
            return UpdaterResult.ERROR_BAD_CONFIGURATION;
        }

        HashMap<String, List<FileEntry>> downloadFiles = new HashMap<>();
        HashMap<String, List<File>> backupFiles = new HashMap<>();

        List<MavapiConfig.UpdateServer> servers = config.getUpdateServers();
        // The shuffled order decides which server is tried first.
        if (config.isRandomizeUpdateServerList())
            Collections.shuffle(servers);

        /*
         * Download loop
         */
        long expectedDownloadSizeBytes = 0;

        /*
         * Prepare modules
         */
        UpdaterResult preResult = UpdaterResult.DONE;

        // The VDF module is always prepared before the others; the loop below skips it so its
        // beforeUpdate runs only once.
        if (config.getTargetModules().contains("axvdf-common-int"))
        {
            preResult = modules.get("axvdf-common-int").beforeUpdate(config, config.getAppContext());
            if (preResult != UpdaterResult.DONE)
                return preResult;
        }

        for (String moduleId : targetModules)
        {
            // A stop request is honoured between module preparations.
            if (status.isStopped())
                return UpdaterResult.ERROR_USER_ABORT;
            if (moduleId.equals("axvdf-common-int"))
                continue;
            preResult = modules.get(moduleId).beforeUpdate(config, config.getAppContext());
            if (preResult != UpdaterResult.DONE)
                return preResult;
        }

        // Built after every module's beforeUpdate has returned DONE; it includes the engine and
        // VDF versions read from ModuleVDF.
        String userAgent = getUserAgent(config);
        downloader.initialize(config);
        downloader.setAdditionalHeader("User-Agent", userAgent);

        if (!status.trySetStatus(UpdaterStatus.STATUS.DOWNLOADING))
            return UpdaterResult.ERROR_USER_ABORT;

        long start = System.currentTimeMillis();
        UpdaterResult result = UpdaterResult.DONE;

        /* try the update servers in turn */
        for (MavapiConfig.UpdateServer updateServer : servers)
        {
            // Per-server state is cleared so that lists from a failed attempt do not leak into the
            // next one.
            downloadFiles.clear();
            backupFiles.clear();

            expectedDownloadSizeBytes = 0;

            try
            {
                boolean noModulesNeedUpdate = true;

                /* download index files */
                for (String moduleId : targetModules)
                {
                    downloadFiles.put(moduleId, new ArrayList<FileEntry>());
                    String moduleIndexFile;
                    try
                    {
                        moduleIndexFile = downloader.downloadInfo(moduleId, updateServer.getAddress());
                    }
                    catch (Downloader.DownloaderException downloaderException)
                    {
                        // a missing module info ends the update as a bad configuration
                        if (downloaderException.errorCode != HttpURLConnection.HTTP_NOT_FOUND)
                            throw downloaderException;
                        // Returns directly, so no rollback, cleanup or afterUpdate hook runs for
                        // this outcome.
                        return UpdaterResult.ERROR_BAD_CONFIGURATION;
                    }

                    File infoFile = new File(config.getInstallPath(), moduleId + ".info");
                    // The info text is first written to "<id>.info.tmp" and verified there; it
                    // replaces "<id>.info" only after every file has downloaded.
                    ModuleEntry moduleInfo = UpdateInfoParser.verifyAndParseFile(FileUtils.writeTextToFile(infoFile.getAbsolutePath() + ".tmp", moduleIndexFile));

                    /* Check module index. Fail this attempt if the index was rejected by the module */
                    result = modules.get(moduleId).beforeDownload(moduleInfo);
                    // The UpdaterException catch leaves result untouched, so the module's own
                    // error code becomes the attempt's result.
                    if (result != UpdaterResult.DONE)
                        throw new UpdaterException("Conditions for downloading " + moduleId + " where not met. Error " + result);

                    // Every file entry in the parsed index is queued; if no module queues a file,
                    // the run ends as UP_TO_DATE.
                    downloadFiles.get(moduleId).addAll(moduleInfo.files.values());

                    if (!downloadFiles.get(moduleId).isEmpty())
                        noModulesNeedUpdate = false;
                }

                // This return comes before any backup or download and skips the afterUpdate hooks.
                if (result == UpdaterResult.DONE && noModulesNeedUpdate)
                {
                    return UpdaterResult.UP_TO_DATE;
                }

                /* create backups */
                for (String moduleId : targetModules)
                {
                    // Each module backs up its info file plus one file per entry, named by the
                    // entry's last path segment; e.g. entry "x/y/z.vdf" maps to "z.vdf" in the
                    // module's install path.
                    List<File> backupFile = new ArrayList<>();
                    File infoFile = new File(config.getInstallPath(), moduleId + ".info");
                    backupFile.add(infoFile);

                    for (FileEntry entry : downloadFiles.get(moduleId))
                    {
                        // Sums the zip sizes of all queued entries across modules; the sum is used
                        // only in the closing summary.
                        expectedDownloadSizeBytes += entry.zipSize;
                        String moduleName = modules.get(moduleId).installPath();
                        String filename = entry.name.substring(entry.name.lastIndexOf("/") + 1);
                        backupFile.add(new File(moduleName, filename));
                    }
                    // A null return means the renaming failed; result is set before the throw
                    // because the catch keeps whatever result holds.
                    List<File> changedfiles = FileUtils.addExtension(backupFile, ".bak");
                    if (changedfiles != null)
                    {
                        backupFiles.put(moduleId, changedfiles);
                    }
                    else
                    {
                        result = UpdaterResult.ERROR_BACKUP;
                        throw new UpdaterException("Failed to create backup");
                    }
                }

                /* download modules files */
                for (String moduleId : targetModules)
                {
                        // Files go into each module's own install path and are fetched from the
                        // server of this attempt.
                        for (FileEntry fileEntry : downloadFiles.get(moduleId))
                            downloader.downloadFile(fileEntry, modules.get(moduleId).installPath(), updateServer.getAddress());
                }

                // The switch to DONE fails if a stop arrived during downloads, and that is
                // reported as a user abort.
                if (!status.trySetStatus(UpdaterStatus.STATUS.DONE))
                    throw new Downloader.UserAbortException("Force stop call");

                /*
                 * Merge temporary files with existing ones
                 */
                for (String moduleId : config.getTargetModules())
                {
                    // Promotes each staged index only after all downloads succeeded, so a failed
                    // attempt keeps the previous index.
                    File newIndexFile = new File(config.getInstallPath(), moduleId + ".info" + ".tmp");
                    if (newIndexFile.exists())
                    {
                        File indexFile = new File(config.getInstallPath(), moduleId + ".info");
                        newIndexFile.renameTo(indexFile);
                    }
                }

                for (String moduleId : config.getTargetModules())
                {
                    // Stops at the first module that fails to apply, and that module's code
                    // becomes the result.
                    result = modules.get(moduleId).afterDownload();
                    if (result != UpdaterResult.DONE)
                        throw new UpdaterException("Failed to apply changes for " + moduleId + ". Error: " + result);
                }
            }
            catch (Downloader.UserAbortException userAbortException)
            {
                result = UpdaterResult.ERROR_USER_ABORT;
            }
            catch (Downloader.DownloaderException downloaderException)
            {
                result = UpdaterResult.ERROR_DOWNLOAD;
            }
            catch (ParseException e)
            {
                result = UpdaterResult.ERROR_PARSE;
            }
            catch (FailedValidationException fve)
            {
                result = UpdaterResult.ERROR_VALIDATION;
            }
            catch (ExceptionInInitializerError eiie)
            {
                result = UpdaterResult.ERROR_INITIALIZATION_REQUIRED;
            }
            catch (SSLPeerUnverifiedException sslpue)
            {
                // This catch comes before the IOException catch because SSLPeerUnverifiedException
                // is an IOException and would otherwise be caught there.
                result = UpdaterResult.ERROR_SSL_PINNING_FAILED;
            }
            catch (IOException e)
            {
                result = UpdaterResult.ERROR_DOWNLOAD;
            }
            catch (UpdaterException e)
            {
                // result already holds the cause of the failure
            }
            catch (Exception e)
            {
                result = UpdaterResult.ERROR_INTERNAL;
            }
            finally
            {
                // A stop request overrides any result, DONE included, so a stopped run is always
                // rolled back and reported as an abort.
                if (status.isStopped() && result != UpdaterResult.ERROR_USER_ABORT)
                    result = UpdaterResult.ERROR_USER_ABORT;
            }

            /*
             * restore last backup
             */
            if (result == UpdaterResult.DONE)
            {
                /* delete backups if update finished successful */
                for (String moduleId : targetModules)
                    FileUtils.deleteFiles(backupFiles.get(moduleId));
            }
            else
            {
                // Rollback covers only modules whose download list was created in this attempt.
                for (String moduleId : targetModules)
                {
                    if (!downloadFiles.containsKey(moduleId))
                        continue;

                    // When the VDF module reports that no VDF files existed before, its newly
                    // downloaded files stay in place.
                    if (moduleId.equals("axvdf-common-int") && ((ModuleVDF) modules.get(moduleId)).noInitialVDFsFound())
                    {
                        // no initial .vdf files found, skip the deletion step
                    }
                    else
                    {
                        for (FileEntry fileEntry : downloadFiles.get(moduleId))
                        {

                            // Files are deleted only for modules that reached the backup step,
                            // since only those can have downloaded anything.
                            if (!backupFiles.containsKey(moduleId))
                                continue; // The flow didn't make it this far, so the file isn't present
                            String filename = fileEntry.name.substring(fileEntry.name.lastIndexOf("/") + 1);
                            String path = modules.get(moduleId).installPath();
                            File toBeDeleted = new File(path, filename);

                            FileUtils.deleteFile(toBeDeleted);
                        }
                    }
                }

                /* restore backups after new file content has been deleted */
                for (String moduleId : targetModules)
                    FileUtils.removeExtension(backupFiles.get(moduleId), ".bak");
            }

            // Runs after every attempt and deletes leftover .bak and .tmp files, including the
            // staged index of a failed attempt.
            cleanup(config);

            // Only ERROR_DOWNLOAD falls through to the next server; any other result, DONE
            // included, ends the loop. If every server fails to download, the last ERROR_DOWNLOAD
            // is returned.
            if (result != UpdaterResult.ERROR_DOWNLOAD)
                break;
        }

        // Each module learns the final result, including aborts and errors raised after
        // downloading.
        for (String moduleId : config.getTargetModules())
            if (modules.containsKey(moduleId))
                modules.get(moduleId).afterUpdate(result);

        // Elapsed seconds, e.g. 2500 ms gives 2.5.
        float duration = (System.currentTimeMillis() - start) / 1000.0f;
        String.format("Update finished %s. Time took %.2fs. Expected to download %.2fMB. Downloaded %.2fMB. ", result == UpdaterResult.DONE ? "successfully" : "with error", duration, expectedDownloadSizeBytes / (1024.f * 1024.f), downloader.getTotalDownloadSize() / (1024.f * 1024.f));

        return result;
    }

    /**
     * Method prepares the user agent with product and device details
     * @param config    Updater configuration
     * @return          user agent string to be used in requests to update servers
     */
    private String getUserAgent(MavapiConfig config)
    {
        // The placeholders are filled in order by the format call below: API version name and
        // code, product code, engine version, VDF version, OS label, API level, manufacturer,
        // model, build fingerprint and the current date.
        String agent = "@AUVI@1.0;MAVAPI-MAVUpdate/%s.%d (%s; MAVAPI; ; AVE %s; VDF %s; %s %d (%s %s %s) %s; ; ; ; ; ; ; )";
        String apiVersion = "2.6.0";
        int apiVersionCode = 240;
        String productCode = config.getProductCode();
        String aveVersion = ModuleVDF.getEngineVersion().toString();
        String vdfVersion = ModuleVDF.getVdfVersion().toString();
        String os = "Android API ";
        int apiLevel = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String deviceVendor = Build.FINGERPRINT;
        // A US locale with medium style keeps the date text the same whatever the device locale
        // is.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());

        // Locale.US also keeps the %d values in ASCII digits.
        String userAgent = String.format(Locale.US, agent, apiVersion, apiVersionCode, productCode, aveVersion, vdfVersion, os, apiLevel, manufacturer, deviceModel, deviceVendor, date);
        return userAgent;
    }

    /**
     * Method deletes all stray update files from module's installation path:
     *          1. leftover downloaded index files from failed updates (.tmp)
     *          2. leftover backup files from failed updates (.bak)
     * @param config        Update configuration
     * */
    private void cleanup(MavapiConfig config)
    {
        // Scans the shared install path and the install path of each target module.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(config.getInstallPath());

        for (String moduleId : config.getTargetModules())
        {
            paths.add(modules.get(moduleId).installPath());
        }

        for (String path : paths)
        {
            String[] fileNames = new File(path).list();

            if (fileNames == null) // if path is bad list() can return null
            {
                continue;
            }

            for (String fileName : fileNames)
            {
                // The match is by suffix only, so any .bak or .tmp file in these directories is
                // removed, not just files from this run.
                if (fileName.endsWith(".bak") || fileName.endsWith(".tmp"))
                {
                    FileUtils.deleteFile(new File(path, fileName));
                }
            }
        }
    }

    /**
     * Request a download stop. Delegates to {@link UpdaterStatus#stop()} and stops the downloader
     * if the status is stopped afterwards.
     * @return AbortResponse returned by the updater status
     */
    public UpdaterStatus.AbortResponse attemptStopDownload()
    {
        // The downloader is stopped only if the status actually ended up stopped; the caller gets
        // the status response either way.
        UpdaterStatus.AbortResponse response = status.stop();

        if (status.isStopped())
            downloader.attemptStop();

        return response;
    }

    /**
     * Check whether the stored module index differs from the given one
     */
    @Deprecated
    public boolean hasModuleIndexChanged(MavapiConfig config, String moduleId, ModuleIndex newIndexData)
    {
        try
        {
            // Reads the stored index from "<installPath>/<moduleId>.idx".
            File file = new File(String.format("%s/%s.idx", config.getInstallPath(), moduleId));

            // A missing stored index counts as changed.
            if (!file.exists())
                return true;

            BufferedSource source = Okio.buffer(Okio.source(file));
            String content = source.readUtf8();
            ModuleIndex oldIndex = ModuleIndex.Parse.fromString(content);

            // Compares using ModuleIndex.equals.
            return !oldIndex.equals(newIndexData);
        }
        catch (Exception ex)
        {
            // an unreadable index counts as changed
            return true;
        }
    }

    /**
     * Inner class thrown inside download to end the current server attempt; its catch leaves
     * result as set just before the throw.
     */
    class UpdaterException extends Exception
    {
        public UpdaterResult code = UpdaterResult.DONE;

        public UpdaterException(String message)
        {
            super(message);
        }
    }
}
