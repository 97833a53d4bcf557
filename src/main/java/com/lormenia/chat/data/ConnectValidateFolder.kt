/*
 * Delegates folder validation to validateRememberedFolder, passing the caller's token through.
 */
package com.lormenia.chat.data

internal suspend fun ChatRepository.connectValidateFolder(token: Int) {
    validateRememberedFolder(token)
}
