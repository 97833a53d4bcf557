/*
 * Adds lenient getters on Gson's JsonObject that return a default when a key is absent or holds
 * the wrong kind of element. Each getter checks the element's kind before converting it.
 */
package com.lormenia.chat.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Safe accessors for Gson JsonObjects (fields may be absent). */
fun JsonObject.str(key: String): String = this[key].let { if (it == null || it.isJsonNull) "" else if (it.isJsonPrimitive) it.asString else "" }
/**
 * An absent key, object or array yields 0. Any primitive goes to Gson's asInt.
 */
fun JsonObject.int_(key: String): Int = this[key]?.let { if (it.isJsonPrimitive) it.asInt else 0 } ?: 0
fun JsonObject.long_(key: String): Long = this[key]?.let { if (it.isJsonPrimitive) it.asLong else 0L } ?: 0L
fun JsonObject.dbl(key: String): Double = this[key]?.let { if (it.isJsonPrimitive) it.asDouble else 0.0 } ?: 0.0
fun JsonObject.bool(key: String): Boolean = bool(key, false)
/**
 * Callers choose the fallback here; the one-argument form above passes false.
 */
fun JsonObject.bool(key: String, def: Boolean): Boolean = this[key]?.let { if (it.isJsonPrimitive) it.asBoolean else def } ?: def
fun JsonObject.obj(key: String): JsonObject? = this[key]?.let { if (it.isJsonObject) it.asJsonObject else null }
/**
 * An absent or non-array value gives a new empty array that is not attached to this object, so
 * adding to it changes nothing here.
 */
fun JsonObject.arr(key: String): JsonArray = this[key]?.let { if (it.isJsonArray) it.asJsonArray else JsonArray() } ?: JsonArray()
fun JsonElement?.asObjectOrNull(): JsonObject? = if (this != null && this.isJsonObject) this.asJsonObject else null
/**
 * Plain-named aliases that delegate to the underscored getters.
 */
fun JsonObject.int(key: String): Int = int_(key)
fun JsonObject.long(key: String): Long = long_(key)

