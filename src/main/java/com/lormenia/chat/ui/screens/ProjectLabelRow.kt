/*
 * Draws a compact caption row, an accent-tinted folder icon beside the project text from Strings,
 * with no state or callbacks.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

/** A small folder icon followed by the project label. */
@Composable
internal fun ProjectLabelRow(strings: Strings) {
  // Start arrangement packs icon and text at the left, and vertical centering lines the 12dp icon
  // up with the smaller label text.
  Row(
    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A null content description makes accessibility services skip the icon; the label beside it
    // carries the meaning.
    Icon(OmpIcons.folder, null, modifier = Modifier.size(12.dp), tint = VariantColors.accent)
    Spacer(Modifier.width(4.dp))
    // Secondary text color and labelSmall keep this caption visually below the entries it
    // introduces.
    Text(strings.project, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
  }
}
