/*
 * Draws the outlined push-pin icon at 17 dp with no accessibility description, and its tint
 * reflects the session's pin state.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SessionPinIcon(
    favorite: Boolean,
    colors: ChatGptColors,
) {
    // When favorite is true the tint is textPrimary; when it is false the icon falls back to
    // textSecondary.
    Icon(
        imageVector = Icons.Outlined.PushPin,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = if (favorite) colors.textPrimary else colors.textSecondary,
    )
}
