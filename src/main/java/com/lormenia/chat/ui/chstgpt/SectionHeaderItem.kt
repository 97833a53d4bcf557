/*
 * Renders a drawer section header showing the given label, and passes no icon to GptDrawerSection.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SectionHeaderItem(
    private val label: String,
) {
@Composable
fun LazyItemScope.invoke() {
    GptDrawerSection(label)
}
}
