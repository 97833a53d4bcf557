/*
 * Stores the arguments for one chatGptChatScreenBody call and replays that call as a Compose
 * content lambda. The Composer and the changed value are supplied each time the lambda is invoked.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composer
import com.lormenia.chat.data.RepoState

/**
 * The fields must stay in the positional order that chatGptChatScreenBody expects. Many callbacks
 * share the same function type, so swapping two of them would still compile but would silently
 * route the wrong handler.
 */
internal class ChatGptChatScreenBodyLambda(
    private val state: RepoState,
    private val list: List<*>,
    private val flag: Boolean,
    private val text: String,
    private val onA: (Any?) -> Unit,
    private val onB: () -> Unit,
    private val onC: (Any?, Any?, Any?) -> Unit,
    private val onD: (Any?, Any?, Any?) -> Unit,
    private val onE: () -> Unit,
    private val onF: (Any?) -> Unit,
    private val onG: (Any?, Any?) -> Unit,
    private val onH: (Any?, Any?, Any?, Any?) -> Unit,
    private val onI: (Any?, Any?) -> Unit,
    private val onJ: (Any?) -> Unit,
    private val onK: () -> Unit,
    private val onL: () -> Unit,
    private val onM: () -> Unit,
    private val onN: () -> Unit,
    private val onO: () -> Unit,
    private val onP: (Any?) -> Unit,
    private val onQ: () -> Unit,
    private val onR: () -> Unit,
    private val onS: () -> Unit,
    private val onT: () -> Unit,
    private val onU: (Any?) -> Unit,
    private val count1: Int,
    private val count2: Int,
    private val count3: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Each invocation forwards the same stored values, so the body always recomposes with
     * identical inputs.
     */
    override fun invoke(composer: Composer, changed: Int) {
        chatGptChatScreenBody(state, list, flag, text, onA, onB, onC, onD, onE, onF, onG, onH, onI, onJ, onK, onL, onM, onN, onO, onP, onQ, onR, onS, onT, onU, count1, count2, count3, composer, changed)
    }
}
