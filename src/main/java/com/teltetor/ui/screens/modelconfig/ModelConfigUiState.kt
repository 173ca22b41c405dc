/*
 * Groups the model info, app settings and download progress into one immutable state value.
 */
package com.teltetor.ui.screens.modelconfig

import com.teltetor.data.local.DownloadProgress
import com.teltetor.data.model.AppSettings
import com.teltetor.data.model.ModelInfo

/**
 * Every field has a default, so ModelConfigUiState() builds a state from each type's defaults.
 */
data class ModelConfigUiState(
    val modelInfo: ModelInfo = ModelInfo(),
    val settings: AppSettings = AppSettings(),
    val progress: DownloadProgress = DownloadProgress()
)
