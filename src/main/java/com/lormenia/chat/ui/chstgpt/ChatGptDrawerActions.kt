/*
 * Lays out three drawer actions in a column spaced 2 dp apart, each built with GptDrawerAction
 * from an icon, a label and a click handler. Labels follow the english flag, except Git, which
 * reads the same in both languages.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/** Handlingene i «Mer»-dialogen: hver lukker dialogen, utfører handlingen og lukker skuffen. */
@Composable
internal fun ChatGptDrawerActions(
    english: Boolean,
    onOpenArchived: () -> Unit,
    onClose: () -> Unit,
    onOpenCleanup: () -> Unit,
    onOpenGit: () -> Unit,
    moreDialog: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        GptDrawerAction(
            icon = Icons.Outlined.Archive,
            label = if (english) "Archived chats" else "Arkiverte samtaler",
            onClick = {
                moreDialog.value = false
                onOpenArchived()
                onClose()
            }
        )
        GptDrawerAction(
            icon = Icons.Outlined.Delete,
            label = if (english) "Clean up" else "Opprydding",
            onClick = {
                moreDialog.value = false
                onOpenCleanup()
                onClose()
            }
        )
        GptDrawerAction(
            icon = Icons.Outlined.Terminal,
            label = "Git",
            onClick = {
                moreDialog.value = false
                onOpenGit()
                onClose()
            }
        )
    }
}
