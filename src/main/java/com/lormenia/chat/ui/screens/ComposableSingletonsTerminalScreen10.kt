/*
 * Holds a fixed close label for a row-scoped slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The RowScope receiver matches Material 3 button content slots.
 */
internal val terminalLambda10: @Composable RowScope.() -> Unit = {
    Text(
        text = "Lukk",
        color = VariantColors.textSecondary
    )
}
