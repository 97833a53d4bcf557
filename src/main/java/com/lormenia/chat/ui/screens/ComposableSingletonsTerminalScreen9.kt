/*
 * Holds a fixed "OK" label for a row-scoped button slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The accent color sets it apart from the muted close label.
 */
internal val terminalLambda9: @Composable RowScope.() -> Unit = {
    Text(
        text = "OK",
        color = VariantColors.accent
    )
}
