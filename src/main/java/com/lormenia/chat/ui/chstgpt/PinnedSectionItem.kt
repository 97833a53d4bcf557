/*
 * Shows the pinned section header with a push-pin icon, labelled "Pinned" when english is true and
 * "Festet" otherwise, since no other language is handled.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.runtime.Composable

private class PinnedSectionItem(
    private val english: Boolean,
) {
@Composable
fun LazyItemScope.invoke() {
    GptDrawerSection(if (english) "Pinned" else "Festet", Icons.Outlined.PushPin)
}
}
