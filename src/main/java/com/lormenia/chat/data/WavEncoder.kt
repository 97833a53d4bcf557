package com.lormenia.chat.data

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** 16 kHz mono 16-bit PCM and the WAV file around it. */
object WavEncoder {
    /** The first [count] samples of [samples] as little-endian bytes. */
    fun pcm16(samples: ShortArray, count: Int): ByteArray {
        val out = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until count) out.putShort(samples[i])
        return out.array()
    }

    /** A WAV file (44-byte header) holding [pcm]. */
    fun encode(pcm: ByteArray, sampleRate: Int = VoiceCallEngine.SAMPLE_RATE): ByteArray {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(pcm.size)
        return header.array() + pcm
    }
}
