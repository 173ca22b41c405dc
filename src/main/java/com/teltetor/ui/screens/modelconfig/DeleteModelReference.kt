/*
 * Lets deleteModel on a bound ModelConfigViewModel be passed around as a no-argument Unit
 * function.
 */
package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.deleteModel
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DeleteModelReference(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, ModelConfigViewModel::class.java, "deleteModel", "deleteModel()V", 0), Function0<Unit> {
    override fun invoke() {
        // Each call goes to the view model given at construction; nothing is stored beyond it.
        return (this.receiver as ModelConfigViewModel)
            .deleteModel()
    }
}
