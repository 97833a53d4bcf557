/*
 * Holds a composable that shows the fixed text "Del" with default Text styling.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object FileManagerScreenLambda18 {
    val lambda: @Composable () -> Unit = {
        Text(text = "Del")
    }
}
