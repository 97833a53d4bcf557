/*
 * A 16 dp edit-square icon tinted with the secondary text color, sized for a card's corner; its
 * accessibility description is the localized copy string.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.nimayTextSecondary

@Composable
internal fun ActivityCardEditIcon(strings: Strings) {
    Icon(
        OmpIcons.editSquare,
        contentDescription = strings.copy,
        modifier = Modifier.size(16.dp),
        tint = nimayTextSecondary,
    )
}
