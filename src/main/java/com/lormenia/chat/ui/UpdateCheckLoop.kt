/*
 * Checks for a newer release every six hours and posts a toast through the model when the fetched
 * Android version code is positive; it loops until its coroutine is cancelled.
 */
package com.lormenia.chat.ui

import android.app.Application

import com.lormenia.chat.data.UpdateChecker

import kotlinx.coroutines.delay

internal suspend fun updateCheckLoop(application: Application, model: AppViewModel) {
        while (true) {
            delay(1000L * 60 * 60 * 6)
            // A null fetch skips straight to the next six-hour wait.
            val info = UpdateChecker.fetch(application) ?: continue
            if (info.androidVersionCode > 0) {
                model._toast.value = "Ny versjon tilgjengelig: ${info.androidVersion}"
            }
        }
    }
