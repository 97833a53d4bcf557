package com.lormenia.chat.data

import kotlin.math.sqrt

/**
 * Pure voice-activity detection over fixed-size PCM frames. No Android deps.
 *
 * Speech starts once the level stays at or above [threshold] for [startMs],
 * or at once when a single frame reaches [threshold] * [burstFactor].
 * An utterance ends (ENDED) after [endSilenceMs] of trailing silence, is
 * rejected (TOO_SHORT) when it holds less than [minSpeechMs] of speech, and
 * is cut off (TIMEOUT) once it reaches [maxSpeechMs].
 */
class VoiceActivityDetector(
    private val frameMs: Int = 20,
    private val startMs: Int = 140,
    private val endSilenceMs: Int = 800,
    private val minSpeechMs: Int = 350,
    private val maxSpeechMs: Int = 20_000,
    var threshold: Float = 600f,
    /**
     * Multiplier for the single-frame burst gate: [threshold] * [burstFactor].
     * The default of infinity makes the gate unreachable.
     */
    var burstFactor: Float = Float.POSITIVE_INFINITY,
) {
    enum class Event { SILENCE, STARTED, SPEECH, ENDED, TOO_SHORT, TIMEOUT }

    var speaking = false
        private set
    var totalMs = 0L
        private set

    private var voicedRun = 0
    private var silenceRun = 0
    private var speechMs = 0
    private var voicedTotal = 0

    fun accept(samples: ShortArray): Event = acceptRms(rms(samples))

    /** Feeds one frame's RMS [level] and reports the resulting state change. */
    fun acceptRms(level: Float): Event {
        // Counts every frame in every state, and only reset() clears it.
        totalMs += frameMs

        val hit = level >= threshold
        // With the infinite default, the product is infinite (or NaN when threshold is 0), so no
        // finite level passes.
        val transientHit = level >= threshold * burstFactor
        return if (!speaking) {
            if (transientHit) { // a single loud frame opens speech immediately
                speaking = true; speechMs = frameMs; voicedTotal = frameMs
                voicedRun = 0; silenceRun = 0
                return Event.STARTED
            }
            if (hit) {
                voicedRun += frameMs; voicedTotal += frameMs
            } else {
                voicedRun = 0
            }
            // With the defaults, 7 consecutive voiced 20 ms frames start speech. A quiet frame
            // resets the run but not voicedTotal.
            if (voicedRun >= startMs) {
                speaking = true; speechMs = voicedRun; silenceRun = 0
                return Event.STARTED
            }
            Event.SILENCE
        } else {
            // Counts silent frames too, so the trailing silence is subtracted before the length
            // check.
            speechMs += frameMs
            if (hit) { silenceRun = 0; voicedTotal += frameMs } else { silenceRun += frameMs }

            // Checked before silence, so a frame that reaches both limits reports TIMEOUT.
            if (speechMs >= maxSpeechMs) {
                speaking = false; voicedRun = 0; voicedTotal = 0
                return Event.TIMEOUT
            }

            if (silenceRun >= endSilenceMs) {
                speaking = false; voicedRun = 0
                val voiced = voicedTotal
                voicedTotal = 0
                // For example, a 140 ms start, 200 ms voiced and then 800 ms silent gives 1140 -
                // 800 = 340, which is TOO_SHORT.
                if ((speechMs - silenceRun) < minSpeechMs || voiced < minSpeechMs) {
                    return Event.TOO_SHORT
                }
                return Event.ENDED
            }
            Event.SPEECH
        }
    }

    fun reset() {
        speaking = false; totalMs = 0L
        voicedRun = 0; voicedTotal = 0; speechMs = 0; silenceRun = 0
    }

    companion object {
        /** RMS of a PCM frame, in raw 16-bit sample units. */
        fun rms(samples: ShortArray): Float {
            // An empty frame counts as silence instead of dividing by zero.
            if (samples.isEmpty()) return 0f
            var sum = 0.0
            // Summed in Double because one full-scale sample squares to 1,073,741,824.
            for (s in samples) sum += s.toDouble() * s
            return sqrt(sum / samples.size).toFloat()
        }
    }
}
