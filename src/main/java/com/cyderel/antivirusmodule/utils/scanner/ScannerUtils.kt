/*
 * Static helpers that prepare a malware scan. They work out which storage paths and installed apps
 * to hand to the scanner, build the scanner SDK's configuration, and initialize the local or
 * remote scanner. Storage discovery starts from the app's external files directories and falls
 * back to parsing mount output when none qualify, then filters the list by an API-level rule. A
 * full scan also adds the entries of primary external storage. Both init functions suspend until
 * the SDK reports a result, and they return null if 60 seconds pass first.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import com.brarilia.mavapi.Mavapi
import com.brarilia.mavapi.MavapiAPC
import com.brarilia.mavapi.MavapiConfig
import com.brarilia.mavapi.Updater
import com.brarilia.mavapi.UpdaterResult
import com.cyderel.antivirusmodule.domain.ScanType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class ScannerUtils {

    companion object {

        /**
         * Returns storage root paths, not the app's own folders. Each directory from
         * getExternalFilesDirs is cut at its first "/Android" segment, so
         * "/storage/1A2B-3C4D/Android/data/pkg/files" gives "/storage/1A2B-3C4D". Emulated roots
         * are added directly, and other roots only on Lollipop and above when the volume is
         * removable.
         */
        private fun getExternalStorageDirectories(context: Context): MutableList<String?> {

            var direcList = mutableListOf<String?>()
            val pathsList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                context.getExternalFilesDirs(null)
            } else {
                listOf(Environment.getExternalStorageDirectory()).toTypedArray()
            }
            val primaryExternalStorage = Environment.getExternalStorageDirectory().absolutePath.lowercase()

            pathsList.forEach { file -> // may return null if volume is not currently (physically) mounted
                if (file != null) {
                    val indexOfAndroid = file.path.split("/Android")
                    val guessedDir = indexOfAndroid[0]

                    if (guessedDir.contains("/emulated")) {
                        direcList.add(guessedDir)
                    } else {
                        // on Lollipop and above, use API to determine whether a removable
                        // storage device is present
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)) {
                            direcList.add(guessedDir)
                        }
                    }
                }
            }
            // Apply a workaround to get the paths by parsing the output of the system mount command.
            if (direcList.isEmpty()) {
                var mountOutput = ""
                try {
                    val processBuilder = ProcessBuilder()
                    val process = processBuilder.command("mount | grep /dev/block/vold")
                            .redirectErrorStream(true).start()
                    process.waitFor()
                    val inputStream = process.inputStream

                    val buffer = ByteArray(1024)
                    // Reads the command output in 1024-byte chunks into mountOutput. An exception
                    // raised before anything is read leaves the string empty, so the parse below
                    // is skipped.
                    while (inputStream.read(buffer) != -1) {
                        mountOutput += String(buffer)
                    }
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (mountOutput.trim { it <= ' ' }.isNotEmpty()) {
                    val infos = mountOutput.split("\n")
                    for (infoLine in infos) {
                        val info = infoLine.split(" ")
                        // Picks the space-separated field that holds the mount path: the third
                        // field on Lollipop and above, the second before that. Below Lollipop the
                        // field is not used, and the primary storage path is added once per line
                        // instead.
                        val index = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 2 else 1
                        val device = info[index]

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            direcList.add(device)
                        } else {
                            direcList.add(primaryExternalStorage)
                        }
                    }
                }
            }

            // filter out invalid external storage paths on marshmallow for removable storage
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above, only paths ending in two groups of four hex digits joined
                // by a hyphen are kept. For example, "/storage/1a2b-3c4d" stays and
                // "/storage/emulated/0" is removed. After each removal the index steps back, so
                // the element shifted into slot i is checked next.
                var i = 0
                while (i < direcList.size) {
                    if (!direcList[i]!!.lowercase(Locale.getDefault()).matches(".*[0-9a-f]{4}[-][0-9a-f]{4}".toRegex())) {
                        direcList[i] + " might not be extSDcard"

                        direcList.removeAt(i--)
                    }
                    i++
                }
            } else {
                // Below API 23, a path is kept only if its lowercase form contains "ext" or
                // "sdcard".
                var i = 0
                while (i < direcList.size) {
                    if (!direcList[i]!!.lowercase(Locale.getDefault()).contains("ext") && !direcList[i]!!.lowercase(Locale.getDefault()).contains("sdcard")) {
                        direcList[i] + " might not be extSDcard"
                        direcList.removeAt(i--)
                    }
                    i++
                }
            }


            return direcList
        }

        /**
         * Downloads updates through the SDK's Updater and returns true only when the result is
         * UP_TO_DATE or DONE.
         */
        fun updateScanner(): Boolean {
            val updateResult: UpdaterResult = Updater().download()

            return (updateResult == UpdaterResult.UP_TO_DATE || updateResult == UpdaterResult.DONE)

        }

        /**
         * A new formatter is built on each call and pinned to UTC, so the result is a UTC time in
         * the form yyyy-MM-dd'T'HH:mm:ss with no zone suffix.
         */
        @SuppressLint("SimpleDateFormat")
        fun getCurrentDateTime(): String {
            val date = Date()
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            return formatter.format(date)
        }

        /**
         * Starts from the filtered storage roots. For SCAN_FULL it also appends the full path of
         * every top-level entry, files and folders alike, under primary external storage. The
         * result can therefore hold a root as well as entries beneath other roots. Other scan
         * types get only the roots.
         */
        fun getExternalStorageVolumes(applicationContext: Context, scanType: ScanType): List<String?>? {
            var externalVolumes: MutableList<String?>? = getExternalStorageDirectories(applicationContext)

            if (scanType == ScanType.SCAN_FULL) {
                val mountDir = File(Environment.getExternalStorageDirectory().absolutePath)

                if (mountDir != null && mountDir!!.isDirectory()) {
                    val list = mountDir!!.list()
                    if (list != null) {
                        list.map { File(mountDir, it).path }.forEach { externalVolumes!!.add(it) }
                    }
                }
            }
            return externalVolumes
        }

        /**
         * Returns only apps whose sourceDir contains neither "storage" nor "system" anywhere. An
         * APK under /data/app is returned, while one under /system/app is not. Because this is a
         * substring match, any path that merely contains either word is dropped too.
         */
        fun getInstalledApps(applicationContext: Context): List<ApplicationInfo> {
            val manager = applicationContext.getPackageManager()
            val apps = manager.getInstalledApplications(PackageManager.GET_META_DATA)
            val appsToDelete = ArrayList<ApplicationInfo>()
            for (info in apps) {
                if (!Regex("(storage|system)").containsMatchIn(info.sourceDir)) {
                    appsToDelete.add(info)

                }
            }
            return appsToDelete
        }

        /** The scanner SDK's configuration as the app runs it (the older path's ScanEngine uses it too). */
        fun localScannerConfig(context: Context): MavapiConfig = MavapiConfig.Builder(context)
                            .setDetectAdspy(true)
                            .setDetectAdware(true)
                            .setDetectAppl(true)
                            .setDetectPfs(true)
                            .setDetectPua(true)
                            .setDetectSpr(true)
                            .setProductCode("62825")
                            .build()

        /**
         * Initializes the local SDK with localScannerConfig and resumes false if that fails. After
         * a successful init it runs updateScanner, and the result is true whether or not the
         * update succeeds. A null result means the 60-second timeout ran out first.
         */
        suspend fun initLocalScanner(context: Context): Boolean? {
            return withTimeoutOrNull(60000L) {
                suspendCancellableCoroutine<Boolean> { continuation ->
                    val config = localScannerConfig(context)

                    val initializationResult = Mavapi.initialize(context, config)

                    if (!initializationResult)
                        continuation.resume(false)

                    else if (updateScanner())
                        continuation.resume(true)
                    else continuation.resume(true)
                }
            }
        }

        /**
         * Resumes with the flag that the SDK passes to onFinished. If no callback arrives within
         * 60 seconds, withTimeoutOrNull cancels the wait and the function returns null.
         */
        suspend fun initRemoteScanner(context: Context): Boolean? {
            return withTimeoutOrNull(60000L) {
                suspendCancellableCoroutine<Boolean> { continuation ->
                    MavapiAPC.initialize(context,
                            "YOUR_MAVAPI_APC_API_KEY",
                            object : MavapiAPC.InitializationCallback {

                                override fun onFinished(isInitialized: Boolean) {
                                    val stringBuilder = StringBuilder()
                                    stringBuilder.append("initRemoteScanner: ")
                                    stringBuilder.append(if (isInitialized) "SUCCESS" else "FAILED")
                                    stringBuilder.append(" Mavapi update ")
                                    stringBuilder.append("VERSION_NAME: 2.6.0 VERSION_CODE: 240")
                                    stringBuilder.toString()
                                    continuation.resume(isInitialized)
                                }

                                // Returning true tells the SDK to exclude a package, so apps whose
                                // public APK path starts with /system or /vendor are left out of
                                // remote scanning.
                                override fun onExcludePackage(info: PackageInfo): Boolean {

                                    return ( info.applicationInfo.publicSourceDir.startsWith("/system") ||
                                            info.applicationInfo.publicSourceDir.startsWith("/vendor"))
                                }
                            })

                }
            }
        }
    }

}
