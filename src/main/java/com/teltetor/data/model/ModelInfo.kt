package com.teltetor.data.model

/**
 * Progress fields start at zero, error at null; sizeBytes 2,771,169,280 / 1024³ ≈ 2.58 GiB.
 */
data class ModelInfo(
    val name: String = "Gemma 4 E2B IT",
    val version: String = "gemma-4-E2B-it.litertlm",
    val sizeBytes: Long = 2_771_169_280L,  // ~2.58 GB
    val url: String = "https://huggingface.co/litert-community/gemma-4-E2B-it-litert-lm/resolve/main/gemma-4-E2B-it.litertlm",
    val description: String = "Gemma 4 multimodal model optimised for on-device inference. Supports image understanding for photo descriptions.",
    val status: ModelDownloadStatus = ModelDownloadStatus.NOT_DOWNLOADED,
    val downloadedBytes: Long = 0L,
    val speedBps: Long = 0L,  // bytes per second
    val estimatedSecondsRemaining: Long = 0L,
    val error: String? = null
)
