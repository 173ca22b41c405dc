/*
 * Lets cancelDownload on a bound ModelConfigViewModel be passed around as a no-argument Unit
 * function.
 */
package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.cancelDownload
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class CancelDownloadReference(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, ModelConfigViewModel::class.java, "cancelDownload", "cancelDownload()V", 0), Function0<Unit> {
    override fun invoke() {
        // The receiver is typed Any?, so a null receiver or any other type makes this cast throw.
        return (this.receiver as ModelConfigViewModel)
            .cancelDownload()
    }
}
