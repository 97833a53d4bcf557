/*
 * Binds one session to the open callback, so invoking this handler opens that session.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/** Opens [session]. */
internal class OpenSessionAction(
    private val onOpenSession: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

  override fun invoke() {
    onOpenSession(session)
  }
}
