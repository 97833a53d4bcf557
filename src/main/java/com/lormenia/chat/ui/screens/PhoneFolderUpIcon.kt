/*
 * Draws the up-arrow icon, dimmed while rootUri is blank and accent-colored otherwise.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

private class PhoneFolderUpIcon(private val rootUri: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isBlank treats empty and whitespace-only uris alike; reading rootUri.value here makes
        // the tint recompose whenever the root changes.
        Icon(OmpIcons.arrowUpward, contentDescription = null, modifier = Modifier.size(17.dp), tint = if (rootUri.value.isBlank()) VariantColors.textSecondary.copy(alpha = 0.3f) else VariantColors.accent)
    }
}
