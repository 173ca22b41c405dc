/*
 * Four model download states; ModelInfo starts with NOT_DOWNLOADED as its default status.
 */
package com.teltetor.data.model

enum class ModelDownloadStatus {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
    ERROR
}
