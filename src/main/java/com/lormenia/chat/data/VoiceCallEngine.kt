/*
 * Runs a looping voice conversation on a background coroutine. It checks that the bridge reports
 * speech engines, then records a microphone clip gated by an adaptive amplitude threshold and has
 * the bridge transcribe it. It posts the text through the chat repository, waits for the reply,
 * then fetches synthesised audio from the bridge and plays it. Each stage publishes progress into
 * one StateFlow for observers. The public controls signal the loop through volatile flags and by
 * releasing the shared recorder and player, and the loop notices at its next check. Hands-free
 * repeats turns; otherwise the loop ends after one answered turn.
 */
package com.lormenia.chat.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the voice-call mode. Each conversational turn is:
 *
 *  1. LISTENING   – record from the microphone until a quiet tail follows speech
 *                   (amplitude-based voice activity detection, 16 kHz mono).
 *  2. TRANSCRIBING– the clip is transcribed on the PC through the OMP bridge.
 *  3. Send the transcript through the normal chat path and wait for the reply.
 *  4. SPEAKING    – the PC synthesises the reply and we play it back.
 *  5. HANDS-FREE  – loop back to LISTENING with no user interaction.
 *
 * When hands-free is off the loop stops after one turn.
 */
class VoiceCallEngine(
    context: Context,
    private val settings: SettingsStore,
    private val repository: ChatRepository,
    /**
     * Replaces microphone capture when set.
     */
    private val captureOverride: (suspend () -> ByteArray?)? = null,
) {
    /**
     * The application context is kept because the engine is long-lived; it supplies the cache
     * directory for playback files and the permission check.
     */
    private val appContext = context.applicationContext
    /**
     * A getter, so every use reads the repository's current bridge rather than one captured at
     * construction.
     */
    private val bridge: BridgeClient get() = repository.bridge
    /**
     * Work runs on the IO dispatcher, and with a SupervisorJob a loop that fails does not cancel
     * the scope, so start can launch a new loop afterwards.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Hands-free starts from the persisted setting; the loop rereads it from this state at every
     * decision point.
     */
    private val _state = MutableStateFlow(VoiceCallState(handsFree = settings.state.value.voiceHandsFree))
    val state: StateFlow<VoiceCallState> = _state.asStateFlow()

    /**
     * These handles are shared between the loop and the control methods; the release helpers null
     * them before closing, so a second release does nothing.
     */
    private var job: Job? = null
    private var recorder: AudioRecord? = null
    private var player: MediaPlayer? = null
    private var playDone: CompletableDeferred<Unit>? = null

    /**
     * Volatile because control methods write these flags from the caller's thread while the loop
     * reads them on an IO thread; stopped starts true so nothing counts as running before start.
     */
    @Volatile private var muted = false
    @Volatile private var stopped = true
    @Volatile private var turnInterrupted = false

    /**
     * A call while a loop is still active is ignored; the flags are reset before launching so the
     * new loop cannot see a stale stop or mute.
     */
    fun start(handsFree: Boolean = _state.value.handsFree) {
        if (job?.isActive == true) return
        stopped = false
        turnInterrupted = false
        muted = false
        _state.update {
            it.copy(
                active = true,
                phase = VoicePhase.Listening,
                handsFree = handsFree,
                level = 0f,
                transcript = "",
                reply = "",
                error = "",
                elapsedMs = 0L,
                muted = false,
            )
        }
        job = scope.launch { runLoop() }
    }

    fun stop() {
        // stopped is set before cancelling so the capture loop and runLoop exit even at points
        // that do not check cancellation, and the recorder and player are released now instead of
        // waiting for the loop's finally.
        stopped = true
        muted = false
        turnInterrupted = false
        job?.cancel()
        job = null
        releaseRecorder()
        releasePlayer()
        _state.update {
            it.copy(active = false, phase = VoicePhase.Idle, level = 0f, muted = false)
        }
    }

    fun setHandsFree(enabled: Boolean) {
        // Persisted and mirrored into state; a running loop picks up the change at its next
        // end-of-turn check.
        settings.setVoiceHandsFree(enabled)
        _state.update { it.copy(handsFree = enabled) }
    }

    fun setMuted(value: Boolean) {
        // Setting the flag ends any capture in progress, and runLoop then polls every 200 ms until
        // unmuted.
        muted = value
        _state.update { it.copy(level = 0f, muted = value) }
    }

    /** Cut the agent off mid-answer and listen again. */
    fun interruptTurn() {
        // Releasing the player completes the pending playback signal, so play returns at once;
        // transcribeAndAnswer and runLoop then see the flag and go back to listening.
        turnInterrupted = true
        releasePlayer()
        // Best effort: tell the PC to stop generating.
        runCatching {
            val cwd = repository.state.value.cwd
            if (cwd.isNotBlank()) bridge.abort(cwd)
        }
        _state.update {
            it.copy(phase = VoicePhase.Listening, level = 0f, reply = "", elapsedMs = 0L)
        }
    }

    fun retry() {
        // A full stop first, so start is not ignored by its still-active-job guard.
        stop()
        start(_state.value.handsFree)
    }

    private suspend fun runLoop() {
        try {
            // Throws when engines are missing; the catch below converts that into the Error phase
            // before any recording happens.
            checkCapabilities()
            while (coroutineContext.isActive && !stopped) {
                if (muted) {
                    _state.update { it.copy(phase = VoicePhase.Listening, level = 0f) }
                    delay(200)
                    continue
                }
                _state.update { it.copy(phase = VoicePhase.Listening, level = 0f) }
                val wav = captureTurn()
                if (wav == null) {
                    // A null clip after stop or fail means the call is over, not that the user was
                    // silent.
                    if (stopped) break
                    if (muted) continue
                    // Nothing was said this time. In hands-free we just listen
                    // again after a short pause; otherwise show a gentle hint.
                    if (_state.value.handsFree) {
                        delay(150)
                        continue
                    }
                    fail(noSpeechMessage())
                    break
                }
                // This may call fail, which sets stopped, hence the check right after.
                transcribeAndAnswer(wav)
                if (stopped) break
                // The flag is cleared here, after the turn has unwound, and a short pause precedes
                // listening again.
                if (turnInterrupted) {
                    _state.update { it.copy(phase = VoicePhase.Listening, level = 0f) }
                    turnInterrupted = false
                    delay(300)
                    continue
                }
                if (_state.value.handsFree) {
                    // A short pause between turns.
                    _state.update { it.copy(phase = VoicePhase.Listening, level = 0f) }
                    delay(400)
                    continue
                }
                finish()
                break
            }
        } catch (error: Exception) {
            // Cancellation from stop is rethrown so it is not reported to the user as an error.
            if (error is CancellationException) throw error
            fail(describe(error))
        } finally {
            releaseRecorder()
            // The player is released only once the call is stopped; the recorder is always
            // released because a capture may have been left open.
            if (stopped) releasePlayer()
        }
    }

    private fun finish() {
        // Unlike fail, this leaves the error text untouched and ends in Idle.
        stopped = true
        _state.update { it.copy(active = false, phase = VoicePhase.Idle, level = 0f) }
    }

    private fun fail(message: String) {
        stopped = true
        releaseRecorder()
        releasePlayer()
        _state.update { it.copy(active = false, phase = VoicePhase.Error, error = message, level = 0f) }
    }

    private suspend fun checkCapabilities() {
        val engines = bridge.voiceEngines()
        // Both lookups must yield a non-blank engine name and installed must be true; any missing
        // value fails the check.
        val sttOk = engines.obj("stt")?.str("engine").isNullOrBlank().not()
        val ttsOk = engines.obj("active")?.str("engine").isNullOrBlank().not()
        val installed = engines["installed"]?.asBoolean == true
        if (!installed || !sttOk || !ttsOk) {
            throw IllegalStateException(
                if (settings.state.value.language == "en") {
                    "The speech engines are not installed on the PC yet. Run the Corvell OMP installer."
                } else {
                    "Talemotorene er ikke installert på PC-en ennå. Kjør Corvell OMP-installasjonen."
                },
            )
        }
    }

    // --- Listening --------------------------------------------------------

    private suspend fun captureTurn(): ByteArray? = withContext(Dispatchers.IO) {
        // The override skips the permission, connection and session checks below entirely.
        captureOverride?.let { return@withContext it() }
        if (!hasMicrophonePermission()) {
            throw IllegalStateException(
                if (settings.state.value.language == "en") {
                    "Microphone access is required for voice calls."
                } else {
                    "Mikrofontilgang kreves for talesamtale."
                },
            )
        }
        // These preconditions are checked on every turn, so losing the connection mid-call ends
        // the call with an error.
        val current = repository.state.value
        if (!current.connected) {
            throw IllegalStateException(
                if (settings.state.value.language == "en") {
                    "Not connected to the PC bridge."
                } else {
                    "Ikke tilkoblet broen på PC-en."
                },
            )
        }
        if (current.sessionFile.isBlank() || current.cwd.isBlank()) {
            throw IllegalStateException(
                if (settings.state.value.language == "en") {
                    "Open a conversation before starting a voice call."
                } else {
                    "Åpne en samtale før du starter talesamtale."
                },
            )
        }

        val record = createRecorder()
        // Stored in the field so stop, fail and interruptTurn's callers can release it from
        // another thread.
        recorder = record
        record.startRecording()
        val detector = VoiceActivityDetector().apply { burstFactor = 1.35f }
        val frame = ShortArray(FRAME_SAMPLES)
        val clip = ByteArrayOutputStream()
        var sawSpeech = false
        val preroll = ArrayDeque<ByteArray>()
        // Worked example: starting at 90, a frame with rms 200 gives 90*0.85+200*0.15 = 106.5, and
        // twice that (213) is raised to the 300 minimum threshold.
        var noiseFloor = 90f
        var lastPublishMs = 0L

        try {
            while (coroutineContext.isActive && !stopped && !muted) {
                val read = record.read(frame, 0, frame.size)
                // A zero-length read is retried; negative values are AudioRecord error codes and
                // end the call.
                if (read <= 0) {
                    if (read < 0) throw IllegalStateException("Mikrofonen returnerte en feil ($read)")
                    continue
                }
                // Every frame is encoded, even silent ones, so it can go into the pre-roll.
                val bytes = WavEncoder.pcm16(frame, read)
                // Only the samples actually read are measured, so a short read does not count
                // stale samples.
                val rms = VoiceActivityDetector.rms(if (read == frame.size) frame else frame.copyOf(read))
                // Track the room noise while idle so the gate adapts to the device.
                if (!detector.speaking) {
                    noiseFloor = noiseFloor * 0.85f + rms * 0.15f
                    detector.threshold = (noiseFloor * 2f).coerceIn(300f, 1400f)
                }
                when (detector.acceptRms(rms)) {
                    VoiceActivityDetector.Event.STARTED -> {
                        // Keep a short pre-roll so the first consonant is not clipped.
                        while (preroll.isNotEmpty()) clip.write(preroll.removeFirst())
                        clip.write(bytes)
                        sawSpeech = true
                    }
                    VoiceActivityDetector.Event.SPEECH -> clip.write(bytes)
                    VoiceActivityDetector.Event.ENDED, VoiceActivityDetector.Event.TIMEOUT -> {
                        clip.write(bytes)
                        break
                    }
                    // Nothing is written for this frame; the size check after the loop decides
                    // whether the clip is kept.
                    VoiceActivityDetector.Event.TOO_SHORT -> break
                    VoiceActivityDetector.Event.SILENCE -> {
                        if (!sawSpeech) {
                            preroll.addLast(bytes)
                            // The pre-roll holds at most PRE_ROLL_FRAMES frames, 200 ms at 20 ms
                            // each.
                            while (preroll.size > PRE_ROLL_FRAMES) preroll.removeFirst()
                            // Without any speech the capture gives up after MAX_LISTEN_MS and
                            // returns null.
                            if (detector.totalMs >= MAX_LISTEN_MS) break
                        }
                    }
                }
                // The level is published at most about every 60 ms of audio; for example rms 1500
                // becomes 1500/3000 = 0.5.
                if (detector.totalMs - lastPublishMs >= 60) {
                    lastPublishMs = detector.totalMs
                    _state.update { it.copy(level = (rms / 3000f).coerceIn(0f, 1f)) }
                }
            }
        } finally {
            releaseRecorder()
        }

        val pcm = clip.toByteArray()
        // Null covers being muted mid-capture, never detecting speech, and clips under
        // MIN_SPEECH_BYTES.
        if (muted || !sawSpeech || pcm.size < MIN_SPEECH_BYTES) return@withContext null
        WavEncoder.encode(pcm)
    }

    private fun createRecorder(): AudioRecord {
        // 16 kHz mono PCM16 from the voice recognition source.
        val rate = SAMPLE_RATE
        val minBuffer = AudioRecord.getMinBufferSize(
            rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
        )
        if (minBuffer <= 0) throw IllegalStateException("Mikrofonen er ikke tilgjengelig")
        val format = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(rate)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .build()
        val created = AudioRecord.Builder()
            .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            .setAudioFormat(format)
            .setBufferSizeInBytes(maxOf(minBuffer, rate * 2 * 2 / 5))
            .build()
        // A recorder that failed to initialise is released before throwing so the microphone is
        // not held.
        if (created.state != AudioRecord.STATE_INITIALIZED) {
            runCatching { created.release() }
            throw IllegalStateException("Kunne ikke åpne mikrofonen")
        }
        return created
    }

    private fun releaseRecorder() {
        val current = recorder ?: return
        recorder = null
        // Stop is only called while recording, and each step is wrapped so a failure in one still
        // lets release run.
        runCatching { if (current.recordingState == AudioRecord.RECORDSTATE_RECORDING) current.stop() }
        runCatching { current.release() }
    }

    // --- Thinking + Speaking ---------------------------------------------

    private suspend fun transcribeAndAnswer(wav: ByteArray) {
        _state.update { it.copy(phase = VoicePhase.Transcribing, level = 0f) }
        val transcript = bridge.voiceTranscribe(wav).text.trim()
        if (transcript.isBlank()) {
            // In hands-free an empty transcript just returns; runLoop then pauses and listens
            // again.
            if (_state.value.handsFree) {
                _state.update { it.copy(phase = VoicePhase.Listening, level = 0f, error = "") }
            } else {
                fail(noSpeechMessage())
            }
            return
        }

        _state.update { it.copy(phase = VoicePhase.Thinking, transcript = transcript, elapsedMs = 0L) }
        // The baseline is taken before send so it reflects the conversation without the new
        // message; awaitReply receives it with a live snapshot and reports elapsed time.
        val baseline = VoiceTurn.baseline(repository.state.value)
        repository.send(transcript)

        val reply = try {
            VoiceTurn.awaitReply(
                baseline = baseline,
                snapshot = { repository.state.value },
            ) { waited ->
                _state.update { it.copy(elapsedMs = waited) }
            }
        } catch (error: Exception) {
            // A failure while waiting is treated as normal only when the user interrupted the
            // turn; otherwise it propagates and ends the call.
            if (turnInterrupted) {
                _state.update { it.copy(phase = VoicePhase.Listening, level = 0f) }
                return
            }
            throw error
        }
        val cleaned = reply.trim()
        // Checked again because an interrupt can land after the reply arrived but before playback
        // starts.
        if (turnInterrupted) {
            _state.update { it.copy(phase = VoicePhase.Listening, level = 0f) }
            return
        }
        if (cleaned.isBlank()) {
            throw IllegalStateException(
                if (settings.state.value.language == "en") {
                    "OMP did not answer. Check the model in the chat."
                } else {
                    "OMP svarte ikke. Sjekk modellen i chatten."
                },
            )
        }
        _state.update { it.copy(phase = VoicePhase.Speaking, reply = cleaned) }

        // Ask the PC to synthesise the reply, then download the WAV and play it here.
        val speech = VoiceText.forSpeech(cleaned)
        // If no speakable text remains, no audio is requested but the turn still counts.
        if (speech.isNotBlank()) {
            val audio = bridge.voiceSpeak(speech)
            val wavAudio = bridge.voiceAudio(audio.audioUrl)
            // 44 bytes is the size of a canonical WAV header, so anything no larger carries no
            // samples.
            if (wavAudio.size <= 44) {
                throw IllegalStateException("Talesyntesen returnerte ingen lyd")
            }
            play(wavAudio)
        }
        _state.update { it.copy(turns = it.turns + 1, level = 0f) }
    }

    private suspend fun play(audio: ByteArray) = withContext(Dispatchers.IO) {
        // The timestamp keeps each reply in its own cache file; the file is deleted once playback
        // ends or fails.
        val file = File(appContext.cacheDir, "voice-reply-${System.currentTimeMillis()}.wav")
        try {
            file.writeBytes(audio)
            val done = CompletableDeferred<Unit>()
            // Kept in a field so releasePlayer, called from interruptTurn or stop, can complete it
            // and end the wait early.
            playDone = done
            val created = MediaPlayer()
            player = created
            created.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            created.setDataSource(file.absolutePath)
            created.setOnCompletionListener { done.complete(Unit) }
            // A playback error makes await throw, which reaches runLoop's catch and ends the call
            // with this message.
            created.setOnErrorListener { _, what, extra ->
                done.completeExceptionally(IllegalStateException("Avspilling feilet ($what/$extra)"))
                true
            }
            created.prepare()
            created.start()
            // Wait for playback to finish, at most three minutes.
            withTimeoutOrNull(3 * 60 * 1000L) { done.await() }
        } finally {
            releasePlayer()
            runCatching { file.delete() }
        }
    }

    private fun releasePlayer() {
        // Completing the pending signal first unblocks any play call still waiting on it.
        playDone?.takeIf { !it.isCompleted }?.complete(Unit)
        playDone = null
        val current = player ?: return
        player = null
        runCatching { if (current.isPlaying) current.stop() }
        runCatching { current.reset() }
        runCatching { current.release() }
    }

    // --- Helpers ----------------------------------------------------------

    private fun hasMicrophonePermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    private fun noSpeechMessage() =
        if (settings.state.value.language == "en") {
            "I did not hear any speech. Try again."
        } else {
            "Jeg hørte ingen tale. Prøv igjen."
        }

    private fun describe(error: Exception): String =
        error.message?.trim().orEmpty().ifEmpty {
            if (settings.state.value.language == "en") {
                "The voice call stopped unexpectedly."
            } else {
                "Talesamtalen stoppet uventet."
            }
        }

    companion object {
        // 20 ms frames at 16 kHz.
        private const val FRAME_MS = 20
        /**
         * 16000 samples/s * 20 ms / 1000 = 320 samples per frame.
         */
        private const val FRAME_SAMPLES = 320
        private const val PRE_ROLL_FRAMES = 10
        private const val MAX_LISTEN_MS = 15_000L
        /** ~350 ms of PCM16 mono at 16 kHz. Shorter clips are dropped. */
        private const val MIN_SPEECH_BYTES = 11_200
        const val SAMPLE_RATE = 16000
    }
}
