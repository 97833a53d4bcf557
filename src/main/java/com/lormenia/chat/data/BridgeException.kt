/*
 * An exception carrying a message and a numeric status that defaults to 0.
 */
package com.lormenia.chat.data

class BridgeException(message: String, val status: Int = 0) : Exception(message)
