/*
 * Lays out a column of token usage rows followed by a right-aligned close button. Because the
 * class implements a composable function type, an instance can be passed straight to any slot that
 * expects composable content. Context figures appear only when available is true; otherwise a
 * not-available text replaces them. The close button shares expandedState with the caller and
 * writes false to it before calling onClose.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.Strings

internal class TokenDetailsContent(
    private val strings: Strings,
    private val available: Boolean,
    private val used: Int,
    private val percent: Int,
    private val max: Int,
    private val inputTokens: Int,
    private val outputTokens: Int,
    private val cost: Double?,
    private val model: String?,
    private val onClose: () -> Unit,
    private val expandedState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The subline uses the passed percent and max rather than computing a share from used:
            // percent 42 and max 8000 give "42% av 8000". When data is unavailable there is no
            // subline.
            TokenRow(
                strings.contextUsed,
                if (available) used.toString() else strings.tokensNotAvailable,
                if (available) "$percent% av $max" else null,
            )
            TokenRow(
                strings.contextTotal,
                if (available) max.toString() else strings.tokensNotAvailable,
            )
            TokenRow(strings.inputTokens, inputTokens.toString())
            TokenRow(strings.outputTokens, outputTokens.toString())
            // Cost appears only when it is known. It is formatted to four decimals in the default
            // locale, so 0.01234 shows as 0.0123.
            if (cost != null) {
                TokenRow(
                    strings.estimatedCost,
                    "%.4f".format(cost),
                    strings.estimatedCostSub,
                )
            }
            // Null and blank model names are both skipped, and the check smart-casts model to
            // String for the call below.
            if (!model.isNullOrBlank()) {
                TokenRow(strings.model, model)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = {
                        // Collapse the details before notifying the caller
                        expandedState.value = false
                        onClose()
                    },
                    modifier = Modifier.padding(top = 4.dp),
                    content = TokenDetailsButtonLabel(strings),
                )
            }
        }
    }
}
