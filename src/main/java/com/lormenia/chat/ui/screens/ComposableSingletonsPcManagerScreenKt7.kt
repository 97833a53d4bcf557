/*
 * Holds a reusable composable that renders a plain text title with default styling.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPcManagerScreenKt7 {
    internal val deleteTitle: @Composable () -> Unit = {
        Text("Slett PC?")
    }
}
