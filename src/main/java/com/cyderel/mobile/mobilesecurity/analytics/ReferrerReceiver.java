/*
 * Copies campaign data from an install-referrer broadcast into app preferences. The "referrer"
 * extra is split by parseReferrer into decoded key/value pairs, and any of the five utm keys found
 * there are written to the "REF" preferences. The finally block always passes the same intent on
 * to the a_2 receiver, whether or not parsing or decoding threw.
 */
package com.cyderel.mobile.mobilesecurity.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyderel.logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

    private final String[] utmKeys = {
            "utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("ReferrerReceiver", "onReceive called", 3);
        String referrer = intent.getExtras().getString("referrer");

        try {
            Map<String, String> referrerValues = parseReferrer(referrer);
            SharedPreferences.Editor editor = context.getSharedPreferences("REF",
                    Context.MODE_PRIVATE).edit();

            for (String utmKey : utmKeys) {
                String value = referrerValues.get(utmKey);
                if (value != null) {
                    editor.putString(utmKey, value);
                    AppLogger.log("ReferrerReceiver", "got string: " + value, 3);
                }
            }
            // commit writes synchronously, so the values are stored before the intent is passed on
            // in the finally block.
            editor.commit();
        } catch (UnsupportedEncodingException e) {
            Log.e("ReferrerReceiver", e.getMessage());
        } finally {
            new com.google.android.gms.analytics.a_2().onReceive(context, intent);
        }
    }

    public static Map<String, String> parseReferrer(String referrer)throws UnsupportedEncodingException {

        Map<String, String> queryPairs = new LinkedHashMap<>();
        // For example, "utm_source=x&bad&a=b=c&utm_medium=y%20z" gives utm_source→"x", a→"b=c" and
        // utm_medium→"y z". "bad" has no '=' and is skipped.
        String[] pairs = referrer.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                continue;
            }
            // The key and value split at the first '='. A repeated key keeps its first position in
            // the map but takes the later value.
            queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return queryPairs;
    }
}
