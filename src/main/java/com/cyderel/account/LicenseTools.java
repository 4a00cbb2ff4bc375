/*
 * Reads and writes the account values kept in the private SharedPreferences file named by LICENSE,
 * using the key names defined in License. Readers return an empty string when a key is absent and
 * hold the static lockMonitor while reading. The writers setPhoneNumber and setPasswd do not take
 * that lock. Passwords pass through trivialCodec on both write and read. The no-argument
 * getUserNameFromServer depends on the static ctx having been assigned by other code.
 */
package com.cyderel.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.LogData;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public class LicenseTools {

    /**
     * Every synchronized block in this class locks this one object, so the getters and
     * eraseCurrentUserStored are serialized with each other.
     */
    public static final Boolean lockMonitor = true;
    /**
     * Must be assigned by other code before the no-argument getUserNameFromServer can return a
     * stored value. The overloads that take a Context ignore it.
     */
    public static Context ctx;
    /**
     * License.resetFlagToShowFreeAccountScreen opens the preference file under this same name, so
     * both classes share one store.
     */
    public static final String LICENSE = "license.dat";

    /**
     * Returns an empty string both when ctx is unset and when the key is absent, so callers cannot
     * tell the two cases apart.
     */
    public static String getUserNameFromServer() {
        if (ctx != null) {
            synchronized (lockMonitor) {
                return ctx.getSharedPreferences(LICENSE, Context.MODE_PRIVATE).getString(License.USERNAMEFROMSERVER, "");
            }

        } else {
            return "";
        }
    }

    /**
     * The parameter shadows the static field, so this overload works even while the static ctx is
     * still null.
     */
    public static String getUserNameFromServer(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.USERNAMEFROMSERVER, "");
        }
    }

    public static String getUserNameStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.USER, "");
        }
    }

    public static String getUserClientIdStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.INSTALLATION_ID, "");
        }
    }

    /**
     * Auxiliary method to delete the strings stored in SharedPreferences
     */
    public static void eraseCurrentUserStored(Context ctx) {
        // Overwrites the keys with empty strings rather than removing them, which the getters
        // treat the same as absence. USERID, DEVICEID, DEVICEID_HREF and the server username are
        // left in place, so hasDeviceIdStored can still return true afterwards. apply updates the
        // in-memory values at once and saves in the background, so a read right after sees the
        // empty strings.
        synchronized (lockMonitor) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(LICENSE,
                            Context.MODE_PRIVATE).edit();
            editor.putString(License.USER, "");
            editor.putString(License.PASS, "");
            editor.putString(License.PHONENO, "");
            editor.putString(License.USERID_HREF, "");
            editor.putString(License.INSTALLATION_ID, "");
            editor.apply();
        }
    }


    /**
     * Auxiliary method to check if there was a user id stored in SharedPreferences
     * @param ctx App context.
     * @return True if the stored user id is non-empty, false otherwise.
     */

    public static boolean hasUserIdStored(Context ctx) {
        // Tests USERID_HREF, which eraseCurrentUserStored clears, so this turns false after an
        // erase even though USERID may remain.
        synchronized (lockMonitor) {
            if (!ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.USERID_HREF, "").equals("")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getUserIdStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.USERID_HREF, "");
        }
    }

    public static String getDeviceIdStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.DEVICEID_HREF, "");
        }
    }

    /**
     * Unlike getUserIdStored, this reads the USERID key, which eraseCurrentUserStored leaves
     * untouched.
     */
    public static String getUserIdStringStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.USERID, "");
        }
    }

    public static boolean hasDeviceIdStored(Context ctx) {
        synchronized (lockMonitor) {
            if (!ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.DEVICEID_HREF, "").equals("")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getDeviceIdStringStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.DEVICEID, "");
        }
    }

    public static String getPhoneNumberStored(Context ctx) {
        synchronized (lockMonitor) {
            return ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.PHONENO, "");
        }
    }

    /**
     * Writes without holding lockMonitor. apply makes the new value visible to readers in this
     * process immediately.
     */
    public static void setPhoneNumber(Context ctx, String phoneNr) {
        SharedPreferences prefs = ctx.getSharedPreferences(LICENSE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefedit = prefs.edit();
        prefedit.putString(License.PHONENO, phoneNr);
        prefedit.apply();
    }

    public static String getSecret(Context ctx) {
        synchronized (lockMonitor) {
            String secret = ctx.getSharedPreferences(LICENSE,
                    Context.MODE_PRIVATE).getString(License.PRIVATE_KEY, "");
            return secret;
        }
    }

    // XORs every UTF-16LE byte with a key derived from the byte length; applying it twice restores the input
    public static String trivialCodec(String s) throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes("UTF-16LE");
        int N = bytes.length;
        // For "ab" the UTF-16LE form is 4 bytes, so KEY = 4 % 255 + 1 = 5 and each byte is XORed
        // with 5. KEY always lies between 1 and 255 and depends only on the byte count, which XOR
        // does not change, so a second pass recomputes the same KEY.
        int KEY = (N % 0xFF) + 1;
        // N counts down as ix counts up, so the loop visits each byte exactly once and ends with N
        // at 0.
        for (int ix = 0; N > 0; ++ix, --N) {
            bytes[ix] ^= KEY;
        }
        return new String(bytes, "UTF-16LE");
    }

    public static String getPasswd(Context ctx) {
        synchronized (lockMonitor) {
            SharedPreferences prefs = ctx.getSharedPreferences(LICENSE, Context.MODE_PRIVATE);
            return getPasswd(prefs);
        }
    }

    /**
     * requireNonNull turns a null stored value into an exception. On any exception the stored text
     * is returned undecoded, and the stack trace goes to LogData only when GlobalDefines.SAVE_LOGS
     * is set. This overload takes no lock, while getPasswd(Context) calls it holding lockMonitor.
     */
    public static String getPasswd(SharedPreferences prefs) {
        try {
            return trivialCodec(Objects.requireNonNull(prefs.getString(License.PASS, "")));
        } catch (Exception e) {
            if (GlobalDefines.SAVE_LOGS) {
                e.printStackTrace(LogData.printStream);
                LogData.setError();
            }
            return prefs.getString(License.PASS, "");
        }
    }

    /**
     * Only puts the value into the given editor, so the caller still has to apply or commit. If
     * encoding throws, the password is put unencoded.
     */
    public static void setPasswd(SharedPreferences.Editor prefedit, String passwd) {
        try {
            prefedit.putString(License.PASS, trivialCodec(passwd));
        } catch (Exception e) {
            if (GlobalDefines.SAVE_LOGS) {
                e.printStackTrace(LogData.printStream);
                LogData.setError();
            }
            prefedit.putString(License.PASS, passwd);
        }
    }
}
