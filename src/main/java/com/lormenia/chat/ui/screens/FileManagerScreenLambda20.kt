/*
 * Pause icon at a fixed 18 dp in the primary text colour. The null content description means
 * accessibility services skip it, so any spoken label must come from the control that hosts it.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

val FileManagerScreenLambda20: @Composable () -> Unit = {
    val pause = OmpIcons.pause
    val textPrimary = VariantColors.textPrimary
    Icon(
        imageVector = pause,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = textPrimary
    )
}
