/*
 * Returns null as the content type for any item passed.
 */
package com.lormenia.chat.ui.components

object ModelSheetNoContentType {
    operator fun invoke(item: Any?): Nothing? = null
}
