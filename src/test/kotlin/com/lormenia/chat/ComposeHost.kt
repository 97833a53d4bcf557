package com.lormenia.chat

import android.content.Context
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Declares the empty ComponentActivity that createComposeRule() starts (our manifest has only the
 * app's own activity); put it before the compose rule with @get:Rule(order = 0).
 */
class ComposeHost : ExternalResource() {
    override fun before() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(ctx.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = ctx.packageName
        })
    }
}
