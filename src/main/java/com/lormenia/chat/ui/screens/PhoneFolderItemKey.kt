/*
 * Key function that maps every item to null, ignoring its argument.
 */
package com.lormenia.chat.ui.screens

private object PhoneFolderItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
