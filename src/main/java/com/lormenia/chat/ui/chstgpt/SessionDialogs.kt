/*
 * Shows a rename or delete dialog for whichever session the caller has put in renameTarget or
 * deleteTarget; a null target shows nothing. Confirming calls the repository with the session's
 * file and then clears the target, while dismissing only clears it, so the dialog leaves on the
 * next recomposition.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.components.DeleteDialog
import com.lormenia.chat.ui.components.RenameDialog

@Composable
internal fun SessionDialogs(
    renameTarget: MutableState<SessionSummary?>,
    viewModel: AppViewModel,
    deleteTarget: MutableState<SessionSummary?>,
) {
    // The two targets are checked independently, so if both are set, both dialogs are composed at
    // once.
    renameTarget.value?.let { s ->
        RenameDialog(
            current = s.title,
            onConfirm = { name ->
                viewModel.repository.rename(s.file, name)
                renameTarget.value = null
            },
            onDismiss = { renameTarget.value = null },
        )
    }
    deleteTarget.value?.let { s ->
        // Диалог подтверждения удаления с именем чата.
        DeleteDialog(
            title = s.title,
            onConfirm = {
                viewModel.repository.delete(s.file)
                deleteTarget.value = null
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}
