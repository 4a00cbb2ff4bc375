package com.brarilia.mavapi.update;

/**
 * Stand-in: the Java face of the engine's integrity check of downloaded update files. The engine
 * library (libantivirus.so) cannot be had; stubs/native/antivirus.c implements this native.
 */
public class SecurityCheck {
    public static native boolean checkIntegrity(String absPath);
}
