/*
 * Composable pass-through that invokes content once, adding no layout.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable

@Composable
private fun LegacyHostContent(content: @Composable () -> Unit) {
    content()
}
