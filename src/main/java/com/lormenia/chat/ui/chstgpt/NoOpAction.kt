/*
 * File-private singleton callback whose invocation does nothing at all.
 */
package com.lormenia.chat.ui.chstgpt

private object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
