/*
 * Lets setTopP on a bound ModelConfigViewModel be passed around as a one-argument Float function.
 */
package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.setTopP
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetTopPReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, ModelConfigViewModel::class.java, "setTopP", "setTopP(F)V", 0), Function1<Float, Unit> {
    override fun invoke(topP: Float) {
        // topP is passed on as given; this class applies no clamping.
        return (this.receiver as ModelConfigViewModel)
            .setTopP(topP)
    }
}
