package com.lormenia.chat.ui.screens

// Maps a list index to the key of the item at that index.
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * Index must be a Number. Anything else throws ClassCastException.
     */
    override fun invoke(index: Any?): Any? =
        key(items[(index as Number).toInt()])

    fun invokeAt(i: Int): Any? = key(items[i])
}
