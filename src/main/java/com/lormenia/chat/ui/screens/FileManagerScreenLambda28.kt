/*
 * Close icon at 17 dp tinted with the secondary text colour rather than the error colour. With a
 * null content description, any accessibility label has to be set on the clickable that wraps it.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.theme.VariantColors

/**
 * Same icon, size and tint as FileManagerScreenLambda27; the two are separate values, so restyling
 * one leaves the other unchanged.
 */
val FileManagerScreenLambda28: @Composable () -> Unit = {
    val close = Icons.Default.Close
    val textSecondary = VariantColors.textSecondary
    Icon(
        imageVector = close,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = textSecondary
    )
}
