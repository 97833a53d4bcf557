/*
 * Shows the same fixed label as CleanupScreenLambda7 but is a separate object, which the cleanup
 * singletons wrap as lambda_9.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CleanupScreenLambda9 {
    val lambda: @Composable RowScope.() -> Unit = {
        Text("Gjenopprett")
    }
}
