/*
 * Callbacks delivered on the main thread: progress per scanned target, then the full result once.
 */
package com.lantavia.scanner;

import java.util.ArrayList;

public interface ScanListener {
  void onProgress(int progressType, String packageNameAnalyzed, int progress);

  void onFinished(ArrayList<ScanItem> result);
}
