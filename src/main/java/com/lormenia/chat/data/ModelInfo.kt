/*
 * Holds one model's provider, capabilities, token limits and cost as immutable fields.
 */
package com.lormenia.chat.data

data class ModelInfo(
    val id: String,
    val name: String,
    val provider: String,
    val reasoning: Boolean,
    val input: List<String>,
    val contextWindow: Int?,
    val maxTokens: Int?,
    val api: String = "",
    val costTotal: Double? = null,
    val thinking: String = "",
) {
    /**
     * Joins provider and id, so provider "a" with id "b" gives "a/b".
     */
    val key get() = "$provider/$id"
    val supportsImages get() = input.contains("image")
}
