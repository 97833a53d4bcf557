/*
 * Adapts a per-item content-type lambda into an index-based one by looking up each item in the
 * captured list.
 */
package com.lormenia.chat.ui.screens

internal fun projectItemContentType0(
    list: List<Any?>,
    contentType: (Any?) -> Any,
): Function1<Int, Any?> =
    ProjectItemContentType(contentType, list)

private class ProjectItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
