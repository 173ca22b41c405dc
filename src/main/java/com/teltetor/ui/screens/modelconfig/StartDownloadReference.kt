/*
 * Lets startDownload on a bound ModelConfigViewModel be passed around as a no-argument Unit
 * function.
 */
package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.startDownload
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class StartDownloadReference(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, ModelConfigViewModel::class.java, "startDownload", "startDownload()V", 0), Function0<Unit> {
    override fun invoke() {
        // Same target as RetryDownloadReference, so both start a download through one view model
        // method.
        return (this.receiver as ModelConfigViewModel)
            .startDownload()
    }
}
