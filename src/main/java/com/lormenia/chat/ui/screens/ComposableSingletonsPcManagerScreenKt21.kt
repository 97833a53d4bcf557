/*
 * Holds one reusable composable lambda that renders a plain text label inside a button row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPcManagerScreenKt21 {
    internal val addPcButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Legg til PC")
    }
}
