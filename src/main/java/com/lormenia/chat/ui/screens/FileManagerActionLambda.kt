/*
 * Bundles the file manager's MutableState holders, an enabled flag and an onDone callback into a
 * no-argument function object, and each invocation forwards all of them unchanged to
 * confirmAction.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FsEntry

private class FileManagerActionLambda(
    private val enabled: Boolean,
    private val onDone: () -> Unit,
    private val pcPath: MutableState<String?>,
    private val treeUri: MutableState<String>,
    private val phoneDir: MutableState<List<String>>,
    private val tooltip: MutableState<FsEntry?>,
    private val rename: MutableState<FsEntry?>,
    private val renameText: MutableState<String>,
    private val deleteConfirm: MutableState<FsEntry?>,
    private val pendingDownload: MutableState<String?>,
    private val pendingUpload: MutableState<List<String>?>,
) : () -> Unit {
    /**
     * The holders themselves are passed, not their values, so confirmAction sees the state as it
     * stands when the lambda fires rather than when it was built.
     */
    override fun invoke() = confirmAction(
        enabled, onDone, pcPath, treeUri, phoneDir, tooltip,
        rename, renameText, deleteConfirm, pendingDownload, pendingUpload,
    )
}
