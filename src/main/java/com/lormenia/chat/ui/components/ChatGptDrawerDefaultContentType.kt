/*
 * Function object that gives every drawer item a null content type.
 */
package com.lormenia.chat.ui.components

object ChatGptDrawerDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
