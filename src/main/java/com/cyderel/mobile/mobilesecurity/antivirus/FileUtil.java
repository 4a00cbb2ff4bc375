/*
 * Maps a scan item's infection code to the lowercase type name from MalwareInfo, for display in
 * the event log.
 */
package com.cyderel.mobile.mobilesecurity.antivirus;

import android.content.Context;

import com.cyderel.mobile.mobilesecurity.antivirus.malware.MalwareInfo;

import java.util.Locale;

public class FileUtil {
    public static class InfectionType {
        /** The kind of threat a ScanItem code stands for, as shown in the event log. */
        public static String getLabel(Context context, int code) {
            // Locale.ROOT keeps the lowercasing the same on every device language, for example a
            // Turkish locale would otherwise turn 'I' into a dotless 'ı'.
            return MalwareInfo.getMalwareType(code).toLowerCase(Locale.ROOT);
        }
    }
}
