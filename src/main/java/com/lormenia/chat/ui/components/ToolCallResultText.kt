/*
 * Renders a tool call's result, after passing it through clamp, in the same bordered monospace box
 * as the arguments view but capped at 250dp tall. The error flag comes from the caller rather than
 * from the tool, and it changes only the text colour.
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

internal class ToolCallResultText(
    private val tool: ToolCallInfo,
    private val error: Boolean,
    private val scheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // An error result takes the theme's error colour. Any other result uses onSurfaceVariant,
        // matching the arguments text, so the two boxes look alike unless something failed.
        Text(
            text = clamp(tool.result),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 250.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(nimayInput)
                .border(1.dp, nimayDivider, RoundedCornerShape(6.dp))
                .padding(8.dp),
            color = if (error) scheme.error else scheme.onSurfaceVariant,
            style = monoStyle,
        )
    }
}
