/*
 * Renders ChatGptRootDrawerContent and RootDialogs side by side with a real AppViewModel, against
 * a TestBridge stubbed with two sessions, one project and a PC folder listing. The test owns
 * screen, renameTarget and deleteTarget and passes the same states to both composables: a drawer
 * menu sets a target, and RootDialogs shows the matching dialog for it. Each test taps drawer
 * controls, then checks the requests the bridge records, the view model's state or the screen
 * state.
 */
package com.lormenia.chat.ui.chstgpt

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.jsonOf
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer as the root joins it, with the real view model against a local bridge. */
@RunWith(RobolectricTestRunner::class)
class ChatGptDrawerTest {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val cwd = "/home/u/proj"
    private lateinit var vm: AppViewModel
    private val s = Strings("nb")
    private val screen = mutableStateOf(GptScreen.Chat)
    private val renameTarget = mutableStateOf<SessionSummary?>(null)
    private val deleteTarget = mutableStateOf<SessionSummary?>(null)
    /**
     * The registry handler reads this field on every call, so changing it alters what the next
     * registry fetch reports.
     */
    private var hidden = false

    @Before
    fun setUp() {
        bridge.servePc(cwd)
        bridge.json("GET", "/api/sessions") {
            jsonOf("sessions" to listOf(
                jsonOf("id" to "s1", "file" to "/s/a.jsonl", "cwd" to cwd, "title" to "Alpha plan", "updatedAt" to System.currentTimeMillis()),
                jsonOf("id" to "s2", "file" to "/s/b.jsonl", "cwd" to "/other", "title" to "Beta notes", "updatedAt" to 5),
            ))
        }
        bridge.json("GET", "/api/projects/registry") {
            jsonOf("projects" to listOf(jsonOf("id" to "p1", "path" to cwd, "name" to "proj", "exists" to true, "hidden" to hidden)))
        }
        // A blank path returns the roots listing. Any other path returns a "site" folder and a
        // file, whatever the path is.
        bridge.json("GET", "/api/fs/list") { c ->
            if (c.param("path").isNullOrBlank()) jsonOf("path" to "", "roots" to true, "entries" to listOf(jsonOf("name" to "/work", "type" to "dir")))
            else jsonOf("path" to c.param("path"), "entries" to listOf(jsonOf("name" to "site", "type" to "dir"), jsonOf("name" to "a.txt", "type" to "file")))
        }
        vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
        vm.pair("${bridge.url}/?token=${bridge.token}")
        compose.setContent {
            val state = vm.state.collectAsState()
            val settings = vm.settingsState.collectAsState()
            val profiles = vm.pcProfileList.collectAsState()
            val active = vm.activePcId.collectAsState()
            val favorites = vm.favoriteSessions.collectAsState()
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides s) {
                    ChatGptRootDrawerContent(vm, {}, screen, state, settings, profiles, active, favorites, renameTarget, deleteTarget)
                    RootDialogs(s, renameTarget, vm, deleteTarget)
                }
            }
        }
        // Rendering waits until both sessions and the project have loaded, so the drawer rows
        // exist before any test taps them.
        until { vm.state.value.sessions.size == 2 && vm.state.value.projects.isNotEmpty() }
    }

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    /**
     * shown returns false instead of failing, so it works both inside until and for negative
     * checks.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Opens the menu of the row that holds [rowText] (sessions first, then the project). */
    private fun menuOf(index: Int) = compose.onAllNodesWithContentDescription(s.more)[index].performClick()

    @Test
    fun searchNarrowsAndTappingOpensTheSession() {
        assertTrue(shown("Alpha plan") && shown("Beta notes"))
        assertTrue(shown(s.today) && shown(s.older))
        // The search matches regardless of case: "beta" keeps "Beta notes" and hides "Alpha plan".
        compose.onNode(hasSetTextAction()).performTextInput("beta")
        until { !shown("Alpha plan") }
        compose.onNodeWithText("Beta notes").performClick()
        until { bridge.callsTo("/api/sessions/open").isNotEmpty() }
        assertEquals("/s/b.jsonl", bridge.callsTo("/api/sessions/open").last().body["file"].asString)
        // Opening a chat leaves the screen on Chat.
        assertEquals(GptScreen.Chat, screen.value)
    }

    @Test
    fun renameArchiveDeleteAndFavouriteFromTheSessionMenu() {
        // the project row's menu comes first, then one per chat (Alpha, Beta)
        menuOf(1)
        compose.onNodeWithText(s.rename).performClick()
        // Index 1 is the rename dialog's field; index 0 is the drawer's search box.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("Alpha plan v2")
        compose.onNodeWithText(s.save).performClick()
        until { bridge.callsTo("/api/sessions/name").isNotEmpty() }
        assertEquals("Alpha plan v2", bridge.callsTo("/api/sessions/name").last().body["name"].asString)

        menuOf(1)
        // Pinning stores the session file among the favourites, and a "Festet" section then
        // appears.
        compose.onNodeWithText("Fest").performClick()
        until { "/s/a.jsonl" in vm.favoriteSessions.value }
        until { shown("Festet") }

        // Index 2 is Beta's row menu, as the archive request naming /s/b.jsonl confirms.
        menuOf(2)
        compose.onNodeWithText(s.archive).performClick()
        until { bridge.callsTo("/api/sessions/archive").isNotEmpty() }
        assertEquals("/s/b.jsonl", bridge.callsTo("/api/sessions/archive").last().body["file"].asString)

        menuOf(2)
        compose.onNodeWithText(s.delete).performClick()
        // Delete is tapped twice: first the menu item, then the confirmation in the dialog that
        // RootDialogs shows.
        compose.onNodeWithText(s.delete).performClick()
        until { bridge.callsTo("/api/session").isNotEmpty() }
        // The session file travels URL-encoded in the query of /api/session.
        assertEquals("file=%2Fs%2Fb.jsonl", bridge.callsTo("/api/session").last().query)
    }

    @Test
    fun createAProjectInAPickedPcFolder() {
        compose.onNodeWithText("+").performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("My site")
        compose.onNodeWithText("Velg mappe").performClick()
        // the picker starts next to the open folder
        until { shown("/home/u") && shown("site") }
        compose.onNodeWithText("site").performClick()
        // Tapping a folder opens it, so its full path becomes the picked location.
        until { shown("/home/u/site") }
        compose.onNodeWithText(s.pickThis).performClick()
        compose.onNodeWithText("Opprett").performClick()
        until { bridge.callsTo("/api/projects/create").isNotEmpty() }
        val body = bridge.callsTo("/api/projects/create").last().body
        assertEquals("My site", body["name"].asString)
        assertEquals("/home/u/site", body["path"].asString)
    }

    @Test
    fun hideUnhideRemoveAndDeleteAProjectById() {
        menuOf(0)
        // hidden is set before tapping, so the refetch after hiding reports the project as hidden.
        hidden = true
        compose.onNodeWithText("Skjul").performClick()
        until { bridge.callsTo("/api/projects/hide").isNotEmpty() }
        assertEquals("p1", bridge.callsTo("/api/projects/hide").last().body["id"].asString)
        until { vm.state.value.projects.single().hidden && !shown("proj") }
        // Showing hidden projects brings the row back, so its menu is again at index 0.
        compose.onNodeWithText("Vis skjulte prosjekter").performClick()
        menuOf(0)
        compose.onNodeWithText("Vis igjen").performClick()
        until { bridge.callsTo("/api/projects/unhide").isNotEmpty() }
        menuOf(0)
        compose.onNodeWithText("Slett fysisk mappe fra PC").performClick()
        until { bridge.callsTo("/api/projects").isNotEmpty() }
        // Deleting the physical folder sends the project id together with physical=1.
        assertEquals("id=p1&physical=1", bridge.callsTo("/api/projects").last().query)
    }

    @Test
    fun switchingPcAsksFirst() {
        // The second profile points at the same bridge, so switching to it can connect.
        vm.savePcProfile(PcProfile(id = "pc2", name = "Laptop", baseUrl = bridge.url, token = bridge.token))
        until { vm.pcProfileList.value.size == 2 }
        // onLast picks the last node showing "PC 1", which opens the PC chooser.
        compose.onAllNodesWithText("PC 1").onLast().performClick()
        compose.onNodeWithText("Laptop").performClick()
        until { shown("Bytt til Laptop?") }
        compose.onNodeWithText("Bytt").performClick()
        // The active PC changes only after the switch is confirmed.
        until { vm.activePcId.value == "pc2" }
    }

    @Test
    fun navigationEntriesSwitchTheScreen() {
        for ((label, target) in listOf("Oppgaver" to GptScreen.Tasks, "Terminal" to GptScreen.Terminal, "Filer" to GptScreen.Files, s.settings to GptScreen.Settings)) {
            compose.onNodeWithText(label).performClick()
            assertEquals(target, screen.value)
        }
        // These entries sit behind "Vis flere", which is tapped again before each pick.
        for ((label, target) in listOf("Arkiverte samtaler" to GptScreen.Archived, "Opprydding" to GptScreen.Cleanup, "Git" to GptScreen.Git)) {
            compose.onNodeWithText("Vis flere").performClick()
            compose.onNodeWithText(label).performClick()
            assertEquals(target, screen.value)
        }
    }
}
