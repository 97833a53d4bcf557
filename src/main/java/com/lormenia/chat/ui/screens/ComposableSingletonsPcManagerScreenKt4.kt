/*
 * Holds a reusable composable that renders a plain text title, using an escape for the letter å.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPcManagerScreenKt4 {
    internal val shutdownTitle: @Composable () -> Unit = {
        Text("Sl\u00e5 av PC?")
    }
}
