/*
 * Forwards each collected Event to the repository's handle, silently dropping events once
 * isCurrent rejects this collector's token.
 */
package com.lormenia.chat.data

import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(private val repository: ChatRepository, private val token: Int) : FlowCollector<Event> {
    override suspend fun emit(value: Event) { if (repository.isCurrent(token)) repository.handle(value, token) }
}
