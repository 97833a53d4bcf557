/*
 * Function object that returns a null key for every drawer item.
 */
package com.lormenia.chat.ui.components

object ChatGptDrawerDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
