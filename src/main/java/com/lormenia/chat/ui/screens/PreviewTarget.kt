package com.lormenia.chat.ui.screens

import android.net.Uri

/**
 * Both locations default to null, so either one, both or neither may be set.
 */
internal data class PreviewTarget(
    val name: String,
    val pcPath: String? = null,    // PC-side path
    val phoneUri: Uri? = null,     // content Uri on the phone
)
