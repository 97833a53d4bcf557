/*
 * Shows the archive menu label, using the unarchive text when archived is true and the archive
 * text otherwise.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

@Composable
internal fun SessionRowArchiveLabel(
    archived: Boolean,
    strings: Strings,
) {
    Text(if (archived) strings.unarchive else strings.archive)
}
