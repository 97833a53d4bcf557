/*
 * Returns the item lambda for a lazy diff list: each index shows items[index] as one monospace
 * line, cut with an ellipsis when too long, coloured by its leading character.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import com.lormenia.chat.ui.theme.VariantColors

// Item content for the diff list: added lines in the online colour, removed lines in the error colour.
internal fun gitDiffLineItem(items: List<String>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val l = items[index]
    val l2 = if (l.startsWith("+") && !l.startsWith("+++")) {
        // A line starting with "+" but not "+++" takes this colour, so "+foo" is green-styled
        // while a "+++ b/file" header falls through to the secondary colour.
        VariantColors.online
    } else if (l.startsWith("-") && !l.startsWith("---")) {
        // The same rule for removals: "-foo" is coloured as an error, but a "--- a/file" header is
        // not.
        VariantColors.error
    } else {
        VariantColors.textSecondary
    }
    val labelSmall = MaterialTheme.typography.labelSmall
    val fontFamily = FontFamily.Monospace
    val ellipsis = TextOverflow.Ellipsis
    Text(
        text = l,
        color = l2,
        fontFamily = fontFamily,
        overflow = ellipsis,
        maxLines = 1,
        style = labelSmall,
    )
}
