/*
 * Supplies a Strings to composables, defaulting to Strings("nb") without a provider.
 */
package com.lormenia.chat.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalStrings: ProvidableCompositionLocal<Strings> = staticCompositionLocalOf { Strings("nb") }
