/*
 * Turns server setting text into small integer codes. modules_names and modules are parallel
 * arrays: module i reads its JSON object modules_names[i], and each key's bit position is its
 * index in modules[i]. getStatus turns a value into 0 or 1. The two frequency decoders pass period
 * text through toMinutes and map only exact periods to codes.
 */
package com.cyderel.account;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keys of the server's application settings and the decoders that ParseSettingsJSON uses to pack
 * them into the "<module>_settings" ints of the "appSettings" preferences.
 */
public class AccountSettingsConstants {

    /**
     * JSON object names in the appSettings of the device. The index matters: 1 is antitheft (the
     * parser reads the SIM-change flags there) and 3 is antivirus (CydeRelAntivirusReceiver).
     */
    public static final String[] modules_names = {
            "parentalControl",
            "antitheft",
            "spamfilter",
            "antivirus",
            "backup"
    };

    /**
     * Per module, the keys in bit order: bit 0 "visible", bit 1 "status", then the module's own
     * flags, as read back by settings/ParentalControllSettings, settings/SpamfilterSettings and
     * CydeRelAntivirusReceiver (bit 2 = scan on card insert). parentalControl's "gpsTracking" is
     * last, at bit 6 and up, since it holds a frequency code (see getGpsTrackingFrequency).
     */
    public static final String[][] modules = {
            {"visible", "status", "photosTracking", "installedAppTracking", "messagesTracking", "callsTracking", "gpsTracking"},
            {"visible", "status", "lockOnSimChange", "wipeDeviceSimChange"},
            {"visible", "status", "blockShortCode"},
            {"visible", "status", "scanOnCardInsert"},
            {"visible", "status"}
    };

    /**
     * Finds the first run of up to six digits and any letters right after it. Six digits keep the
     * amount times 1440 inside an int: 999,999 days is 1,439,998,560 minutes.
     */
    private static final Pattern AMOUNT = Pattern.compile("(\\d{1,6})\\s*([A-Za-z]*)");

    /**
     * "ON" gives 1, anything else 0.
     */
    public static int getStatus(String value) {
        // The match ignores case, and null or any other text, such as "OFF", gives 0.
        return "ON".equalsIgnoreCase(value) ? 1 : 0;
    }

    /**
     * Sync frequency code read by GeneralSettingsController: 4 = 1 day, 2 = 6 hours,
     * 1 = 2 hours, 0 = none. The value is an amount with an optional unit ("1 day", "6h",
     * "120 minutes"); a bare number is taken as hours.
     */
    public static int getSyncFrequency(String value) {
        // Only exact periods count: "1 day", "24h" and "1440 minutes" are all 1440 minutes and
        // give 4, while "3 hours" is 180 minutes and gives 0.
        switch (toMinutes(value, 60)) {
            case 24 * 60:
                return 4;
            case 6 * 60:
                return 2;
            case 2 * 60:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * GPS tracking code read as parentalControl_settings >> 6: 0 = off, 1 = 15 minutes,
     * 2 = 30 minutes, 4 = 1 hour, 8 = 12 hours. A bare number is taken as minutes; "ON" without
     * a period gives 1.
     */
    public static int getGpsTrackingFrequency(String value) {
        // This is checked first because "ON" has no digits, and toMinutes would give 0 for it.
        if ("ON".equalsIgnoreCase(value)) {
            return 1;
        }
        // A bare "30" is 30 minutes and gives 2; "12h" is 720 minutes and gives 8.
        switch (toMinutes(value, 1)) {
            case 15:
                return 1;
            case 30:
                return 2;
            case 60:
                return 4;
            case 12 * 60:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Converts the first amount to minutes. A unit starting with D, H or M, in any case, means
     * days, hours or minutes; any other unit, or none, uses defaultUnitMinutes.
     */
    private static int toMinutes(String value, int defaultUnitMinutes) {
        if (value == null) {
            // A null value, like text with no digits, is 0 minutes, which both callers map to code
            // 0.
            return 0;
        }
        Matcher matcher = AMOUNT.matcher(value);
        if (!matcher.find()) {
            return 0;
        }
        int amount = Integer.parseInt(matcher.group(1));
        // Locale.US keeps the upper-casing the same whatever the device locale is.
        String unit = matcher.group(2).toUpperCase(Locale.US);
        if (unit.startsWith("D")) {
            return amount * 24 * 60;
        } else if (unit.startsWith("H")) {
            return amount * 60;
        } else if (unit.startsWith("M")) {
            return amount;
        }
        return amount * defaultUnitMinutes;
    }
}
