/*
 * Holds every argument of one chatGptDrawerContent call as a Function2 taking a Composer and an
 * Int, so the drawer content can be called again later with the same inputs. Nothing is computed
 * or changed here: the fields are set once by the constructor and read only by invoke. The four
 * changed ints travel separately from the flags passed to invoke.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composer
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState

// Re-invokes the drawer content with all captured arguments.
class ChatGptDrawerLambda20(
    private val repoState: RepoState,
    private val appSettings: AppSettings,
    private val items: List<SidebarItem>,
    private val text: String,
    private val keys: Set<String>,
    private val onNewChat: Function0<Unit>,
    private val deleteProjectFiles: Function1<ProjectFile?, Unit>,
    private val onSetFileChunkedPart: Function1<String?, Unit>,
    private val bestFilePartForQuery: Function1<String?, Pair<Int?, ProjectFilePart?>?>,
    private val preferredFilePart: Function1<String?, ProjectFilePart?>,
    private val savePart: Function2<String?, String?, Unit>,
    private val saveNewPart: Function2<String?, String?, Unit>,
    private val deletePart: Function1<String?, Unit>,
    private val startEditPart: Function1<ProjectFilePart?, Unit>,
    private val setFileChunked: Function2<String?, Boolean?, Unit>,
    private val updateProjectFileText: Function1<String?, Unit>,
    private val startEditFile: Function1<ProjectFile?, Unit>,
    private val printProjectFile: Function1<ProjectFile?, Unit>,
    private val onClose: Function0<Unit>,
    private val onClearChat: Function0<Unit>,
    private val onDeleteCurrent: Function0<Unit>,
    private val onOpenProjects: Function0<Unit>,
    private val onCreateProject: Function0<Unit>,
    private val onAddChatToProject: Function0<Unit>,
    private val onDeleteProject: Function0<Unit>,
    private val onImportProjectFile: Function0<Unit>,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int
) : Function2<Composer?, Int, Unit> {

    // The composer and flags come from the caller at each call, while everything else comes from
    // the captured fields.
    override fun invoke(composer: Composer?, flags: Int) {
        // The arguments must stay in the exact parameter order of chatGptDrawerContent. Many
        // neighbours share a type, such as the Function0 callbacks from onClose to
        // onImportProjectFile, so swapping two of them would still compile but would send a tap to
        // the wrong action.
        chatGptDrawerContent(
            repoState,
            appSettings,
            items,
            text,
            keys,
            onNewChat,
            deleteProjectFiles,
            onSetFileChunkedPart,
            bestFilePartForQuery,
            preferredFilePart,
            savePart,
            saveNewPart,
            deletePart,
            startEditPart,
            setFileChunked,
            updateProjectFileText,
            startEditFile,
            printProjectFile,
            onClose,
            onClearChat,
            onDeleteCurrent,
            onOpenProjects,
            onCreateProject,
            onAddChatToProject,
            onDeleteProject,
            onImportProjectFile,
            changed,
            changed1,
            changed2,
            changed3,
            composer,
            flags
        )
    }
}
