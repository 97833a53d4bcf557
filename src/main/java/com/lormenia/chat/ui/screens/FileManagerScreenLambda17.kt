/*
 * Holds a 20 dp vertical three-dot icon in the secondary text color as a stored composable.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda17 {
    /**
     * Matches FileManagerScreenLambda1 except for the explicit 20 dp size, which replaces the
     * Icon's default. The null description keeps it out of accessibility announcements.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = VariantColors.textSecondary,
        )
    }
}
