// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served). Only the
// members AnalyticsUtils calls; logEvent sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Any name is taken, without the library's checks on event name length, characters and
     * reserved prefixes.
     */
    public void logEvent(String name, Bundle params) {
    }
}
