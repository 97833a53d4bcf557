package com.lormenia.chat.data

/** CPU, RAM and GPU usage of a PC at [timestamp]. */
data class PcResources(
    val cpuPercent: Int = 0,
    val cpuCores: Int = 0,
    val ramPercent: Int = 0,
    val ramUsedBytes: Long = 0,
    val ramTotalBytes: Long = 0,
    val gpuPercent: Int = 0,
    val gpuName: String = "",
    val gpuMemoryUsedBytes: Long = 0,
    val gpuMemoryTotalBytes: Long = 0,
    val timestamp: Long = 0,
)
