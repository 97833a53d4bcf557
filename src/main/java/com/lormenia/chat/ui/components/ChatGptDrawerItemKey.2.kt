package com.lormenia.chat.ui.components

/**
 * Maps a list position to its item's key; index must be in range.
 */
internal class ChatGptDrawerItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
