/*
 * Launches the system uninstall screen for an infected app and returns the screen's result code
 * paired with that item.
 */
package com.cyderel.antivirusmodule.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.cyderel.antivirusmodule.domain.InfectedItem

class UninstallAppContract : ActivityResultContract<InfectedItem, Pair<Int, InfectedItem>>() {

    /**
     * Set in createIntent and read in parseResult; only the most recently launched item is kept.
     */
    lateinit var pendingItem: InfectedItem

    override fun createIntent(context: Context, infectedItem: InfectedItem): Intent {
        pendingItem = infectedItem
        return Intent(Intent.ACTION_DELETE, Uri.parse("package:${infectedItem.filename}")).putExtra(Intent.EXTRA_RETURN_RESULT, true)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Pair<Int, InfectedItem> {
        return resultCode to pendingItem
    }
}
