/*
 * Row-scoped composable lambda matching the content slot type of Compose buttons, showing a fixed
 * power-off label in the theme error colour.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val PcManagerPowerOffButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Slå av", color = VariantColors.error)
}
