/*
 * Key function that ignores its item and always returns null.
 */
package com.lormenia.chat.ui.screens

private object TransferSheetDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
