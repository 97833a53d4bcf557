/*
 * Exercises FileManagerRepository end to end under Robolectric. A TemporaryFolder holds a "pc"
 * directory, which TestBridge serves over HTTP, and a "phone" directory, which TestTree exposes as
 * a document tree, so every job moves real bytes between two local folders. setUp stores the
 * bridge's address and token in SettingsStore before it builds the repository, and it registers
 * the tree under the root label "Phone". Transfer jobs run in the background, so each test starts
 * one and then polls repo.transfers through awaitTransfers until every job is in an expected
 * state. Only after that does it check the files and the requests the bridge recorded.
 */
package com.lormenia.chat.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.TestBridge
import com.lormenia.chat.TestTree
import com.lormenia.chat.eventually
import com.lormenia.chat.jsonOf
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Phone ⇄ PC file jobs of FileManagerRepository against a local bridge and a document tree. */
@RunWith(RobolectricTestRunner::class)
class FileManagerRepositoryTest {
    /**
     * JUnit's TemporaryFolder gives each test a fresh directory and deletes it afterwards, so
     * files never carry over between tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Each test instance gets its own bridge, and tearDown closes it.
     */
    private val bridge = TestBridge()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var pc: File
    private lateinit var phone: File
    private lateinit var tree: TestTree
    private lateinit var repo: FileManagerRepository

    @Before
    fun setUp() {
        pc = tmp.newFolder("pc"); phone = tmp.newFolder("phone")
        // The phone-side transfers in this class read from or write to Download, so it must exist
        // before the tree is wrapped.
        File(phone, "Download").mkdirs()
        tree = TestTree(phone)
        bridge.serveDisk(pc)
        // The connection is stored first, so the settings handed to the repository already point
        // at this bridge with its token.
        val settings = SettingsStore(ctx).apply { saveConnection(bridge.url, bridge.token) }
        repo = FileManagerRepository(settings, ctx)
        // "Phone" is the root label that the upload and download calls below pass back in next to
        // the tree URI.
        repo.addRoot("Phone", tree.uri)
    }

    @After
    fun tearDown() = bridge.close()

    /**
     * The isNotEmpty guard matters because all on an empty list is true, so without it the wait
     * could end before any job has been queued.
     */
    private fun awaitTransfers(vararg states: TransferState) =
        eventually { repo.transfers.value.isNotEmpty() && repo.transfers.value.all { it.state in states } }

    @Test
    fun listsAPcFolder() = runBlocking {
        File(pc, "sub").mkdirs(); File(pc, "a.txt").writeText("hi")
        val listing = repo.listPc(pc.path).getOrThrow()
        // Entries are compared as name/folder pairs, so sizes and timestamps do not affect the
        // check.
        assertEquals(listOf("a.txt" to false, "sub" to true), listing.entries.map { it.name to it.dir })
    }

    @Test
    fun uploadsAPhoneFileVerifiedBySha() {
        // A patterned, non-uniform content means that any dropped, repeated or misplaced bytes
        // change the result.
        val bytes = ByteArray(300_000) { (it % 251).toByte() }
        File(phone, "Download/photo.jpg").writeBytes(bytes)
        // single also asserts that the listing of Download holds just this one file.
        val entry = repo.childrenPhone(tree.uri.toString(), listOf("Download")).single()
        // The arguments are the tree root, its label, the folder segments under the root, the
        // entries to send and the destination PC folder.
        runBlocking { repo.uploadEntries(tree.uri.toString(), "Phone", listOf("Download"), listOf(entry), pc.path).getOrThrow() }
        awaitTransfers(TransferState.DONE)
        assertTrue(repo.transfers.value.single().verified)
        // Besides the verified flag, the PC copy must match byte for byte.
        assertArrayEquals(bytes, File(pc, "photo.jpg").readBytes())
    }

