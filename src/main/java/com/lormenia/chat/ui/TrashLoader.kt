package com.lormenia.chat.ui

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TrashItem
import kotlinx.coroutines.CoroutineScope

/**
 * Any failed trash request leaves an empty list rather than the previous contents, and says why.
 */
private class TrashLoader(
    private val viewModel: AppViewModel,
    private val trashItems: MutableState<List<TrashItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result: List<TrashItem>? = runCatching { viewModel.repository.bridge.trash() }
            .onFailure { viewModel.toast(it.message ?: "Kunne ikke laste papirkurv") }.getOrNull()
        trashItems.value = result ?: emptyList()
    }
}
