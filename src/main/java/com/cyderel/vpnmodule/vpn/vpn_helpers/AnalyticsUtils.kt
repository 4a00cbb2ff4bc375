/*
 * Static helpers that log Firebase Analytics events; each builds a Bundle of Firebase parameter
 * keys and sends it through the FirebaseAnalytics instance for the given context.
 */
package com.cyderel.vpnmodule.vpn.vpn_helpers

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsUtils {

    companion object {
        /**
         * Logs the standard select_content event, with id, name and content type passed through
         * unchanged.
         */
        fun logSelectContent(context: Context, id: String, name: String, contentType: String) {
            val analytics = FirebaseAnalytics.getInstance(context)

            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }

        /**
         * Same pattern as logSelectContent, but with an item category and the standard view_item
         * event.
         */
        fun logViewItem(context: Context, id: String, name: String, itemCategory: String) {
            val analytics = FirebaseAnalytics.getInstance(context)

            val  bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        }

        fun logLocationEnabled(context: Context, isEnabled: Boolean){
            val analytics = FirebaseAnalytics.getInstance(context)

            val bundle = Bundle()
            // The flag only chooses which fixed string fills both id and name; true gives
            // location_enabled for both, false gives location_disabled.
            if(isEnabled){

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "location_enabled")
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "location_enabled")
            }else{

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "location_disabled")
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "location_disabled")
            }
            // A custom event name rather than a FirebaseAnalytics.Event constant.
            analytics.logEvent("check_location", bundle)
        }


    }
}
