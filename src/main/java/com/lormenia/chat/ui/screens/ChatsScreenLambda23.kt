/*
 * Captures the chats screen's repository state, its callbacks and three integer values, so the
 * whole screen can be re-run later as a function of a Composer and an Int.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.Composer
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary

/** Delegates to [chatsScreenContent] with the screen's captured environment. */
class ChatsScreenLambda23(
    private val state: RepoState,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onProjectChange: (String) -> Unit,
    private val onRename: (SessionSummary) -> Unit,
    private val onCreateSession: (String?, String) -> Unit,
    private val onDelete: (SessionSummary?) -> Unit,
    private val onNewChat: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenArchive: () -> Unit,
    private val onConnect: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val onDismissError: () -> Unit,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Only the composer and force value differ between calls; every captured field is forwarded
   * unchanged and in declaration order, with these two appended last, so the argument order here
   * must match chatsScreenContent's parameter list.
   */
  override fun invoke(composer: Composer, force: Int) {
    chatsScreenContent(state, onOpenSession, onProjectChange, onRename, onCreateSession, onDelete, onNewChat, onRefresh, onOpenSettings, onOpenArchive, onConnect, onDisconnect, onDismissError, onArchive, changed, changed1, changed2, composer, force)
  }
}
