/*
 * Refresh icon at a fixed 17 dp, one step smaller than the 18 dp icons, tinted with the accent
 * colour. The null content description leaves any spoken label to the surrounding control.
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
 * The locals are read once per recomposition and give the same result as passing them straight
 * into Icon.
 */
val FileManagerScreenLambda26: @Composable () -> Unit = {
    val refresh = OmpIcons.refresh
    val accent = VariantColors.accent
    Icon(
        imageVector = refresh,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = accent
    )
}
