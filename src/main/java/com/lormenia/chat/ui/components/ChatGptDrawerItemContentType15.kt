/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.lormenia.chat.ui.components

internal class ChatGptDrawerItemContentType15(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
