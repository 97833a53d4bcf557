package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

// Section header shown above the recently used models.
class RecentlyUsedHeader(private val strings: Strings) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only an exact "en" match gets the English label; every other lang value gets the second
        // one.
        GptSheetSection(if (strings.lang == "en") "Recently used" else "Nylig brukt")
    }
}
