/*
 * Defines a one-argument function that ignores its argument and always returns null.
 */
package com.lormenia.chat.ui.chstgpt

import kotlin.jvm.internal.Lambda

object ProjectDefaultKey : Lambda<kotlin.Nothing?>(1), kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Nothing?> {
    override operator fun invoke(it: kotlin.Any?) = null
}
