/*
 * Renders one project row of a lazy list. It fetches the project at the given index from items,
 * builds four click handlers around it, remembers them in the composition and hands everything to
 * GptProjectRow. The rename handler works through the two shared MutableState holders, while the
 * other handlers forward to the callbacks given at construction. Each remembered handler sits in
 * its own replace group, and the groups must run in the same order on every composition so that
 * each rememberedValue call reads back its own slot.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lormenia.chat.data.Project
import kotlin.jvm.internal.Lambda

class ProjectItemContent(@kotlin.jvm.JvmField val items: kotlin.collections.List<Project>, @kotlin.jvm.JvmField val onNewChat: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>, @kotlin.jvm.JvmField val onClose: kotlin.jvm.functions.Function0<kotlin.Unit>, @kotlin.jvm.JvmField val onUnhideProject: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>, @kotlin.jvm.JvmField val onHideProject: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>, @kotlin.jvm.JvmField val onDeleteProject: kotlin.jvm.functions.Function2<kotlin.String, kotlin.String, kotlin.Unit>, @kotlin.jvm.JvmField val renameProjectTarget: MutableState<Project?>, @kotlin.jvm.JvmField val renameProjectName: MutableState<kotlin.String>) : Lambda<kotlin.Unit>(4), kotlin.jvm.functions.Function4<LazyItemScope, kotlin.Int, Composer, kotlin.Int, kotlin.Unit> {
    override operator fun invoke(scope: LazyItemScope, index: kotlin.Int, composer: Composer, changed: kotlin.Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // The scope's change state lives in the bits masked by 6. When the caller left them at 0
        // (unknown), the composer is asked and records 4 (changed) or 2 (same).
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // The index works the same way in the bits masked by 48, using 32 (changed) or 16 (same).
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the masked value is 146 (2 + 16 + 128): scope and index are
        // both the same, bit value 128 is set and bit value 1 is clear. For example, changed = 0
        // with nothing changed gives dirty 18, and 18 and 147 is 18, so the row is still
        // recomposed.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // A negative or too-large index throws from the list lookup before any group is opened.
        val p = items.get(index)
        run {
            composer.startReplaceGroup(1408332287)
            val name = p.name
            val count = p.sessionCount
            // Remember each click handler; it is rebuilt only when what it captures changes.
            composer.startReplaceGroup(-1755680336)
            val newChatChanged = composer.changed(onNewChat) or composer.changed(p) or composer.changed(onClose)
            var newChatValue = composer.rememberedValue()
            if (newChatChanged || newChatValue === Composer.Empty) {
                newChatValue = ProjectNewChatClick(onNewChat, p, onClose)
                composer.updateRememberedValue(newChatValue)
            }
            val newChatClick = newChatValue as ProjectNewChatClick
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1755677651)
            // This handler is keyed only on p. The two MutableState holders it captures are not
            // compared, so the handler built for the first holders is kept as long as p stays
            // equal.
            val renameChanged = composer.changed(p)
            var renameValue = composer.rememberedValue()
            if (renameChanged || renameValue === Composer.Empty) {
                renameValue = ProjectRenameClick(p, renameProjectTarget, renameProjectName)
                composer.updateRememberedValue(renameValue)
            }
            val renameClick = renameValue as ProjectRenameClick
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1755674116)
            val visibilityChanged = composer.changed(p) or composer.changed(onUnhideProject) or composer.changed(onHideProject)
            var visibilityValue = composer.rememberedValue()
            if (visibilityChanged || visibilityValue === Composer.Empty) {
                visibilityValue = ProjectVisibilityClick(p, onUnhideProject, onHideProject)
                composer.updateRememberedValue(visibilityValue)
            }
            val visibilityClick = visibilityValue as ProjectVisibilityClick
            composer.endReplaceGroup()
            val key = p.id
            composer.startReplaceGroup(-1755668069)
            // ProjectDeleteClick captures only onDeleteProject, so it survives project changes.
            // The row gets the project's id separately as key.
            val deleteChanged = composer.changed(onDeleteProject)
            var deleteValue = composer.rememberedValue()
            if (deleteChanged || deleteValue === Composer.Empty) {
                deleteValue = ProjectDeleteClick(onDeleteProject)
                composer.updateRememberedValue(deleteValue)
            }
            val deleteClick = deleteValue as ProjectDeleteClick
            composer.endReplaceGroup()
            // Values of 0 for $changed and $dirty1 report every argument as unknown, so
            // GptProjectRow checks each one itself.
            GptProjectRow(name = name, sessionCount = count, onNewChat = newChatClick, onRename = renameClick, onToggleHide = visibilityClick, key = key, onDelete = deleteClick, composer = composer, `$changed` = 0, `$dirty1` = 0)
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
