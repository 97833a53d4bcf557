package com.lormenia.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import androidx.core.content.FileProvider
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * What the platform answers the app under Robolectric, for the tests and `tools/run-app.sh`: the
 * permissions granted, a speech recognizer present, and the results of the scanner, the pickers,
 * the camera and the recognizer the activity started.
 */
object HostAnswers {
    fun setUp(app: Application) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "host.speech"; name = "host.speech.Recognizer" } },
        )
    }

    /** The scanner read [text]. */
    fun scan(activity: Activity, text: String) =
        answer(activity, { it.action == "com.google.zxing.client.android.SCAN" }) { Intent().putExtra("SCAN_RESULT", text) }

    /**
     * The user picked [file] in the photo/file picker (handed over as a content:// URI of the app's
     * FileProvider, as a picker does, so its type comes from its name), or the camera took it as the
     * photo; a folder is the one chosen in the system folder picker (a document tree over it).
     */
    fun pick(activity: Activity, file: File) =
        if (file.isDirectory) answer(activity, { it.action == Intent.ACTION_OPEN_DOCUMENT_TREE }) { Intent().setData(TestTree(file).uri) }
        else answer(activity, { it.action == Intent.ACTION_GET_CONTENT || it.action == MediaStore.ACTION_IMAGE_CAPTURE }) { request ->
            if (request.action == Intent.ACTION_GET_CONTENT) {
                val copy = File(activity.cacheDir, "shared/picked/${file.name}").apply { parentFile?.mkdirs() }
                if (copy.canonicalFile != file.canonicalFile) file.copyTo(copy, overwrite = true)
                Intent().setData(FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", copy))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                @Suppress("DEPRECATION") val out = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                activity.contentResolver.openOutputStream(out)!!.use { it.write(file.readBytes()) }
                Intent()
            }
        }

    /** The recognizer heard [text]. */
    fun say(activity: Activity, text: String) =
        answer(activity, { it.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH }) {
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(text))
        }

    /** Answers the newest started request that [matches]; false when there is none. */
    private fun answer(activity: Activity, matches: (Intent) -> Boolean, result: (Intent) -> Intent): Boolean {
        // A launch that needs no dialog (a granted permission) is answered on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val shadow = shadowOf(activity)
        val request = generateSequence { shadow.nextStartedActivityForResult }.map { it.intent }.filter(matches).lastOrNull()
            ?: return false
        shadow.receiveResult(request, Activity.RESULT_OK, result(request))
        return true
    }
}
