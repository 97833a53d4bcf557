/*
 * Downloads a JSON version manifest, reads its "android" object and compares that object's
 * versionCode with the installed package's versionCode to build an UpdateInfo.
 */
package com.lormenia.chat.data

import android.content.Context
import java.net.URL
import org.json.JSONObject

/** Fetch the published version.json and compare with installed. */
object UpdateChecker {
    const val UPDATE_URL = "https://chat.example/downloads/app/version.json"

    fun fetch(context: Context): UpdateInfo? {
        return try {
            // The network read blocks, so callers must run this off the main thread.
            val json = URL(UPDATE_URL).openStream()
                .bufferedReader().use { it.readText() }
            val obj = JSONObject(json)
            // A manifest without an "android" object returns null, so callers get null, an error
            // result, or a comparison.
            val android = obj.optJSONObject("android") ?: return null
            // A missing versionCode reads as 0, so with an installed code of 5, available is
            // false.
            val remoteCode = android.optInt("versionCode", 0)
            val pkgInfo = context.packageManager
                .getPackageInfo(context.packageName, 0)
            val localCode = pkgInfo.versionCode
            UpdateInfo(
                available = remoteCode > localCode,
                androidVersion = android.optString("version", "") ?: "",
                androidVersionCode = remoteCode,
                androidUrl = android.optString("url", "") ?: "",
                androidSha256 = android.optString("sha256", "") ?: "",
                changelog = android.optString("changelog", "") ?: "",
            )
        } catch (e: Exception) {
            // Any failure in the download, the parsing or the package lookup becomes an error
            // result with available false.
            UpdateInfo(error = e.message ?: e.toString())
        }
    }
}
