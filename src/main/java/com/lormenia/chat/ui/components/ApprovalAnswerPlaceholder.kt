package com.lormenia.chat.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.UiRequest
import com.lormenia.chat.ui.Strings

// Shows the request's placeholder, or the default prompt when it is blank.
@Composable
private fun ApprovalAnswerPlaceholder(request: UiRequest, strings: Strings) {
    // ifBlank also treats whitespace-only text like "  " as missing.
    Text(request.placeholder.ifBlank { strings.yourAnswer })
}
