package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Suspends for 1500 ms, then sets the given copied flag to false.
 */
private suspend fun gptCodeBlockCopiedReset(copied: MutableState<Boolean>) {
  delay(1500)
  copied.value = false
}
