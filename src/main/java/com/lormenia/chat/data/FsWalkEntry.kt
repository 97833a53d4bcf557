/*
 * Describes one walked filesystem entry: relative path, directory flag, size and optional Uri.
 */
package com.lormenia.chat.data

import android.net.Uri

data class FsWalkEntry(val relative: String, val dir: Boolean, val size: Long, val uri: Uri? = null)
