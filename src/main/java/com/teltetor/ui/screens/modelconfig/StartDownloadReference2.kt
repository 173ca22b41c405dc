package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Second bound reference to ModelConfigViewModel.startDownload
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class StartDownloadReference2(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, ModelConfigViewModel::class.java, "startDownload", "startDownload()V", 0), Function0<Unit> {
    /**
     * Equality compares receiver, name and signature, so this equals StartDownloadReference bound
     * to the same view model.
     */
    override fun invoke() {
        return (this.receiver as ModelConfigViewModel)
            .startDownload()
    }
}
