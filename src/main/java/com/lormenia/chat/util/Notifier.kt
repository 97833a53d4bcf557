/*
 * Registers one notification channel and posts auto-cancelling notifications on it. createChannel
 * has to run before notify on API 26 and up, where a notification for a channel that does not
 * exist is not shown.
 */
package com.lormenia.chat.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** Posts the app's notifications (a reply that finished while the app was in the background). */
object Notifier {
    private const val CHANNEL = "omp_replies"
    private var nextId = 1

    fun createChannel(ctx: Context) {
        // Channels exist only from API 26; below it the builder ignores the channel id.
        if (Build.VERSION.SDK_INT < 26) return
        (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel(CHANNEL, "OMP", NotificationManager.IMPORTANCE_DEFAULT))
    }

    fun notify(ctx: Context, title: String, text: String) {
        // From API 33, posting needs the runtime grant; without it the notification is dropped
        // silently.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        val notification = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // Each call takes a new id, 1, then 2, and so on, so a later reply does not replace an
        // earlier one; the counter starts again at 1 in a new process.
        NotificationManagerCompat.from(ctx).notify(nextId++, notification)
    }
}
