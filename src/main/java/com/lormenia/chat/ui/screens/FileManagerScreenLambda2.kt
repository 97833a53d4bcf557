/*
 * Composable content for a row-scoped slot such as a Material3 button's content, drawing the fixed
 * label "Fjern ferdige" in accent colour at labelSmall size.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

val FileManagerScreenLambda2: @Composable () -> Unit = {
    Icon(
        imageVector = OmpIcons.search,
        contentDescription = null,
        tint = VariantColors.textSecondary
    )
}
