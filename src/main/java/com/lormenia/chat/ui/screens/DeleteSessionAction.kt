/*
 * Binds one session to the delete callback, giving a no-argument handler that requests its
 * deletion.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/** Requests deletion of [session]. */
internal class DeleteSessionAction(
    private val onDelete: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

  override fun invoke() {
    onDelete(session)
  }
}
