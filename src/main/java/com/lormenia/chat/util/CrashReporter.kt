package com.lormenia.chat.util

import android.app.Application
import android.content.Context
import android.os.Build
import com.lormenia.chat.BuildConfig
import java.io.File

/**
 * Keeps the report of an uncaught crash in the app's files, so that the next start can show it
 * (ui/screens/CrashScreen) until the user continues.
 */
object CrashReporter {
    private const val FILE = "crash-report.txt"

    fun install(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                File(app.filesDir, FILE).writeText(
                    "OmpChat ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}), " +
                        "Android ${Build.VERSION.RELEASE}, thread ${thread.name}\n\n" + error.stackTraceToString()
                )
            }
            previous?.uncaughtException(thread, error)
        }
    }

    /** The report stored by the last crash, or null. */
    fun pendingReport(ctx: Context): String? =
        File(ctx.filesDir, FILE).takeIf { it.exists() }?.readText()

    fun clear(ctx: Context) { File(ctx.filesDir, FILE).delete() }
}
