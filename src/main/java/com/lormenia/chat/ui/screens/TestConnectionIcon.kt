/*
 * Draws a refresh icon as composable content that takes no arguments.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

internal class TestConnectionIcon(
    private val strings: Strings,
    private val scheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() { Icon(Icons.Filled.Refresh, strings.testConnection, tint = scheme.primary) }
}
