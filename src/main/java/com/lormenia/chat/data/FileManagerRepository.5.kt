package com.lormenia.chat.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FileManagerRepository(private val context: Context) {

    private val ctx get() = context

    /**
     * SupervisorJob keeps one failing transfer from cancelling the others.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ---------------------------------------------------------------- transfer queue
    private val _transfers = MutableStateFlow<List<TransferItem>>(emptyList())
    private val lock = Any()
    private val running = HashSet<Long>()
    private val paused = HashSet<Long>()
    private val cancelled = HashSet<Long>()
    private val conflicts = HashMap<Long, ConflictMode>()
    private var seq = 0L

    fun pause(id: Long) {
        synchronized(lock) { paused.add(id); cancelled.remove(id) }
        update(id) { if (it.state == TransferState.QUEUED || it.state == TransferState.RUNNING) it.copy(state = TransferState.PAUSED, speed = 0L) else it }
    }

    fun resume(id: Long) {
        synchronized(lock) { paused.remove(id); cancelled.remove(id) }
        // FAILED items can be requeued too; the old error text is cleared.
        update(id) { if (it.state == TransferState.PAUSED || it.state == TransferState.FAILED) it.copy(state = TransferState.QUEUED, error = "") else it }
        pump()
    }

    fun cancel(id: Long) {
        synchronized(lock) { cancelled.add(id); paused.remove(id); conflicts.remove(id) }
        update(id) { it.copy(state = TransferState.CANCELLED, speed = 0L) }
    }

    /** Loes et overwrite/rename-konflikt og fortsaet. */
    fun resolveConflict(id: Long, mode: ConflictMode) {
        item(id) ?: return
        if (mode == ConflictMode.SKIP) {
            synchronized(lock) { conflicts.remove(id) }
            update(id) { it.copy(state = TransferState.SKIPPED, speed = 0L, error = "Hoppet over") }
            return
        }
        synchronized(lock) { conflicts[id] = mode; paused.remove(id); cancelled.remove(id) }
        if (mode == ConflictMode.RENAME) {
            // Listing folder entries does I/O, so the new name is worked out on the IO scope
            // rather than the caller's thread.
            scope.launch {
                val it = item(id) ?: return@launch
                val newName = if (it.kind == TransferKind.DOWNLOAD) {
                    val folder = FsSaf.folder(ctx, Uri.parse(it.treeUri), it.relativeDir)
                    val names = folder?.listFiles()?.mapNotNull { f -> f.name }?.toSet() ?: emptySet()
                    FsPaths.uniqueName(it.name, names)
                } else {
                    pcUniqueName(FsPaths.parent(it.pcPath), it.name)
                }
                // The renamed target no longer clashes, so the conflict mode is dropped and the
                // item runs as a fresh transfer.
                synchronized(lock) { conflicts.remove(id) }
                update(id) { t ->
                    t.copy(
                        name = newName, state = TransferState.QUEUED, speed = 0L, error = "",
                        conflictMode = null, conflictInfo = ""
                    )
                }
                pump()
            }
            return
        }
        update(id) {
            it.copy(
                state = TransferState.QUEUED, speed = 0L, error = "",
                conflictMode = mode, conflictInfo = ""
            )
        }
        pump()
    }

    fun clearFinished() = _transfers.update {
        it.filter { t ->
            t.state == TransferState.QUEUED || t.state == TransferState.RUNNING ||
                    t.state == TransferState.PAUSED || t.state == TransferState.CONFLICT
        }
    }

    fun remove(id: Long) {
        val t = _transfers.value.find { it.id == id }
        // Active items are cancelled first so a running job sees the cancelled flag before the
        // entry disappears.
        if (t?.state in listOf(TransferState.RUNNING, TransferState.QUEUED, TransferState.PAUSED, TransferState.CONFLICT)) cancel(id)
        _transfers.update { list -> list.filter { it.id != id } }
    }

    // ---------------------------------------------------------------- internals
    private fun enqueue(item: TransferItem) {
        _transfers.update { it + item }
    }

    /**
     * Ids start at 1 and never repeat within this repository.
     */
    private fun nextId(): Long = synchronized(lock) { ++seq }

    private fun item(id: Long) = _transfers.value.find { it.id == id }

    private fun update(id: Long, transform: (TransferItem) -> TransferItem) {
        _transfers.update { list -> list.map { if (it.id == id) transform(it) else it } }
    }

    private fun isPaused(id: Long) = synchronized(lock) { id in paused }
    private fun isCancelled(id: Long) = synchronized(lock) { id in cancelled }
    /**
     * A mode chosen in resolveConflict wins over the one stored on the item.
     */
    private fun conflictMode(id: Long) = synchronized(lock) { conflicts[id] ?: item(id)?.conflictMode }

    private fun pump() {
        val toStart = mutableListOf<TransferItem>()
        synchronized(lock) {
            // At most two transfers run at once; picking and marking them under the lock keeps two
            // pump() calls from starting the same item.
            while (running.size < 2) {
                val next = _transfers.value.firstOrNull {
                    it.state == TransferState.QUEUED && it.id !in running && it.id !in cancelled && it.id !in paused
                } ?: break
                running.add(next.id)
                toStart.add(next)
            }
        }
        // Jobs are launched after the lock is released, so execute() never starts while pump()
        // holds it.
        for (item in toStart) {
            update(item.id) { it.copy(state = TransferState.RUNNING, speed = 0L, error = "") }
            scope.launch { execute(item.id) }
        }
    }

    private suspend fun execute(id: Long) {
        var failure: Throwable? = null
        try {
            val item = item(id)
            if (item == null) {
                // Nothing left to run: free the slot without starting the next transfer.
                synchronized(lock) { running.remove(id) }
                return
            }
            when (item.kind) {
                TransferKind.DOWNLOAD -> runDownload(id)
                TransferKind.UPLOAD -> runUpload(id)
            }
        } catch (t: Throwable) {
            failure = t
        }
        // The slot is freed before the status check and pump(), so the next queued item can take
        // it.
        synchronized(lock) { running.remove(id) }
        // Stille pause/konflikt skal ikke overskrive status.
        val cur = item(id)
        // A run aborted by pause, cancel or a conflict must keep that status; FAILED is set only
        // when nothing else has already decided the outcome.
        if (failure != null && cur != null && !isCancelled(id) && !isPaused(id) &&
            cur.state != TransferState.CONFLICT && cur.state != TransferState.DONE &&
            cur.state != TransferState.FAILED && cur.state != TransferState.SKIPPED && cur.state != TransferState.PAUSED
        ) {
            update(id) { it.copy(state = TransferState.FAILED, speed = 0L, error = friendlyError(failure)) }
        }
        pump()
    }

}
