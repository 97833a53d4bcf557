/*
 * Maps a list index to a content type by passing the item at that index to contentType. Unlike the
 * key, the result may be null.
 */
package com.lormenia.chat.ui.chstgpt

import kotlin.jvm.internal.Lambda

class ProjectContentType(@kotlin.jvm.JvmField val contentType: kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any?>, @kotlin.jvm.JvmField val items: kotlin.collections.List<kotlin.Any?>) : Lambda<kotlin.Any?>(1), kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
    override operator fun invoke(index: kotlin.Int): Any? = contentType.invoke(items[index])
}
