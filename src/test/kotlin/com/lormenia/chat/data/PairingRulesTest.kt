/*
 * Checks the two SettingsStore helpers that turn typed or scanned pairing text into a base URL and
 * a token.
 */
package com.lormenia.chat.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How typed or scanned pairing input becomes the bridge address and token. */
class PairingRulesTest {
    @Test
    fun addressesAreNormalizedToTheBaseUrl() {
        assertEquals("http://192.168.1.5:7777", SettingsStore.normalizeBaseUrl(" 192.168.1.5:7777/ "))
        assertEquals("http://pc:7777", SettingsStore.normalizeBaseUrl("http://pc:7777"))
        // The scheme is lower-cased, and the path, query and fragment are removed.
        assertEquals("https://pc.example", SettingsStore.normalizeBaseUrl("HTTPS://pc.example/?token=abc#x"))
        // ws maps to http and wss to https.
        assertEquals("http://pc:7777", SettingsStore.normalizeBaseUrl("ws://pc:7777"))
        assertEquals("https://pc.example", SettingsStore.normalizeBaseUrl("wss://pc.example"))
        // Blank input gives the empty string.
        assertEquals("", SettingsStore.normalizeBaseUrl("   "))
    }

    @Test
    fun tokenIsTakenFromTheQuery() {
        // The token is percent-decoded and found among the other parameters.
        assertEquals("abc def", SettingsStore.tokenFrom("http://pc:7777/?x=1&token=abc%20def&y=2"))
        // api_key is accepted too, even when there is no scheme and no slash before the query.
        assertEquals("k1", SettingsStore.tokenFrom("pc:7777?api_key=k1"))
        assertNull(SettingsStore.tokenFrom("http://pc:7777/?x=1"))
        assertNull(SettingsStore.tokenFrom("http://pc:7777"))
    }
}
