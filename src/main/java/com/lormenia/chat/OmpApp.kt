/*
 * Application subclass that, when the process starts, installs crash reporting, exposes itself
 * through a static instance, and creates the app-wide stores and repositories once, passing the
 * settings store into the chat and file repositories.
 */
package com.lormenia.chat

import android.app.Application
import android.util.Log
import com.lormenia.chat.data.ChatRepository
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.PcProfileStore
import com.lormenia.chat.data.SettingsStore
import com.lormenia.chat.data.TaskStore
import com.lormenia.chat.util.CrashReporter
import com.lormenia.chat.util.Notifier

class OmpApp : Application() {
    lateinit var settings: SettingsStore
        private set
    lateinit var pcProfiles: PcProfileStore
        private set
    lateinit var tasks: TaskStore
        private set
    lateinit var repository: ChatRepository
        private set
    lateinit var files: FileManagerRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // Installed first so that failures in the setup below can be reported.
        CrashReporter.install(this)
        instance = this
        settings = SettingsStore(this)
        pcProfiles = PcProfileStore(this)
        tasks = TaskStore(this)
        // Settings must already exist here, because both repositories take it as a constructor
        // argument.
        repository = ChatRepository(settings)
        files = FileManagerRepository(settings, this)
        // A failure here is logged and not rethrown, so startup continues without the notification
        // channel.
        try {
            Notifier.createChannel(this)
        } catch (t: Throwable) {
            Log.w("OmpApp", "Notification channel setup failed", t)
        }
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: OmpApp
            private set
    }
}
