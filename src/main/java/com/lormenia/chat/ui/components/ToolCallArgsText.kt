/*
 * Renders a tool call's arguments, after passing them through pretty, as monospace text in a
 * rounded, bordered, input-coloured box that fills the width. It reads only tool and scheme, holds
 * no state, and can be passed wherever composable content is expected.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.ToolCallInfo
import com.lormenia.chat.ui.theme.monoStyle
import com.lormenia.chat.ui.theme.nimayDivider
import com.lormenia.chat.ui.theme.nimayInput

internal class ToolCallArgsText(
    private val tool: ToolCallInfo,
    private val scheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The box stops growing at 200dp. Modifier order matters: clip comes before background so
        // the fill follows the rounded corners, and padding comes last so the 8dp gap sits inside
        // the border.
        Text(
            text = pretty(tool.args),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 200.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(nimayInput)
                .border(1.dp, nimayDivider, RoundedCornerShape(6.dp))
                .padding(8.dp),
            color = scheme.onSurfaceVariant,
            style = monoStyle,
        )
    }
}
