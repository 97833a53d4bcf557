/*
 * Holds a reusable button-content lambda that renders a plain text label with inherited default
 * styling.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPcManagerScreenKt6 {
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Avbryt")
    }
}
