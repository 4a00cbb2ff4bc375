package com.brarilia.mavapi.update;

import android.content.Context;

import com.brarilia.mavapi.MavapiAPC;
import com.brarilia.mavapi.MavapiConfig;
import com.brarilia.mavapi.UpdaterResult;
import com.brarilia.mavapi.update.model.FileEntry;
import com.brarilia.mavapi.update.model.ModuleEntry;
import com.brarilia.mavapi.utils.FileUtils;

import java.io.File;
import java.util.Iterator;

/**
 * Module which handles updates of avkccert-common-int package.
 */
public class ModuleAVKCCert implements Module {

    /** for naming of the db file */
    public static final String fileName = "avkccert.db";
    /** the real module name to be updated */
    public static final String moduleName = "avkccert-common-int";

    public MavapiConfig config;
    public Context context;
    public boolean loaded = false;

    @Override
    public String installPath() {
        return config.getInstallPath();
    }

    @Override
    public UpdaterResult beforeDownload(ModuleEntry md) {
        /* checking here if the currently installed avkccert.db has the same version as the one which is going to be downloaded */
        /* when they are equals => avoid the server download */

        for (Iterator<FileEntry> iterator = md.files.values().iterator(); iterator.hasNext();) {
            FileEntry fentry = iterator.next();
            int idx = fentry.name.lastIndexOf("/");
            // When there is no "/", idx is -1 and substring(0) keeps the whole name.
            String f_name = fentry.name.substring(idx+1);
            String hash = "";

            if (!fentry.fileSha256.isEmpty()) {
                hash = FileUtils.computeChecksumForFile(new File(installPath(), f_name), "SHA-256");
                // A null hash keeps the entry in the download list.
                if (hash != null && hash.equalsIgnoreCase(fentry.fileSha256)) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("File ").append(fentry.name).append(" it's the same as the one on local, skip download").toString();
                    iterator.remove();
                }
            }
            else if (!fentry.fileMd5.isEmpty()) {
                hash = FileUtils.computeChecksumForFile(new File(installPath(), f_name), "MD5");
                if (hash != null && hash.equalsIgnoreCase(fentry.fileMd5)) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("File " ).append(fentry.name).append(" it's the same as the one on local, skip download").toString();
                    iterator.remove();
                }
            }
        }

        return UpdaterResult.DONE;
    }

    // when completed, the file is loaded into the db
    @Override
    public UpdaterResult afterDownload() {
        // If the reload fails, the result is ERROR_VALIDATION and loaded stays false.
        if (!MavapiAPC.reloadAVKCCert(new File(installPath(), fileName).getAbsolutePath(), context)) {
            return UpdaterResult.ERROR_VALIDATION;
        }
        loaded = true;
        return UpdaterResult.DONE;
    }

    @Override
    public UpdaterResult beforeUpdate(MavapiConfig config, Context context) {
        this.config = config;
        this.context = context;
        // Reset for each update, so afterUpdate only reacts to a load done in this run.
        this.loaded = false;
        return UpdaterResult.DONE;
    }

    @Override
    public void afterUpdate(UpdaterResult status) {
        // A file was loaded in this run but the update did not finish with DONE, so the file at
        // the same path is loaded again.
        if (loaded && status != UpdaterResult.DONE) {
            MavapiAPC.reloadAVKCCert(new File(installPath(), fileName).getAbsolutePath(), context);
        }
    }
}

/* Local Variables: */
/* mode: java */
/* c-basic-offset: 4 */
/* tab-width: 4 */
/* End: */