    @Test
    fun downloadsAPcFileAndResumesAPartialOne() {
        val bytes = ByteArray(200_000) { (it * 7).toByte() }
        File(pc, "big.bin").writeBytes(bytes)
        // A partial temp file holding the first 50_000 bytes, under the name FsSaf.tempName gives,
        // sets up a resume instead of a fresh download.
        File(phone, "Download/" + FsSaf.tempName("big.bin")).writeBytes(bytes.copyOf(50_000))
        runBlocking {
            repo.downloadEntries(pc.path, listOf(FsEntry("big.bin", false, bytes.size.toLong())), "Phone", tree.uri.toString(), listOf("Download")).getOrThrow()
        }
        awaitTransfers(TransferState.DONE)
        // The first download request must ask for the rest of the file, starting at the partial
        // file's length; the header is looked up by its lowercase name.
        assertEquals("bytes=50000-", bridge.callsTo("/api/files/download").first().headers["range"])
        assertTrue(repo.transfers.value.single().verified)
        assertArrayEquals(bytes, File(phone, "Download/big.bin").readBytes())
        // After completion no temp file remains beside the finished one.
        assertFalse(File(phone, "Download/" + FsSaf.tempName("big.bin")).exists())
    }

    @Test
    fun aDownloadOutlastsThreeFailedRequests() {
        val bytes = "pc text".toByteArray()
        File(pc, "n.txt").writeBytes(bytes)
        var requests = 0
        // This replaces the download handler. The pre-increment makes requests 1, 2 and 3 get a
        // 500 with an empty body, and the fourth gets 200 with the real bytes.
        bridge.raw("GET", "/api/files/download") { TestBridge.Reply(if (++requests <= 3) 500 else 200, if (requests <= 3) ByteArray(0) else bytes) }
        runBlocking { repo.downloadEntries(pc.path, listOf(FsEntry("n.txt", false, bytes.size.toLong())), "Phone", tree.uri.toString(), listOf("Download")).getOrThrow() }
        awaitTransfers(TransferState.DONE)
        // Exactly four calls means three failures plus one success, with no further request after
        // the good one.
        assertEquals(4, requests)
        assertArrayEquals(bytes, File(phone, "Download/n.txt").readBytes())
    }

    @Test
    fun existingFilesAskFirstThenOverwriteKeepBothOrSkip() {
        File(pc, "a.txt").writeText("old pc")
        File(phone, "Download/a.txt").writeText("phone")
        val entry = FsEntry("a.txt", false, 5)
        runBlocking { repo.uploadEntries(tree.uri.toString(), "Phone", listOf("Download"), listOf(entry), pc.path) }
        // The job stops in CONFLICT because a.txt already exists on the PC, and it waits for
        // resolveConflict.
        awaitTransfers(TransferState.CONFLICT)
        repo.resolveConflict(repo.transfers.value.single().id, ConflictMode.OVERWRITE)
        awaitTransfers(TransferState.DONE)
        assertEquals("phone", File(pc, "a.txt").readText())
        // The overwrite choice reaches the bridge as overwrite=1 in the upload query.
        assertTrue(bridge.callsTo("/api/files/upload").last().query.contains("overwrite=1"))

        // Clearing the finished job is needed because awaitTransfers checks every job: a leftover
        // DONE job would keep the CONFLICT wait from passing, and single would fail.
        repo.clearFinished()
        runBlocking { repo.uploadEntries(tree.uri.toString(), "Phone", listOf("Download"), listOf(entry), pc.path) }
        awaitTransfers(TransferState.CONFLICT)
        repo.resolveConflict(repo.transfers.value.single().id, ConflictMode.RENAME)
        awaitTransfers(TransferState.DONE)
        // RENAME puts a counter before the extension, so a.txt becomes "a (1).txt", and the
        // overwritten a.txt stays as it is.
        assertEquals("phone", File(pc, "a (1).txt").readText())

        repo.clearFinished()
        // New PC content makes the downloaded copy distinguishable from the phone's file.
        File(pc, "a.txt").writeText("pc text")
        runBlocking { repo.downloadEntries(pc.path, listOf(entry), "Phone", tree.uri.toString(), listOf("Download")) }
        awaitTransfers(TransferState.CONFLICT)
        repo.resolveConflict(repo.transfers.value.single().id, ConflictMode.RENAME)
        awaitTransfers(TransferState.DONE)
        assertEquals("phone", File(phone, "Download/a.txt").readText())
        // On download the renamed copy lands beside the phone's own a.txt, which keeps its text.
        assertEquals("pc text", File(phone, "Download/a (1).txt").readText())

        repo.clearFinished()
        runBlocking { repo.downloadEntries(pc.path, listOf(entry), "Phone", tree.uri.toString(), listOf("Download")) }
        awaitTransfers(TransferState.CONFLICT)
        repo.resolveConflict(repo.transfers.value.single().id, ConflictMode.SKIP)
        awaitTransfers(TransferState.SKIPPED)
        repo.cancel(repo.transfers.value.single().id)
        // Cancelling a job that is already SKIPPED leaves its state unchanged.
        assertEquals(TransferState.SKIPPED, repo.transfers.value.single().state)
    }

