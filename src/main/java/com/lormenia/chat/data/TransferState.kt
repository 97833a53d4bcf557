/*
 * Lists the eight states a transfer can be in.
 */
package com.lormenia.chat.data

enum class TransferState { QUEUED, RUNNING, PAUSED, CONFLICT, DONE, FAILED, CANCELLED, SKIPPED }
