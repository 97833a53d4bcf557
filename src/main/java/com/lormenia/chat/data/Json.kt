package com.lormenia.chat.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Top-level forms of the accessors in Models.kt, as Parsers and the repositories call them. */
fun str(o: JsonObject, key: String): String = o.str(key)
fun int(o: JsonObject, key: String): Int = o.int_(key)
fun long(o: JsonObject, key: String): Long = o.long_(key)
fun long_(o: JsonObject, key: String): Long = o.long_(key)
fun bool(o: JsonObject, key: String): Boolean = o.bool(key)
fun dbl(o: JsonObject, key: String): Double = o.dbl(key)
fun obj(o: JsonObject, key: String): JsonObject? = o.obj(key)
fun arr(o: JsonObject, key: String): JsonArray = o.arr(key)
fun asObjectOrNull(e: JsonElement?): JsonObject? = e.asObjectOrNull()
