/*
 * Exercises the file manager screen with a real repository against a local bridge that serves a
 * temporary "pc" folder, plus a phone root backed by a second temporary folder through TestTree.
 * setUp fills both trees, saves the bridge connection into the settings before the repository is
 * created, adds the phone root and composes; it then waits for the phone file, so tests begin on
 * the phone side. Tests select rows with a long press, act through icon buttons and the overflow
 * menu, and then check the UI, the real files on disk, or both. Transfers are followed through the
 * repository's transfers flow, whose entry reaches DONE or CONFLICT.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.TestTree
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.SettingsStore
import com.lormenia.chat.data.TransferState
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptTheme
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The file manager screen with the real repository, a local bridge and a phone document tree. */
@RunWith(RobolectricTestRunner::class)
class FileManagerScreenTest {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    @get:Rule(order = 2) val tmp = TemporaryFolder()
    private val bridge = TestBridge()
    /**
     * Labels are looked up through these strings rather than literals, so the tests follow any
     * change to the text.
     */
    private val s = Strings("nb")
    private lateinit var pc: File
    private lateinit var phone: File
    private lateinit var repo: FileManagerRepository

    @Before
    fun setUp() {
        pc = tmp.newFolder("pc"); phone = tmp.newFolder("phone")
        // needle.txt lies two folders deep, so a search from the root must find a hit outside the
        // current folder.
        File(pc, "sub/deep").mkdirs()
        File(pc, "sub/deep/needle.txt").writeText("n")
        // a.txt exists on both sides with different text, which gives the transfer test its name
        // clash.
        File(pc, "a.txt").writeText("pc text")
        // Each byte is its index truncated to a byte, so index 256 wraps to 0; the copy on the pc
        // side is compared byte for byte.
        File(phone, "photo.bin").writeBytes(ByteArray(5000) { it.toByte() })
        File(phone, "a.txt").writeText("phone text")
        bridge.serveDisk(pc)
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val tree = TestTree(phone)
        // The connection is stored with apply before the repository reads the settings.
        repo = FileManagerRepository(SettingsStore(ctx).apply { saveConnection(bridge.url, bridge.token) }, ctx)
        repo.addRoot("Phone", tree.uri)
        compose.setContent {
            ChatGptTheme("dark", 1f) { CompositionLocalProvider(LocalStrings provides s) { FileManagerScreen(repo) {} } }
        }
        // photo.bin is listed only by the phone root, so seeing it shows that root has loaded.
        until { shown("photo.bin") }
    }

    @After
    fun tearDown() = bridge.close()

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * A long press selects a row; a plain click on a folder opens it instead.
     */
    private fun select(name: String) = compose.onNodeWithText(name).performTouchInput { longClick() }
    /**
     * Waiting for "sub" means the pc listing has loaded before the test goes on.
     */
    private fun pcTab() { compose.onNodeWithText(s.pcTab).performClick(); until { shown("sub") } }
    /**
     * Opens the overflow by its content description, then picks the item by its label.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription(s.more).performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun browseThePcAndGoUp() {
        pcTab()
        // The pc tab shows the served folder's path.
        assertTrue(shown(pc.path))
        compose.onNodeWithText("sub").performClick()
        // Inside "sub" only "deep" is listed, so the root's a.txt must be gone.
        until { shown("deep") && !shown("a.txt") }
        compose.onNodeWithContentDescription(s.parentFolder).performClick()
        until { shown("a.txt") }
    }

    @Test
    fun makeRenameAndDeleteAFolder() {
        pcTab()
        compose.onNodeWithContentDescription(s.newFolder).performClick()
        // The dialog's field is the last text field; index 0 is the search field.
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput("Made")
        compose.onNodeWithText(s.save).performClick()
        // Checks both the real directory and the listing.
        until { File(pc, "Made").isDirectory && shown("Made") }
        select("Made")
        menu(s.renameFile)
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement("Made2")
        compose.onNodeWithText(s.save).performClick()
        until { File(pc, "Made2").isDirectory && shown("Made2") }
        select("Made2")
        menu(s.delete)
        // The second click on the delete label confirms the dialog.
        compose.onNodeWithText(s.delete).performClick()
        until { !File(pc, "Made2").exists() && !shown("Made2") }
    }

    @Test
    fun sendAPhoneFileToThePcAndAPcFileBackWithAConflict() {
        select("photo.bin")
        compose.onNodeWithContentDescription(s.transferToPc).performClick()
        // singleOrNull is null while there are zero or several transfers, so this passes only when
        // exactly one transfer has finished.
        until { repo.transfers.value.singleOrNull()?.state == TransferState.DONE }
        assertTrue(File(pc, "photo.bin").readBytes().contentEquals(File(phone, "photo.bin").readBytes()))
        // Substring match, because the checksum mark sits inside a longer line.
        until { compose.onAllNodes(hasText("SHA-256 ✓", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Clearing the finished transfer leaves the flow empty, so the next singleOrNull checks
        // only the new transfer.
        compose.onNodeWithText(s.clear).performClick()

        pcTab()
        select("a.txt")
        compose.onNodeWithContentDescription(s.transferToPhone).performClick()
        // Sending the pc's a.txt clashes with the phone's a.txt, so the transfer stops at CONFLICT
        // until the user chooses.
        until { repo.transfers.value.singleOrNull()?.state == TransferState.CONFLICT && shown(s.keepBoth) }
        compose.onNodeWithText(s.keepBoth).performClick()
        until { repo.transfers.value.single().state == TransferState.DONE }
        // Keeping both stores the incoming copy as "a (1).txt", with " (1)" placed before the
        // extension, while the existing a.txt keeps its own text.
        assertEquals("pc text", File(phone, "a (1).txt").readText())
        assertEquals("phone text", File(phone, "a.txt").readText())
    }

    @Test
    fun copyAndPasteWithinThePc() {
        pcTab()
        select("a.txt")
        compose.onNodeWithContentDescription(s.copy).performClick()
        compose.onNodeWithText("sub").performClick()
        until { shown("deep") }
        compose.onNodeWithText(s.pasteHere).performClick()
        // The copy lands in sub, and the next line checks that the original stays.
        until { File(pc, "sub/a.txt").exists() && shown("a.txt") }
        assertTrue(File(pc, "a.txt").exists())
    }

    @Test
    fun searchThePcThenRenameAndDeleteAHitInItsOwnFolder() {
        pcTab()
        // Index 0 is the search field.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("needle")
        compose.onNodeWithContentDescription(s.search).performClick()
        // Hits are listed by their path relative to the pc root.
        until { shown("sub/deep/needle.txt") }
        // Search results replace the folder listing, so the non-matching a.txt is not shown.
        assertFalse(shown("a.txt"))
        select("sub/deep/needle.txt")
        menu(s.renameFile)
        // Renaming a search hit renames it inside its own folder, sub/deep.
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement("pin.txt")
        compose.onNodeWithText(s.save).performClick()
        until { File(pc, "sub/deep/pin.txt").exists() }
        // The search is rerun with the new name to reach the renamed file.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("pin")
        compose.onNodeWithContentDescription(s.search).performClick()
        until { shown("sub/deep/pin.txt") }
        select("sub/deep/pin.txt")
        menu(s.delete)
        compose.onNodeWithText(s.delete).performClick()
        until { !File(pc, "sub/deep/pin.txt").exists() }
        // Deleting the hit leaves the unrelated root file untouched.
        assertTrue(File(pc, "a.txt").exists())
    }
}
