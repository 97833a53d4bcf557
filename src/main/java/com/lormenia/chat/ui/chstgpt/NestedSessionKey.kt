/*
 * Maps a list index to a key by passing the item at that index to key.
 */
package com.lormenia.chat.ui.chstgpt

import kotlin.jvm.internal.Lambda

class NestedSessionKey(@kotlin.jvm.JvmField val key: kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any>, @kotlin.jvm.JvmField val items: kotlin.collections.List<kotlin.Any?>) : Lambda<kotlin.Any>(1), kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException from the lookup.
     */
    override operator fun invoke(index: kotlin.Int): kotlin.Any = key.invoke(items[index])
}
