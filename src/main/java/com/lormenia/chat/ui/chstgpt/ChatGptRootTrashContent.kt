/*
 * Shows the trash screen from shared state and wires its back, restore and purge actions. Back
 * sets the shared screen state to Chat. Restore and purge run a repository call on an IO coroutine
 * in the given scope, ignore any failure from that call, and then reload the trash list into
 * trashItemsState so the screen recomposes. Restore also reloads sessions and projects before the
 * trash list.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.TrashScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChatGptRootTrashContent(
    @JvmField val screenState: MutableState<GptScreen>,
    @JvmField val trashItemsState: MutableState<List<TrashItem>>,
    @JvmField val scope: CoroutineScope,
    @JvmField val viewModel: AppViewModel,
) {
    @Composable
    fun Content() {
        // Delegated read, so Content recomposes whenever trashItemsState is replaced.
        val trashItems by trashItemsState
        val onBack: () -> Unit = { screenState.value = GptScreen.Chat }
        val onRestore: (String) -> Unit = { file ->
            scope.launch(Dispatchers.IO) {
                // A failed restore is swallowed, and the reloads below still run.
                runCatching { viewModel.repository.bridge.restoreTrash(file) }
                viewModel.repository.loadSessions()
                viewModel.repository.loadProjects()
                // Reload the trash list; a failed reload keeps the current list.
                trashItemsState.value =
                    runCatching { viewModel.repository.bridge.trash() }.getOrNull() ?: trashItemsState.value
            }
            Unit
        }
        val onPurge: (TrashItem) -> Unit = { item ->
            scope.launch(Dispatchers.IO) {
                // Purge is keyed by trashId and, unlike restore, reloads only the trash list, not
                // sessions or projects.
                runCatching { viewModel.repository.deleteTrashItem(item.trashId) }
                trashItemsState.value =
                    runCatching { viewModel.repository.bridge.trash() }.getOrNull() ?: trashItemsState.value
            }
        }
        TrashScreen(items = trashItems,
            onBack = onBack,
            onRestore = onRestore,
            onPurge = onPurge)
    }
}
