/*
 * Checks a fixed list of common top-level folder names against the chosen SAF root and returns, in
 * list order, those that FsSaf.folder resolves.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import android.net.Uri
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.data.FsSaf
import kotlinx.coroutines.CoroutineScope

/**
 * Bilinen kok klasor adlarindan, secili kokte *var olan*lar.
 */
class ExistingRootFolders(private val context: Context, private val root: FsRoot) {
    suspend operator fun invoke(scope: CoroutineScope): List<String> {
        val knownRoots = listOf("Download", "Downloads", "DCIM", "Pictures", "Documents", "Music", "Movies", "Podcasts")
        return knownRoots.filter { 
            // Any exception from parsing the URI or looking up the folder counts as absent, so a
            // failure drops only that name.
            runCatching { FsSaf.folder(context, Uri.parse(root.uri), listOf(it)) != null }.getOrDefault(false) 
        }
    }
}
