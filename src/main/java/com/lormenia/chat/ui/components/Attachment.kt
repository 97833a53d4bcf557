package com.lormenia.chat.ui.components

/** A file picked for the next prompt, held as base64 ([mime] tells images from other files). */
data class Attachment(val name: String, val mime: String, val base64: String) {
    val isImage get() = mime.startsWith("image/")
}
