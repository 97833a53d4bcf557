/*
 * Binds one summary to the open callback so it can run later with no arguments.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

private class CleanupScreenOpenSession(
    private val onOpenSession: (SessionSummary) -> Unit,
    private val summary: SessionSummary
) : () -> Unit {
    override fun invoke() = onOpenSession(summary)
}
