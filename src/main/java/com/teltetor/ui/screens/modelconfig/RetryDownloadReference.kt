/*
 * Lets the Retry action call startDownload on a bound ModelConfigViewModel as a no-argument Unit
 * function.
 */
package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.startDownload, for the Retry button
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class RetryDownloadReference(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, ModelConfigViewModel::class.java, "startDownload", "startDownload()V", 0), Function0<Unit> {
    override fun invoke() {
        // Retry calls startDownload, so a retry follows the same path as a first download.
        return (this.receiver as ModelConfigViewModel)
            .startDownload()
    }
}
