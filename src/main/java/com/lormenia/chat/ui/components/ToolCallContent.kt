/*
 * Lays out the expanded body of a tool call as a column of up to two labeled, selectable blocks:
 * the arguments and then the output, each shown only when its text is not blank. The output text
 * goes through clamp and is drawn monospace inside a bordered box that is capped at 320dp tall.
 * The error flag changes only the output's color, to the scheme's error color.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.ToolCallInfo
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.monoStyle
import com.lormenia.chat.ui.theme.nimayDivider
import com.lormenia.chat.ui.theme.nimayInput

// Expanded body of a tool call card: arguments and, when present, the tool's output.
@Composable
internal fun ToolCallContent(tool: ToolCallInfo, strings: Strings, scheme: ColorScheme, error: Boolean) {
    Column(modifier = Modifier.padding(start = 2.dp, top = 8.dp)) {
        if (tool.args.isNotBlank()) {
            SectionLabel(strings.args)
            // The value returned by ToolCallArgsText is invoked here, inside the selection
            // container, so that the argument text can be selected.
            SelectionContainer { ToolCallArgsText(tool, scheme)() }
        }
        if (tool.result.isNotBlank()) {
            // The gap sits above the output rather than below the arguments, so a card whose
            // arguments are blank still gets an 8dp gap before the output.
            Spacer(Modifier.size(8.dp))
            SectionLabel(strings.output)
            SelectionContainer {
                Text(
                    clamp(tool.result),
                    style = monoStyle,
                    color = if (error) scheme.error else scheme.onSurfaceVariant,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 320.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(nimayInput)
                        .border(1.dp, nimayDivider, RoundedCornerShape(6.dp))
                        .padding(8.dp)
                )
            }
        }
    }
}
