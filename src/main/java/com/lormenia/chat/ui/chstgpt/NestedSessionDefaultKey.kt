/*
 * Defines a one-argument function that ignores its argument and always returns null.
 */
package com.lormenia.chat.ui.chstgpt

import kotlin.jvm.internal.Lambda

object NestedSessionDefaultKey : Lambda<kotlin.Void?>(1), kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Void?> {
    override operator fun invoke(it: kotlin.Any?) = null
}
