/*
 * Plain serialisable value object: the scan loop creates one per callback, and listeners receive
 * them in an ArrayList and read the three public fields directly.
 */
package com.lantavia.scanner;

import java.io.Serializable;

/**
 * One scanned file. code: 0 clean, 1/2/4/8 a threat of that kind (see
 * antivirus.malware.MalwareInfo), -308 scan cancelled; a null path is an engine error whose code
 * is the engine's.
 */
public class ScanItem implements Serializable {
  public String path;
  public int code;
  public String threat;

  public ScanItem(String path, int code, String threat) {
    this.path = path;
    this.code = code;
    this.threat = threat;
  }
}
