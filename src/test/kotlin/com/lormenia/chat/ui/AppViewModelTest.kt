/*
 * Drives AppViewModel under Robolectric against a TestBridge and covers pairing, profile storage,
 * the attachment limit and the language choice. pair returns a message for input it rejects at
 * once, or null once it starts connecting. The result of that attempt shows up later in state, so
 * the tests poll with eventually.
 */
package com.lormenia.chat.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.TestBridge
import com.lormenia.chat.data.PcProfileStore
import com.lormenia.chat.eventually
import com.lormenia.chat.ui.components.Attachment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val bridge = TestBridge()
    /**
     * Each test gets a new view model. tearDown disconnects its repository before closing the
     * bridge, so no connection outlives the server.
     */
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    @Test
    fun pairingWithAGoodTokenConnectsAndKeepsTheProfile() {
        // The token is read from the query of the pasted address.
        assertNull(vm.pair("${bridge.url}/?token=${bridge.token}"))
        eventually { vm.state.value.connected }
        val pc = vm.pcProfileList.value.single()
        assertEquals(bridge.url, pc.baseUrl)
        assertEquals(bridge.token, pc.token)
        assertEquals(pc.id, vm.activePcId.value)
        // The token is kept in secure storage alone, not in the profiles' plain metadata.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // This reads the raw preferences behind the profiles to show that the profile id is there
        // in plain text and the token is not.
        val plain = app.getSharedPreferences("omp_pc_profiles", 0).getString("profiles", "").orEmpty()
        assertTrue(pc.id in plain && bridge.token !in plain)
        // A fresh PcProfileStore still loads the token, so it is kept outside that plain entry.
        assertEquals(bridge.token, PcProfileStore(app).load().single().token)
        eventually { vm.pcStatus.value[pc.id] == "connected" }
    }

    @Test
    fun pairingWithARejectedTokenShowsTheErrorAndForgetsTheToken() {
        // tokenOverride supplies the token instead of a query parameter; null only means the
        // attempt started.
        assertNull(vm.pair(bridge.url, tokenOverride = "wrong"))
        eventually { vm.state.value.error.isNotBlank() }
        assertTrue(!vm.state.value.connected)
        // Once the bridge rejects the token, it is not kept in settings.
        assertNull(vm.settings.token())
    }

    @Test
    fun pairingNeedsAnAddressAndAToken() {
        assertEquals("Mangler serveradresse", vm.pair("   "))
        // An address without any token is rejected before connecting.
        assertEquals("Mangler tilgangstoken", vm.pair("http://127.0.0.1:1"))
        // With a token the attempt goes ahead, and the failure to reach the address appears later
        // in state.error.
        assertNull(vm.pair("http://127.0.0.1:1", tokenOverride = "t"))
        eventually { vm.state.value.error.isNotBlank() }
        assertTrue(vm.state.value.error.startsWith("Ingen adresse svarte"))
    }

    @Test
    fun attachmentsStopAtSixAndDropDuplicates() {
        repeat(6) { assertNull(vm.addAttachment(Attachment("f$it.txt", "text/plain", "QUJD"))) }
        // The six earlier names are all different, so the seventh attachment is refused by the
        // count limit alone.
        assertEquals("Maks 6 vedlegg", vm.addAttachment(Attachment("f7.txt", "text/plain", "QUJD")))
        vm.removeAttachment(0)
        // Removing index 0 drops f0.txt. f1.txt is still present, so adding it again returns no
        // error but adds nothing, and the count stays at five.
        assertNull(vm.addAttachment(Attachment("f1.txt", "text/plain", "QUJD")))
        assertEquals(5, vm.attachments.value.size)
    }

    @Test
    fun stringsAreEnglishOnlyForEn() {
        assertEquals("New chat", Strings("en").newChat)
        // Only the exact string "en" selects English; "EN" and the empty string fall back to the
        // Norwegian text.
        assertEquals("Ny samtale", Strings("EN").newChat)
        assertEquals("Ny samtale", Strings("").newChat)
    }
}
