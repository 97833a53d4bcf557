/*
 * Shows a one-row warning that the connection was lost, with a text button that invokes the
 * caller's onReconnect.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * onReconnect is noinline because it is passed on as a value to TextButton rather than only called
 * inside this inline function.
 */
@Composable
internal inline fun ChatScreenReconnectBar(strings: Strings, noinline onReconnect: () -> Unit) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the icon uses the error color; the message uses the secondary text color.
        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(15.dp), tint = VariantColors.error)
        // weight(1f) gives the message all the width left after the icon and the button, which
        // pushes the button to the row's end.
        Text(strings.connectionLost, modifier = Modifier.weight(1f), color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        TextButton(onClick = onReconnect) { Text(strings.reconnect, style = MaterialTheme.typography.labelSmall) }
    }
}
