/*
 * Row-scoped button content showing the localized cancel text, read from the LocalStrings
 * composition local so it follows the current language.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Reading LocalStrings.current ties this text to the nearest provider above the call site.
 */
val FileManagerScreenLambda30: @Composable RowScope.() -> Unit = {
    Text(LocalStrings.current.cancel, color = VariantColors.textSecondary)
}
