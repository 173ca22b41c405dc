/*
 * Snapshot of a download's byte counts, speed, remaining time, error and completion.
 */
package com.teltetor.data.local

/**
 * Defaults are zero, false or null, so DownloadProgress() means not downloading and no error.
 */
data class DownloadProgress(
    val isDownloading: Boolean = false,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val speedBps: Long = 0,
    val estimatedSecondsRemaining: Long = 0,
    val error: String? = null,
    val isComplete: Boolean = false,
)
