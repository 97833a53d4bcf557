/*
 * Holds a fixed-label composable for a RowScope slot, which the cleanup singletons wrap as
 * lambda_7.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CleanupScreenLambda7 {
    val lambda: @Composable RowScope.() -> Unit = {
        Text("Gjenopprett")
    }
}
