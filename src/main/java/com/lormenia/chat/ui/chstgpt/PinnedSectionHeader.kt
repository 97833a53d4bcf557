/*
 * Passes a label and the outlined push-pin icon to GptDrawerSection, picking the label from the
 * english flag set at construction.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.runtime.Composable

internal class PinnedSectionHeader(
    private val english: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        GptDrawerSection(if (english) "Pinned" else "Festet", Icons.Outlined.PushPin)
    }
}
