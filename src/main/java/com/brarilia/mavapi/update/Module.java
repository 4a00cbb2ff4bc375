/*
 * The contract of an updatable module: it names its install path, returns an UpdaterResult from
 * each step before and after the update, and receives the final result in afterUpdate.
 */
package com.brarilia.mavapi.update;

import android.content.Context;

import com.brarilia.mavapi.MavapiConfig;
import com.brarilia.mavapi.UpdaterResult;
import com.brarilia.mavapi.update.model.ModuleEntry;

/** One updatable module; the Updater calls these steps in this order. */
public interface Module {
    String installPath();

    UpdaterResult beforeUpdate(MavapiConfig config, Context context);

    UpdaterResult beforeDownload(ModuleEntry moduleInfo);

    UpdaterResult afterDownload();

    void afterUpdate(UpdaterResult result);
}
