/*
 * Returns null for every item, so all trash rows share one content type.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TrashItem

internal object TrashItemsNullKey : Function1<TrashItem?, Nothing?> {
    override fun invoke(it: TrashItem?): Nothing? = null
}
