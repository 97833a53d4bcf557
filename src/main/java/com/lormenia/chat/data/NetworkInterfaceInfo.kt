/*
 * Describes one network interface's name, MAC, IP, type and wolCapable flag.
 */
package com.lormenia.chat.data

data class NetworkInterfaceInfo(
    val name: String,
    val mac: String,
    val ip: String,
    val type: String,
    val wolCapable: Boolean,
)
