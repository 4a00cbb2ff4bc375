/*
 * One shared engine object from getInstance serves every caller. The ScanEngine class lock guards
 * SDK start-up, the scan id and the definitions-pending flag, while the instance lock guards the
 * storage-scan running flag. Every public start method ends in scan(): a Targets lambda lists the
 * paths on the worker thread, one fresh MavapiScanner scans them in order, and results go out
 * through a main-thread Handler before an optional done callback runs. Storage scans also record
 * their pending flag and finish time in ScanState.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.brarilia.mavapi.Mavapi;
import com.brarilia.mavapi.MavapiCallbackData;
import com.brarilia.mavapi.MavapiException;
import com.brarilia.mavapi.MavapiMalwareInfo;
import com.brarilia.mavapi.MavapiScanner;
import com.brarilia.mavapi.Updater;
import com.cyderel.account.AccountSettingsConstants;
import com.cyderel.antivirusmodule.utils.scanner.ScannerUtils;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The older path's scan engine, over the scanner SDK (com.brarilia.mavapi). In a process where the
 * new antivirus module has not brought the SDK up yet, the engine does it with the app's config
 * (ScannerUtils) and its first scan fetches the definitions first. Each scan runs on its own
 * thread and reports progress and then one ScanItem per scanned file to its listeners, on the
 * main thread. Listeners added with addListener get the storage scan, which addListener starts
 * unless one is running.
 */
public class ScanEngine {
  /**
   * Progress type passed to onProgress: PROGRESS_APP for APK scans and PROGRESS_FILE for the
   * storage walk.
   */
  public static final int PROGRESS_APP = 0;
  public static final int PROGRESS_FILE = 1;

  private static ScanEngine instance;
  /**
   * Static, so the id is shared by all callers; only the done callback of a full app scan clears
   * it, so package and storage scans keep the current id.
   */
  private static String scanId;
  /**
   * Holds the result of Mavapi.initialize whenever isReady brings the SDK up. The next scan reads
   * it and resets it to false, and a true value makes that scan call updateScanner first.
   */
  private static boolean definitionsPending;
  /**
   * Copy-on-write, so listeners can be added or removed while the main thread iterates. scan()
   * receives this live list, so a listener added mid-scan also gets the later progress and the
   * final result.
   */
  private final List<ScanListener> storageListeners = new CopyOnWriteArrayList<>();
  /**
   * Guarded by this: true from the addListener call that starts a storage scan until that scan's
   * done callback runs on the main thread.
   */
  private boolean storageScanRunning;

  /**
   * Supplies the paths to scan and is called on the worker thread, so package-manager and
   * file-system work stays off the main thread.
   */
  private interface Targets {
    List<String> list() throws Exception;
  }

  public static synchronized ScanEngine getInstance() {
    if (instance == null)
      instance = new ScanEngine();
    return instance;
  }

  /** Id of the remote scan under way; made when none is. */
  public static synchronized String getScanId() {
    if (scanId == null)
      scanId = UUID.randomUUID().toString();
    return scanId;
  }

  /** Back online: fetch new virus definitions. */
  public static void onConnectivityChanged() {
    // isReady also initialises the SDK when needed; the download runs on a new thread, and its
    // result is ignored.
    if (getInstance().isReady())
      new Thread(() -> new Updater().download()).start();
  }

  public boolean isReady() {
    synchronized (ScanEngine.class) {
      // Initialises only when the SDK is down and the application instance exists. The class lock
      // keeps two threads from initialising at once and pairs with the read-and-clear of
      // definitionsPending in scan().
      if (!Mavapi.isInitialized() && CydeRelApp.getInstance() != null)
        definitionsPending = Mavapi.initialize(CydeRelApp.getInstance(), ScannerUtils.Companion.localScannerConfig(CydeRelApp.getInstance()));
    }
    return Mavapi.isInitialized();
  }

  /** Ready, and on-access scanning (bit 2 of the antivirus module's settings, on by default) is on. */
  public boolean isEnabled() {
    // Reads an int of bit flags stored under the key built from modules_names[3]. With no stored
    // value the default 7 gives (7 >> 2) & 1 = 1, so scanning counts as enabled, while a stored 3
    // gives 0.
    return isReady() && (context().getSharedPreferences("appSettings", Context.MODE_PRIVATE)
        .getInt(AccountSettingsConstants.modules_names[3] + "_settings", 7) >> 2 & 1) == 1;
  }

  public void startPackageScan(final String packageName, ScanListener listener) {
    // If the package no longer exists, getApplicationInfo throws on the worker thread, scan()
    // swallows the exception and listeners get an empty result. There is no done callback, so the
    // scan id stays.
    scan(PROGRESS_APP, Collections.singletonList(listener), () ->
        Collections.singletonList(context().getPackageManager().getApplicationInfo(packageName, 0).sourceDir), null);
  }

  /** Every installed app; its end closes the scan id. */
  public void startScan(ScanListener listener) {
    scan(PROGRESS_APP, Collections.singletonList(listener), () -> {
      List<String> apks = new ArrayList<>();
      // Flag 0 lists the installed applications; entries without a sourceDir are skipped because
      // they have no file to scan.
      for (ApplicationInfo app : context().getPackageManager().getInstalledApplications(0))
        if (app.sourceDir != null)
          apks.add(app.sourceDir);
      return apks;
    }, () -> {
      // Cleared under the same class lock that getScanId uses, so the first call after a full app
      // scan makes a new id.
      synchronized (ScanEngine.class) {
        scanId = null;
      }
    });
  }

