/*
 * Renders the delete dialog's confirm label in the theme's error colour.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

// Private composable used as a button label.
@Composable
internal fun RowScope.DeleteDialogConfirmLabel(strings: Strings) {
    // The colour is read from MaterialTheme here, not passed in.
    Text(strings.delete, color = MaterialTheme.colorScheme.error)
}
