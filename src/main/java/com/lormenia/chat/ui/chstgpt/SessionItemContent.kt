/*
 * Renders one session row of a lazy list. It picks the summary at the given index and derives
 * current and streaming status from the shared RepoState. It then hands GptSessionRow five click
 * actions. Each action is remembered in its own replace group and rebuilt only when its callback
 * or the summary reports a change, or on first composition. The incoming change bits are first
 * widened with scope and index comparisons, which decide whether the whole body can be skipped.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary

internal class SessionItemContent(
    private val items: List<SessionSummary>,
    private val state: RepoState,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onClose: () -> Unit,
    private val onToggleFavorite: (String) -> Unit,
    private val onRename: (SessionSummary) -> Unit,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val onDelete: (SessionSummary) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Accumulates change bits for scope and index on top of those the caller passed.
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // If the caller set neither bit 2 nor bit 4, scope is compared here: 4 marks it changed, 2
        // unchanged.
        if ((dirty and 6) == 0) {
            val scopeChanged = composer.changed(scope)
            dirty = dirty or if (scopeChanged) 4 else 2
        }
        // The same check for index, using bits 16 and 32.
        if ((dirty and 0x30) == 0) {
            val indexChanged = composer.changed(index)
            dirty = dirty or if (indexChanged) 32 else 16
        }
        // The masked value must equal 146 = 128 + 16 + 2. Scope and index must both be unchanged
        // and bit 128 must already be set by the caller; the composer must also be skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // This is paired with traceEventEnd at the end of the method, and both run only while a
        // trace is in progress.
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
            )
        }
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val summary = items[index]
        val scopeDirty = dirty and 14
        composer.startReplaceGroup(1418549794)
        val isCurrent = summary.file == state.sessionFile
        // Streaming shows only on the current row. For example, with state.streaming true, a row
        // whose file differs from state.sessionFile still gets false.
        val isStreaming = summary.file == state.sessionFile && state.streaming
        composer.startReplaceGroup(-1755346353)
        val openCallbackChanged = composer.changed(onOpenSession)
        // Boolean `or` does not short-circuit, so every composer.changed call runs on each pass.
        // Each call records its argument in a slot, and skipping one would misalign the slots read
        // after it.
        val openChanged =
            openCallbackChanged or composer.changed(summary) or
                composer.changed(onClose)
        var rememberedValue = composer.rememberedValue()
        // Composer.Empty means nothing is remembered yet, so the action is built on first
        // composition too.
        if (openChanged || rememberedValue === Composer.Empty) {
            rememberedValue =
                OpenSessionAction(
                    onOpenSession = onOpenSession,
                    session = summary,
                    onClose = onClose,
                )
            composer.updateRememberedValue(rememberedValue)
        }
        val openAction = rememberedValue as Function0<Unit>
        composer.endReplaceGroup()
        // Each action gets its own group, so the remembered values stay in a fixed order across
        // recompositions.
        composer.startReplaceGroup(-1755343604)
        val favoriteCallbackChanged = composer.changed(onToggleFavorite)
        val favoriteChanged = favoriteCallbackChanged or composer.changed(summary)
        var favoriteRemembered = composer.rememberedValue()
        if (favoriteChanged || favoriteRemembered === Composer.Empty) {
            favoriteRemembered =
                ToggleFavoriteAction(onToggleFavorite = onToggleFavorite, session = summary)
            composer.updateRememberedValue(favoriteRemembered)
        }
        val favoriteAction = favoriteRemembered as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1755341217)
        val renameCallbackChanged = composer.changed(onRename)
        val renameChanged = renameCallbackChanged or composer.changed(summary)
        var renameRemembered = composer.rememberedValue()
        if (renameChanged || renameRemembered === Composer.Empty) {
            renameRemembered = RenameSessionAction(onRename = onRename, session = summary)
            composer.updateRememberedValue(renameRemembered)
        }
        val renameAction = renameRemembered as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1755339181)
        val archiveCallbackChanged = composer.changed(onArchive)
        val archiveChanged = archiveCallbackChanged or composer.changed(summary)
        var archiveRemembered = composer.rememberedValue()
        if (archiveChanged || archiveRemembered === Composer.Empty) {
            // This flips the flag: an archived row passes false and an unarchived row passes true.
            archiveRemembered = { onArchive(summary, !summary.archived) }
            composer.updateRememberedValue(archiveRemembered)
        }
        val archiveAction = archiveRemembered as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1755336577)
        val deleteCallbackChanged = composer.changed(onDelete)
        val deleteChanged = deleteCallbackChanged or composer.changed(summary)
        var deleteRemembered = composer.rememberedValue()
        if (deleteChanged || deleteRemembered === Composer.Empty) {
            deleteRemembered = { onDelete(summary) }
            composer.updateRememberedValue(deleteRemembered)
        }
        val deleteAction = deleteRemembered as Function0<Unit>
        composer.endReplaceGroup()
        // Receives the five remembered actions; showPinnedFlag is always true for rows built here.
        GptSessionRow(
            session = summary,
            isCurrent = isCurrent,
            isStreaming = isStreaming,
            showPinnedFlag = true,
            onOpen = openAction,
            onToggleFavorite = favoriteAction,
            onRename = renameAction,
            onArchive = archiveAction,
            onDelete = deleteAction,
            composer = composer,
            changed = (scopeDirty shr 3 and 14) or 0xc00,
        )
        // Balances startReplaceGroup(1418549794), which was opened before isCurrent was computed.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
