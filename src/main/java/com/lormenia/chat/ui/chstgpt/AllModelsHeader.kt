package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

// Section header shown above the full model list.
class AllModelsHeader(private val strings: Strings) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Any lang other than exactly "en" falls back to the second label.
        GptSheetSection(if (strings.lang == "en") "All models" else "Alle modeller")
    }
}
