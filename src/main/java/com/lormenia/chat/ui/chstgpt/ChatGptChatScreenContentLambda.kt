/*
 * Holds the arguments of one chatGptChatScreenContent call and reissues it as a two-argument
 * Compose lambda, taking the Composer and changed value at invoke time.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composer

internal class ChatGptChatScreenContentLambda(
    private val title: String,
    private val subtitle: String,
    private val enabled: Boolean,
    private val label: String,
    private val count: Int,
    private val index: Int,
    private val ratio: Double,
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: () -> Unit,
    private val extra1: Int,
    private val extra2: Int,
    private val extra3: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The argument order must match chatGptChatScreenContent exactly, because the four () -> Unit
     * callbacks share a type and a swap would go unnoticed.
     */
    override fun invoke(composer: Composer, changed: Int) {
        chatGptChatScreenContent(title, subtitle, enabled, label, count, index, ratio, onFirst, onSecond, onThird, onFourth, extra1, extra2, extra3, composer, changed)
    }
}
