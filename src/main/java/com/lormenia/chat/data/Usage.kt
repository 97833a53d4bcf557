/*
 * Holds input, output and total counts, plus a cost value.
 */
package com.lormenia.chat.data

data class Usage(val input: Int, val output: Int, val total: Int, val cost: Double)
