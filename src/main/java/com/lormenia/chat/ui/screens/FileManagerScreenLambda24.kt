/*
 * Play icon at a fixed 18 dp, tinted with the accent colour. With a null content description it is
 * skipped by accessibility services, leaving the label to its host.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The locals only hold the icon and colour for the call below and give the same result as passing
 * them inline.
 */
val FileManagerScreenLambda24: @Composable () -> Unit = {
    val play = OmpIcons.play
    val accent = VariantColors.accent
    Icon(
        imageVector = play,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = accent
    )
}