  public void addListener(ScanListener listener) {
    // The listener is added before the running check, so a caller who arrives during a scan joins
    // it and receives its remaining progress and its single onFinished.
    storageListeners.add(listener);
    // The check and the set happen under one lock, so only one caller starts the storage scan.
    synchronized (this) {
      if (storageScanRunning)
        return;
      storageScanRunning = true;
    }
    final ScanState state = ScanState.getInstance(context());
    // The scan is marked pending in preferences before it starts, so if it never reaches its done
    // callback, isScanPending still reads true afterwards.
    state.setScanPending(true);
    scan(PROGRESS_FILE, storageListeners, () -> {
      List<String> files = new ArrayList<>();
      // Walks the whole external storage tree on the worker thread, and builds the full list
      // before any file is scanned.
      collect(Environment.getExternalStorageDirectory(), files);
      return files;
    }, () -> {
      // Runs on the main thread after every onFinished, in this order: time stamped, pending
      // cleared, then the running flag dropped so the next addListener starts a new scan.
      // Listeners are not removed here, so those still registered also receive the next storage
      // scan unless removeListener is called.
      state.setLastScanTime(System.currentTimeMillis());
      state.setScanPending(false);
      synchronized (this) {
        storageScanRunning = false;
      }
    });
  }

  public void removeListener(ScanListener listener) {
    storageListeners.remove(listener);
  }

  /**
   * Works only once the SDK holds a config, which isReady arranges; the application context comes
   * from that config.
   */
  private static Context context() {
    return Mavapi.getConfig().getAppContext();
  }

  private static void collect(File dir, List<String> files) {
    // A null directory, or one that cannot be listed, adds nothing. The walk is depth-first and
    // enters every subdirectory.
    File[] children = dir == null ? null : dir.listFiles();
    if (children == null)
      return;
    for (File f : children) {
      if (f.isDirectory())
        collect(f, files);
      else
        files.add(f.getPath());
    }
  }

  /** Engine category to ScanItem threat code. */
  private static int threatCode(String category) {
    // String.valueOf turns a null category into "null", which falls to the default 8 instead of
    // throwing in the switch. For example, "spr" and "adspy" both give 2, and any category not
    // listed gives 8.
    switch (String.valueOf(category)) {
      case "virus": return 1;
      case "spr": case "adspy": return 2;
      case "adware": return 4;
      default: return 8;
    }
  }

  private void scan(final int type, final List<ScanListener> listeners, final Targets targets, final Runnable done) {
    // The Handler is tied to the main looper, so listener callbacks and the done callback always
    // run on the main thread, whichever thread called scan().
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      // The scanner callbacks fill this list on the worker thread, and it reaches onFinished only
      // through the single post after the loop, so listeners receive the whole list at once.
      final ArrayList<ScanItem> items = new ArrayList<>();
      MavapiScanner scanner = null;
      try {
        boolean update;
        synchronized (ScanEngine.class) {
          // The flag is read and cleared in one locked step, so only the first scan after
          // initialisation runs the definitions update.
          update = isReady() && definitionsPending;
          definitionsPending = false;
        }
        if (update)
          ScannerUtils.Companion.updateScanner();
        // Targets are listed before the scanner is created, so a listing failure leaves scanner
        // null and skips destroy.
        List<String> paths = targets.list();
        scanner = new MavapiScanner();
        scanner.setScannerListener(new MavapiScanner.ScannerListener() {
          public void onScanComplete(MavapiCallbackData data) {
            List<MavapiMalwareInfo> infos = data.getMalwareInfos();
            // No malware info means clean (code 0). Otherwise only the first detection is kept,
            // with its type mapped through threatCode.
            if (infos == null || infos.isEmpty())
              items.add(new ScanItem(data.getFilePath(), 0, null));
            else
              items.add(new ScanItem(data.getFilePath(), threatCode(infos.get(0).getType()), infos.get(0).getName()));
          }

          public void onScanError(MavapiCallbackData data) {
            // Error items carry no path; the engine's error code becomes ScanItem.code.
            items.add(new ScanItem(null, data.getErrorCode(), null));
          }
        });
        for (int i = 0; i < paths.size(); i++) {
          final String path = paths.get(i);
          // Integer percent after this file: with 3 paths the values are 100/3 = 33, 200/3 = 66
          // and 300/3 = 100. An empty list skips the loop, so there is never a division by zero.
          final int progress = (i + 1) * 100 / paths.size();
          scanner.scan(path);
          // Posted after scan(path) returns, so each progress report follows that file's callback.
          // Iterating over a copy lets a listener unregister inside the loop whatever list type
          // was passed in.
          main.post(() -> {
            for (ScanListener l : new ArrayList<>(listeners))
              l.onProgress(type, path, progress);
          });
        }
      } catch (MavapiException e) {
        // An engine failure becomes one error item carrying the exception's code; items collected
        // before it are kept.
        items.add(new ScanItem(null, e.code, null));
      } catch (Exception e) {
        // the package or the storage is gone: nothing more to scan
      } finally {
        // Runs on every exit once the scanner exists, including a failure in the middle of the
        // loop.
        if (scanner != null)
          scanner.destroy();
      }
      // onFinished and done share one main-thread post, so done, whether it clears the scan id or
      // the storage state, always runs after every listener's onFinished.
      main.post(() -> {
        for (ScanListener l : new ArrayList<>(listeners))
          l.onFinished(items);
        if (done != null)
          done.run();
      });
    }).start();
  }
}
