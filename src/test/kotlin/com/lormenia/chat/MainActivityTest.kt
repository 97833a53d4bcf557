/*
 * Launches the real MainActivity under Robolectric against a TestBridge. HostAnswers grants the
 * permissions and supplies what the scanner, pickers and recognizer return. Each test starts the
 * activity itself through start() or paired(), drives the UI by the Norwegian Strings texts, and
 * waits with until(). until() idles the main looper before every check, so posted work lands.
 * tearDown reads the view model from activity, so every test must have called start().
 */
package com.lormenia.chat

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.Strings
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The start: MainActivity with the real app, against a local bridge, with the host's answers. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule launches nothing, because start() launches the activity through
     * ActivityScenario and the rule only finds the composition.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val bridge = TestBridge()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val s = Strings("nb")
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Looked up on each access from the current activity, so it can only be used after start() has
     * set activity.
     */
    private val vm get() = ViewModelProvider(activity)[AppViewModel::class.java]

    /**
     * The bridge and the host answers are ready before any test launches the activity.
     */
    @Before
    fun setUp() { bridge.servePc(); HostAnswers.setUp(app) }

    @After
    fun tearDown() {
        // Disconnects the app first, then closes the activity, and closes the bridge it talked to
        // last.
        vm.repository.disconnect()
        scenario.close()
        bridge.close()
    }

    private fun start() { scenario = ActivityScenario.launch(MainActivity::class.java); scenario.onActivity { activity = it } }
    /**
     * Polls for up to 10 seconds and throws on timeout; each poll first runs the main looper's
     * pending work.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    /**
     * Matches substrings, so a text inside a longer one (the crash trace, say) counts.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun paired() {
        start()
        // The pairing link is the bridge URL with the token as a query parameter, the same form
        // that the scan test feeds the scanner.
        vm.pair("${bridge.url}/?token=${bridge.token}")
        until { vm.state.value.connected && shown(s.composerHint) }
    }

    @Test
    fun typingTheAddressAndTokenOfTheBridgePairsAndOpensTheChat() {
        start()
        until { shown(s.welcomeTitle) }
        compose.onNodeWithText(s.manualPair).performClick()
        compose.onNode(hasSetTextAction() and hasText(s.serverUrl)).performTextInput(bridge.url)
        compose.onNode(hasSetTextAction() and hasText(s.accessToken)).performTextInput(bridge.token)
        compose.onNodeWithText(s.connect).performClick()
        until { shown(s.composerHint) && vm.state.value.connected }
        assertEquals(bridge.token, vm.settings.token())
    }

    @Test
    fun aStoredCrashReportIsShownUntilContinue() {
        // Written before launch, under the file name CrashReporter reads, so the app finds a
        // report at start.
        File(app.filesDir, "crash-report.txt").writeText("java.lang.IllegalStateException: boom")
        start()
        until { shown("IllegalStateException: boom") }
        compose.onNodeWithText("Fortsett").performClick()
        until { shown(s.welcomeTitle) }
        // Continuing must also delete the stored report, or the crash screen would come back on
        // the next start.
        assertFalse(File(app.filesDir, "crash-report.txt").exists())
    }

    @Test
    fun aScannedPairingCodePairs() {
        start()
        until { shown(s.welcomeTitle) }
        compose.onNodeWithText(s.scanQr).performClick()
        // scan returns false when no scanner request was started, so this also checks that the
        // button launched the scanner.
        assertTrue(HostAnswers.scan(activity, "${bridge.url}/?token=${bridge.token}"))
        until { vm.state.value.connected && shown(s.composerHint) }
    }

    @Test
    fun aPickedFileBecomesAnAttachment() {
        paired()
        val file = File(app.cacheDir, "notes.txt").apply { writeText("remember the milk") }
        compose.onNodeWithContentDescription(s.attach).performClick()
        compose.onNodeWithText(s.pickFile).performClick()
        // The picker hands the file over as a FileProvider URI of a copy with the same name, so
        // the attachment keeps the name notes.txt.
        assertTrue(HostAnswers.pick(activity, file))
        until { vm.attachments.value.isNotEmpty() }
        assertEquals("notes.txt", vm.attachments.value.single().name)
    }

    @Test
    fun dictatedTextLandsInTheDraft() {
        paired()
        compose.onNodeWithContentDescription(s.voice).performClick()
        assertTrue(HostAnswers.say(activity, "hello from the microphone"))
        until { compose.onAllNodes(hasSetTextAction() and hasText("hello from the microphone")).fetchSemanticsNodes().isNotEmpty() }
        // Once a result arrives, the speech state goes back to null.
        assertEquals(null, vm.speech.value)
    }
}
