/*
 * Binds one session to the archive callback, giving a no-argument handler that always passes true.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/** Archives [session]. */
internal class ArchiveSessionAction(
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

  override fun invoke() {
    onArchive(session, true)
  }
}
