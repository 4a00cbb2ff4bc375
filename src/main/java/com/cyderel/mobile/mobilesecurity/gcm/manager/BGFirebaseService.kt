/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into device commands. A
 * message with a sendLogs value only sets the log-sending flag. Any other data payload is
 * serialized to JSON and passed to handleNow, which reads the nested command, checks stored
 * credentials and checks that the command's href starts with this device's stored href. It then
 * dispatches by commandType. SYNC updates refetch general or app settings through the API service,
 * parse them into preferences and reapply the sync and upload schedules; the purchase, inactivate
 * and disable-device types change the stored account and open an activity; every other type goes
 * to ExecuteCommands.
 */
package com.cyderel.mobile.mobilesecurity.gcm.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.cyderel.account.LicenseTools
import com.cyderel.account.ParseSettingsJSON
import com.cyderel.mobile.mobilesecurity.CydeRelApp
import com.cyderel.mobile.mobilesecurity.R
import com.cyderel.mobile.mobilesecurity.dataupload.UploadSchedulerService
import com.cyderel.mobile.mobilesecurity.gcm.ExecuteCommands
import com.cyderel.mobile.mobilesecurity.intro.ui.FirebaseErrorLogger
import com.cyderel.mobile.mobilesecurity.intro.ui.LoginActivity
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory
import com.cyderel.mobile.mobilesecurity.sync.SyncUtils
import com.cyderel.mobile.mobilesecurity.vodacom.ChangeEmailAccount
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomInactivateFromMsm
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomPurchaseCallbackData
import com.cyderel.mobile.mobilesecurity.vodacom.data.VodacomRetrofitUtils
import com.cyderel.utils.BGLog
import com.cyderel.utils.logging.EventTypes
import com.cyderel.utils.logging.EventsLoggingManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class BGFirebaseService : FirebaseMessagingService() {

    val logTag = "MyFirebaseMsgService"

    /**
     * Runs for each incoming message. A non-empty sendLogs entry is the whole purpose of such a
     * message: it is read with Boolean.parseBoolean, so only "true" in any letter case turns log
     * sending on, and no command is handled. A message with an empty data map skips both branches.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // check if message is empty
        if (remoteMessage.data.isNotEmpty()) {

            // set send logs

            if (!remoteMessage.data["sendLogs"].isNullOrEmpty()) {
                remoteMessage.data["sendLogs"]?.let {
                    val isSendLogs: Boolean = java.lang.Boolean.parseBoolean(remoteMessage.data["sendLogs"])
                    FirebaseErrorLogger.setIsSendLogs(this, isSendLogs)
                }
            } else {
                // The whole data map becomes one JSON object, and handleNow expects it to hold a
                // command key whose value is itself a JSON string, e.g.
                // {"command":"{\"commandType\":\"LOCK\",...}"}.
                handleNow(JSONObject(remoteMessage.data as Map<*, *>).toString())
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            val notificationBody = "Message Notification Body: ${remoteMessage.notification?.body}"
        }
    }

    /**
     * Posts a plain auto-cancelling notification with the given text; it always uses id 0, so a
     * new one replaces the previous one rather than stacking.
     */
    private fun generateNotification(context: Context, message: String) {
        val `when` = System.currentTimeMillis()
        val mNotificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        var myNotificationBuilder: Notification.Builder? = null

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {

            myNotificationBuilder = Notification.Builder(context)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_stat_gcm)
        }

        val notification = myNotificationBuilder!!.build()

        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        mNotificationManager.notify(0, notification)
    }

    /**
     * Returns the registration id stored by saveRegIdToPrefs, which writes the same file and key,
     * or an empty string when none has been saved.
     */
    private fun getRegIdFromPrefs(): String? {
        return getSharedPreferences("cyderel", Context.MODE_PRIVATE).getString("regid", "")
    }

    /**
     * Parses and routes one command. A JSONException (a missing key or malformed nested JSON) or
     * an IOException from the blocking settings calls is caught and printed, so a bad command ends
     * handling without crashing the service. Order matters: the credential and ID checks come
     * first, then SYNC and the three account types, each with its own href check, and only then
     * the generic path.
     */
    private fun handleNow(command: String) {
        var strCommand = command

        try {
            // The command value is a JSON document encoded as a string, so it is extracted first
            // and parsed a second time on the next line.
            strCommand = JSONObject(strCommand).getString("command")
            val jsonCommand = JSONObject(strCommand)
            BGLog.Log("DEBUG_VODA", "Command Received : ${jsonCommand.optString("commandType")}", 3)
            var commandType: String = jsonCommand.getString("commandType")

            val userName: String
            var passwd: String
            var userId: String?

            val prefs = this.getSharedPreferences("license.dat", Context.MODE_PRIVATE)
            userName = LicenseTools.getUserNameStored(this)
            passwd = LicenseTools.getPasswd(prefs)
            userId = prefs.getString("user_id_href", "")

            val deviceId = prefs.getString("device_id_href", "")
            BGLog.Log("GCM", "DeviceId: ${deviceId!!}", 3)

            // When the stored user name, password, user href or device href is empty, the command
            // is dropped silently, so a device with no stored account ignores every push.
            if (userName.isNullOrEmpty() || passwd.isNullOrEmpty()) {
                return
            }

            if (userId!!.isEmpty() || deviceId.isEmpty()) {
                return
            }

            // SYNC commands carry their target under meta.modifiedResource rather than at the top
            // level. The resource type picks which settings group to refetch, and meta.changeType
            // must be UPDATE for any fetch to happen.
            if (commandType == "SYNC") {

                val version = jsonCommand.getJSONObject("meta").getJSONObject("modifiedResource").getString("version")
                val deviceHref = jsonCommand.getJSONObject("meta").getJSONObject("modifiedResource").getString("href")

                BGLog.Log("GCM", "Command: $deviceHref", 3)

                // A command is accepted when its href begins with this device's stored href, so a
                // resource href made of the device href followed by a sub-path also matches.
                if (!deviceHref.startsWith(deviceId)) {
                    BGLog.Log("GCM", "The command is NOT for this device!", 3)
                    return
                }

                BGLog.Log("GCM", "The command is for this device!", 3)

                val changedAT = jsonCommand.getJSONObject("meta").getJSONObject("modifiedResource").getString("type")
                val operation = jsonCommand.getJSONObject("meta").getString("changeType")

                // Fetch and apply the modified settings
                if (operation == "UPDATE") {
                    // IDs and credentials are read again through LicenseTools to build the API
                    // client. execute() makes each request synchronously on the calling thread,
                    // and an IOException from it ends handling through the catch below.
                    val serviceUserId = LicenseTools.getUserIdStringStored(this)
                    val serviceDeviceId = LicenseTools.getDeviceIdStringStored(this)

                    val api = ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(this), LicenseTools.getPasswd(this),
                            this)
                    // Only DEVICE_SETTINGS_GENERAL and DEVICE_SETTINGS_APP are fetched; any other
                    // changedAT value goes straight to the event log.
                    if (changedAT == "DEVICE_SETTINGS_GENERAL") {
                        val generalResponse = api.getSettings(serviceUserId, serviceDeviceId, "general").execute()
                        if (generalResponse.isSuccessful && generalResponse.body() != null) {
                            // Each element of the items array is handed to ParseSettingsJSON in
                            // order; string() consumes the response body, so it can be read only
                            // once.
                            val responseObject = JSONObject(generalResponse.body()!!.string())
                            val array = responseObject.optJSONArray("items")
                            val limit = array.length()
                            for (i in 0 until limit) {
                                ParseSettingsJSON.parseGeneralSettings(this,
                                        array.getJSONObject(i))
                            }
                            EventsLoggingManager.WriteEventWithTimestamp(
                                    EventTypes.EVENT.APP_NEW_SETTINGS_APPLIED.getLocalizedName(this),
                                    EventTypes.EVENT_TYPE.APPLICATION)

                            // Only after the new general settings are parsed does
                            // refreshGeneralSettings read them back from preferences and reapply
                            // the schedules.
                            refreshGeneralSettings()
                        }
                    } else if (changedAT == "DEVICE_SETTINGS_APP") {
                        // The parentalControl_settings level is read before the fetch so it can be
                        // compared with the value stored after parseModuleSettings. Going from 0
                        // to 2 sends the track command and posts the enable notification, while
                        // going from 2 to 1 only sends track.
                        val appPref = getSharedPreferences("appSettings", Context.MODE_PRIVATE)
                        // Get old PAC level
                        val oldPACLevel = appPref.getInt("parentalControl_settings", 0)
                        // Fetch the app settings
                        val generalResponse = api.getSettings(serviceUserId, serviceDeviceId, "app").execute()
                        if (generalResponse.isSuccessful && generalResponse.body() != null) {
                            val responseObject = JSONObject(generalResponse.body()!!.string())
                            val array = responseObject.optJSONArray("items")
                            val limit = array.length()
                            for (i in 0 until limit) {
                                ParseSettingsJSON.parseModuleSettings(this,
                                        array.getJSONObject(i))
                            }
                            EventsLoggingManager.WriteEventWithTimestamp(
                                    EventTypes.EVENT.APP_NEW_SETTINGS_APPLIED.getLocalizedName(this),
                                    EventTypes.EVENT_TYPE.APPLICATION)

                            // Get new PAC level
                            val newPACLevel = appPref.getInt("parentalControl_settings", 0)
                            // Check if PAC state has changed
                            if (oldPACLevel != newPACLevel) {
                                // Send immediately the PAC behavior "track"
                                ExecuteCommands.getInstance(this).execute("track")
                                // Send enable pac notification.
                                if (newPACLevel > 1) {
                                    triggerPACNotification()
                                }
                            }
                        }
                    }
                }

                // Every SYNC command that passes the device check is logged as executed, whether
                // or not it was an UPDATE or the fetch succeeded, and handling ends here.
                EventsLoggingManager.WriteEventWithTimestamp(
                        String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(this), "SYNC")
                        , EventTypes.EVENT_TYPE.ATT)

                return
            }

            // The three account types compare commandType ignoring case and read href from the top
            // level of the command. Each returns after dispatching, so these types never reach
            // ExecuteCommands.
            if (commandType.equals("VODACOM_PURCHASE", ignoreCase = true)) {
                val deviceHref = jsonCommand.getString("href")
                if (!deviceHref.startsWith(deviceId)) {
                    BGLog.Log("GCM", "The command is NOT for this device!", 3)
                    return
                }
                BGLog.Log("GCM", "The command is for this device!", 3)
                // The full command JSON is passed on and mapped with Gson in the handler.
                processPurchaseCommand(this, jsonCommand.toString())
                return
            }

            if (commandType.equals("VODACOM_INACTIVATE", ignoreCase = true)) {
                val deviceHref = jsonCommand.getString("href")
                if (!deviceHref.startsWith(deviceId)) {
                    BGLog.Log("GCM", "The command is NOT for this device!", 3)
                    return
                }
                BGLog.Log("GCM", "The command is for this device!", 3)
                processInactivateLicenseCommand(this, jsonCommand.toString())
                return
            }

            if (commandType.equals("VODACOM_DISABLE_DEVICE", ignoreCase = true)) {
                val deviceHref = jsonCommand.getString("href")
                if (!deviceHref.startsWith(deviceId)) {
                    BGLog.Log("DEBUG_VODA ", " GCM  : The command is NOT for this device!", 3)
                    return
                }
                BGLog.Log("DEBUG_VODA", " GCM: The command is for this device!", 3)
                // Disabling a device needs nothing beyond a matching href; the device is then
                // signed out unconditionally.
                processDisableDeviceCommand(this)
                return
            }

            // Generic path: any other type must carry href and id, and a missing one throws
            // JSONException before anything runs.
            val deviceHref = jsonCommand.getString("href")
            BGLog.Log("GCM", "Command: $deviceHref", 3)

            if (!deviceHref.startsWith(deviceId)) {
                BGLog.Log("GCM", "The command is NOT for this device!", 3)
                return
            }

            BGLog.Log("GCM", "The command is for this device!", 3)
            val commandId = jsonCommand.getString("id")
            BGLog.Log(BGFirebaseService::class.java.name, "==============================================", 3)
            BGLog.Log(BGFirebaseService::class.java.name, commandType, 3)
            BGLog.Log(BGFirebaseService::class.java.name, commandId, 3)
            BGLog.Log(BGFirebaseService::class.java.name, "==============================================", 3)

            // The type is lowercased, and some types get a parameter appended after a colon: LOCK
            // with password 1234 becomes lock:1234, and SCREAM_LOCATE with scream ON becomes
            // scream_locate:on. The case-insensitive checks are needed because the value is
            // already lowercase.
            commandType = commandType.lowercase()
            if (commandType.equals("LOCK", ignoreCase = true)) {
                commandType = commandType + ":" + jsonCommand.getString("password")
            } else if (commandType.equals("SCREAM_LOCATE", ignoreCase = true)) {
                commandType = commandType + ":" + jsonCommand.getString("scream").lowercase()
            }

            // ExecuteCommands receives the combined type string together with the command's href
            // and id.
            ExecuteCommands.getInstance(this).execute(commandType, deviceHref, commandId)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Erases the stored user, resets the account flags and opens LoginActivity.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service rather
     * than from an activity context.
     */
    private fun processDisableDeviceCommand(ctx: Context) {
        LicenseTools.eraseCurrentUserStored(ctx)
        VodacomRetrofitUtils.getInstance().resetVodacomFlags(ctx)

        val intent = Intent(ctx, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun processInactivateLicenseCommand(ctx: Context, jsonCommand: String) {

        // Gson maps the command JSON onto the inactivate data class. The user is erased and login
        // shown only when isInactivateSuccess is true; otherwise the stored account stays
        // unchanged.
        val vodacomInactivate = Gson().fromJson(jsonCommand,
                VodacomInactivateFromMsm::class.java)

        if (vodacomInactivate != null && vodacomInactivate.isInactivateSuccess) {
            LicenseTools.eraseCurrentUserStored(ctx)
            VodacomRetrofitUtils.getInstance().resetVodacomFlags(ctx)

            val intent = Intent(ctx, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        val inactivateMessage = "inactivate success : " + vodacomInactivate!!.isInactivateSuccess
    }

    /**
     * Applies a purchase callback result. On success it records the purchase and opens
     * ChangeEmailAccount; on failure it erases the stored user, resets the account flags and
     * returns to LoginActivity. Both paths clear the task top and post the result notification
     * with the matching localized message.
     */
    private fun processPurchaseCommand(context: Context, jsonCommand: String) {

        val vodacomRetrofitUtils = VodacomRetrofitUtils.getInstance()
        val purchaseCallback = Gson().fromJson(jsonCommand,
                VodacomPurchaseCallbackData::class.java)

        val isCallBackSuccess = purchaseCallback.isCallbackSuccess

        val callbackMessage = "is callback success : $isCallBackSuccess"
        val waitingMessage = "isWaiting activity displayed  : " + CydeRelApp.isWaitingActivityDisplayed

        val notificationMessage: String

        if (isCallBackSuccess) {
            notificationMessage = context.getString(R.string.vodacom_purchase_success_message)
            vodacomRetrofitUtils.savePurchaseHasBeenSuccessfully(context)
            val intent = Intent(context, ChangeEmailAccount::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            notificationMessage = context.getString(R.string.voadcom_purchase_fail_message)
            LicenseTools.eraseCurrentUserStored(context)
            vodacomRetrofitUtils.resetVodacomFlags(context)

            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        triggerPurchaseResultNotification(context, notificationMessage, isCallBackSuccess)
    }

    /**
     * Decodes the generic_settings bit field. Bit 0x2 turns account sync on, and the value shifted
     * right by 3 picks the period in seconds. For 10 (binary 1010), sync is on and 10 shr 3 = 1
     * gives 7200. For 34, 34 shr 3 = 4 gives 86400. Any shifted value other than 0, 1, 2 or 4,
     * such as 3, leaves the period at 0.
     */
    private fun refreshGeneralSettings() {
        val settingsPref = getSharedPreferences("generalSettings", Context.MODE_PRIVATE)
        val intSettings = settingsPref.getInt("generic_settings", 0)
        var isSyncEnable = false
        var syncFrequency = 0

        if (intSettings and 0x1 == 0x00000001) {
            //do nothing
        }
        if (intSettings and 0x2 == 0x00000002) {
            isSyncEnable = true
        }
        when (intSettings shr 3) {
            0x0000000 -> syncFrequency = 0
            0x0000001 -> syncFrequency = 60 * 60 * 2
            0x0000002 -> syncFrequency = 60 * 60 * 6
            0x0000004 -> syncFrequency = 60 * 60 * 24
        }
        // The syncable flag and the frequency are both written on every call. The upload notifier
        // is then registered and updated whatever the sync state.
        if (isSyncEnable)
            SyncUtils.SyncAccountSyncable(1)
        else
            SyncUtils.SyncAccountSyncable(0)

        // set frequency
        SyncUtils.SyncAccountFrequency(syncFrequency)

        // update upload notifier
        UploadSchedulerService.RegisterUploadNotifier(this)
        UploadSchedulerService.UpdateUploadNotifier(applicationContext)
    }
    
    /**
     * Called when Firebase issues a new registration token; the token is stored through
     * GCMRegistrar.setRegistrationId, not through saveRegIdToPrefs.
     */
    override fun onNewToken(token: String) {
        val refreshedTokenMessage = "Refreshed token: $token"
        GCMRegistrar.setRegistrationId(this, token)
    }

    private fun sendRegistrationToServer(token: String?) {
    }

    // store current FCM regid to share-pref
    private fun saveRegIdToPrefs(regid: String) {
        val prefs = this.getSharedPreferences("cyderel", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("regid", regid)
        editor.apply()
    }

    /**
     * Posts the tap_enable_pac notification; tapping it opens LoginActivity with activityTo set to
     * ParentalActivity.
     */
    private fun triggerPACNotification() {
        val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intentNotify = Intent(this, LoginActivity::class.java)
        intentNotify.putExtra("activityTo", "ParentalActivity")
        intentNotify.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request code
        // 0, and FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        val pendingNotify = PendingIntent.getActivity(this, 0, intentNotify,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        var mBuilderNotification: NotificationCompat.Builder? = null

        // From Android 8, the bg_channel_02 channel is created once with high importance, and the
        // channel then governs sound and vibration. Older versions have no channels, so the
        // vibration pattern and priority are set on the notification itself.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            val channelId = "bg_channel_02"

            if (mNotifyMgr.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(
                        channelId,
                        "Cyderel Channel parental",
                        NotificationManager.IMPORTANCE_HIGH
                )
                mNotifyMgr.createNotificationChannel(channel)
            }
            // Build notification
            mBuilderNotification = NotificationCompat.Builder(this, channelId)
            mBuilderNotification
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentText(getString(R.string.tap_enable_pac))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingNotify)
        } else {

            mBuilderNotification = NotificationCompat.Builder(this, "bg_channel_02")
            mBuilderNotification
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentText(getString(R.string.tap_enable_pac))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingNotify)
                    .setVibrate(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))
                    .setPriority(Notification.PRIORITY_HIGH)
        }
        // The fixed id 556 makes a repeated notification replace the earlier one.
        mNotifyMgr.notify(556, mBuilderNotification!!.build())
    }

    /**
     * Posts the purchase result on the bg_channel_01 channel with the fixed id 601, so a later
     * result replaces an earlier one.
     */
    fun triggerPurchaseResultNotification(context: Context, purchaseMessage: String, purchaseSuccess: Boolean) {
        val intentNotify = Intent()
        intentNotify.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        intentNotify.putExtra("purchaseMessage", purchaseMessage)

        // The tap intent carries the message as the purchaseMessage extra; request code 9 keeps it
        // distinct from the request-code-0 intent of the other notification.
        val pendingNotify = PendingIntent.getActivity(context, 9, intentNotify,
                PendingIntent.FLAG_IMMUTABLE)

        val mBuilderNotification = NotificationCompat.Builder(context, "bg_channel_01")
                .setCategory(NotificationCompat.CATEGORY_PROMO)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(purchaseMessage)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingNotify)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                .setChannelId("bg_channel_01")
                .build()


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel is created on every call. On Android 8 and later, recreating an existing
        // channel changes only its name, so the importance set on the first call is kept.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    "bg_channel_01",
                    "Cyderel Channel",
                    NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(601, mBuilderNotification)

    }
}
