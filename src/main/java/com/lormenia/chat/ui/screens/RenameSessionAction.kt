/*
 * Binds one session to the rename callback, giving a no-argument handler that requests renaming
 * it.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/** Requests renaming of [session]. */
internal class RenameSessionAction(
    private val onRename: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

  override fun invoke() {
    onRename(session)
  }
}
