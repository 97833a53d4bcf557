package com.lormenia.chat.data

import com.google.gson.JsonObject

/** ev.type — тип raw-события, json — полный JSON события. */
data class Event(val type: String, val json: JsonObject) {
    val cwd: String get() = str(json, "cwd")

    companion object {
        // Builds an event with an empty JSON object, carrying no fields.
        fun of(type: String) = Event(type, JsonObject())
    }
}
