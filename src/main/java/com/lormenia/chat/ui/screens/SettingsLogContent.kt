/*
 * Shows the shared log text as selectable monospace text that scrolls both ways, as composable
 * content that takes no arguments.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.monoStyle

private class SettingsLogContent(
    private val scheme: ColorScheme,
    private val log: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // SelectionContainer lets the user select and copy the log text.
        SelectionContainer {
            // Reading log.value here recomposes the text whenever the state changes. Each scroll
            // state is remembered separately, so both offsets survive recomposition. Padding comes
            // after the scroll modifiers, so it moves with the text.
            Text(
                log.value,
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .horizontalScroll(rememberScrollState())
                    .padding(10.dp),
                color = scheme.onSurfaceVariant,
                style = monoStyle,
            )
        }
    }
}
