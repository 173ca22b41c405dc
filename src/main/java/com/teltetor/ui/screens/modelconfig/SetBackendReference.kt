/*
 * Lets setBackend on a bound ModelConfigViewModel be passed around as a one-argument function
 * taking a Backend.
 */
package com.teltetor.ui.screens.modelconfig

import com.teltetor.data.model.Backend
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.setBackend
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetBackendReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, ModelConfigViewModel::class.java, "setBackend", "setBackend(Lcom/teltetor/data/model/Backend;)V", 0), Function1<Backend, Unit> {
    /**
     * The Backend is passed on unchanged; arity 1 and the signature string in the constructor
     * describe this single parameter.
     */
    override fun invoke(backend: Backend) {
        return (this.receiver as ModelConfigViewModel)
            .setBackend(backend)
    }
}
