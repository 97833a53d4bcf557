/*
 * Shows a rename dialog and a delete dialog, each driven by its own nullable session state.
 * Confirming either one calls the view model's repository with that session's file and then clears
 * the state. Dismissing only clears it.
 */
package com.lormenia.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.components.DeleteDialog
import com.lormenia.chat.ui.components.RenameDialog

/**
 * Shows the rename and delete dialogs for the current targets.
 */
internal class AppRootDialogs(
    private val renameTarget: MutableState<SessionSummary?>,
    private val viewModel: AppViewModel,
    private val deleteTarget: MutableState<SessionSummary?>,
) {
    @Composable
    operator fun invoke() {
        // Copying the state into a local lets the callbacks keep the session that was shown, even
        // after the state is set back to null.
        val target = renameTarget.value
        if (target != null) {
            RenameDialog(
                initialTitle = target.title,
                onRename = { name ->
                    viewModel.repository.rename(target.file, name)
                    renameTarget.value = null
                },
                onDismiss = { renameTarget.value = null },
            )
        }
        // This is checked separately from the rename target, so both dialogs can be shown at the
        // same time.
        val doomed = deleteTarget.value
        if (doomed != null) {
            DeleteDialog(
                title = doomed.title,
                onConfirm = {
                    viewModel.repository.delete(doomed.file)
                    deleteTarget.value = null
                },
                onDismiss = { deleteTarget.value = null },
            )
        }
    }
}
