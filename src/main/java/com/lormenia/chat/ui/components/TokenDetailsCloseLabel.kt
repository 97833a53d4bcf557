/*
 * Shows the localized close label in small accent-colored text, styled like the Close button here.
 * Because it is a RowScope extension, it can only be called inside a Row's content.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.nimayAccent

@Composable
internal fun RowScope.TokenDetailsCloseLabel(strings: Strings) {
    Text(
        strings.close,
        style = MaterialTheme.typography.labelSmall,
        color = nimayAccent,
    )
}
