package com.lormenia.chat.data

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Wake-on-LAN: sends the magic packet (6 × 0xFF, then the MAC 16 times) over UDP. */
object WolSender {
    suspend fun send(mac: String, broadcast: String, port: Int): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val bytes = mac.split(':', '-').map { it.toInt(16).toByte() }
            require(bytes.size == 6) { "MAC-adressen må ha seks deler" }
            val packet = ByteArray(6) { 0xFF.toByte() } + List(16) { bytes }.flatten()
            DatagramSocket().use { socket ->
                socket.broadcast = true
                socket.send(DatagramPacket(packet, packet.size, InetAddress.getByName(broadcast), port))
            }
        }.isSuccess
    }
}