    @Test
    fun folderTransfersKeepTheirNesting() {
        File(pc, "proj/src/deep").mkdirs()
        File(pc, "proj/src/deep/x.kt").writeText("x")
        File(pc, "proj/readme.md").writeText("r")
        // One folder entry is enough: the job rebuilds the whole nested tree under Download.
        runBlocking { repo.downloadEntries(pc.path, listOf(FsEntry("proj", true)), "Phone", tree.uri.toString(), listOf("Download")).getOrThrow() }
        awaitTransfers(TransferState.DONE)
        assertEquals("x", File(phone, "Download/proj/src/deep/x.kt").readText())
        assertEquals("r", File(phone, "Download/proj/readme.md").readText())

        // A separate empty PC folder keeps the upload of proj from running into the copy that
        // already exists in pc.
        val up = tmp.newFolder("pc2")
        repo.clearFinished()
        runBlocking { repo.uploadEntries(tree.uri.toString(), "Phone", listOf("Download"), listOf(FsEntry("proj", true)), up.path).getOrThrow() }
        awaitTransfers(TransferState.DONE)
        assertEquals("x", File(up, "proj/src/deep/x.kt").readText())
    }

    @Test
    fun copyMoveRenameAndDeleteOnThePhone() {
        val root = tree.uri.toString()
        File(phone, "Download/n.txt").writeText("n")
        assertTrue(repo.phoneMkdir(root, listOf("Download"), "Sub").isSuccess)
        repo.phoneCopyMove(root, listOf("Download"), listOf("n.txt"), listOf("Download", "Sub"), cut = false).getOrThrow()
        // Copying a file into its own folder makes "n (1).txt" rather than a conflict or a
        // failure.
        repo.phoneCopyMove(root, listOf("Download"), listOf("n.txt"), listOf("Download"), cut = false).getOrThrow()
        assertEquals("n", File(phone, "Download/Sub/n.txt").readText())
        assertEquals("n", File(phone, "Download/n (1).txt").readText())
        repo.phoneRename(root, listOf("Download"), "n (1).txt", "m.txt").getOrThrow()
        // With cut = true the file is moved, so it exists in Sub and is gone from Download.
        repo.phoneCopyMove(root, listOf("Download"), listOf("m.txt"), listOf("Download", "Sub"), cut = true).getOrThrow()
        assertTrue(File(phone, "Download/Sub/m.txt").exists())
        assertFalse(File(phone, "Download/m.txt").exists())
        // Renaming onto a name that is already taken, here the folder Sub, must fail rather than
        // replace it.
        assertTrue(repo.phoneRename(root, listOf("Download"), "n.txt", "Sub").isFailure)
        repo.phoneDelete(root, listOf("Download"), listOf("Sub")).getOrThrow()
        // Deleting Sub removes it together with its contents, which leaves only the original
        // n.txt.
        assertEquals(listOf("n.txt"), repo.childrenPhone(root, listOf("Download")).map { it.name })
    }

    @Test
    fun copyMoveRenameAndDeleteOnThePc() = runBlocking {
        File(pc, "a.txt").writeText("a")
        repo.pcMkdir(File(pc, "dst").path).getOrThrow()
        repo.pcCopyMove(listOf(File(pc, "a.txt").path), File(pc, "dst").path, cut = false).getOrThrow()
        assertEquals("a", File(pc, "dst/a.txt").readText())
        repo.pcRename(File(pc, "a.txt").path, File(pc, "b.txt").path).getOrThrow()
        repo.pcCopyMove(listOf(File(pc, "b.txt").path), File(pc, "dst").path, cut = true).getOrThrow()
        // dst ends up with the copied a.txt and the moved b.txt.
        assertEquals(listOf("a.txt", "b.txt"), File(pc, "dst").list()!!.sorted())
        // A PC rename onto an existing file fails as well.
        assertTrue(repo.pcRename(File(pc, "dst/a.txt").path, File(pc, "dst/b.txt").path).isFailure)
        repo.pcDelete(listOf(File(pc, "dst").path)).getOrThrow()
        // The PC root is empty: a.txt became b.txt, b.txt moved into dst, and dst was deleted with
        // both files in it.
        assertEquals(emptyList<String>(), pc.list()!!.toList())
    }
}
