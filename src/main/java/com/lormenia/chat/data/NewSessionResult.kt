/*
 * Bundles a nullable session summary with chat state and cwd string.
 */
package com.lormenia.chat.data

data class NewSessionResult(val session: SessionSummary?, val state: ChatState, val cwd: String)
