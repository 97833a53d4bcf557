/*
 * Gives a transfer's direction: DOWNLOAD or UPLOAD.
 */
package com.lormenia.chat.data

enum class TransferKind { DOWNLOAD, UPLOAD }
