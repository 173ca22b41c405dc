/*
 * Lets setTemperature on a bound ModelConfigViewModel be passed around as a one-argument Float
 * function.
 */
package com.teltetor.ui.screens.modelconfig

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ModelConfigViewModel.setTemperature
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetTemperatureReference(viewModel: Any?) : FunctionReferenceImpl(1, viewModel, ModelConfigViewModel::class.java, "setTemperature", "setTemperature(F)V", 0), Function1<Float, Unit> {
    /**
     * The Float matches the F in the setTemperature(F)V signature and reaches the view model
     * unchanged, with no range check here.
     */
    override fun invoke(temperature: Float) {
        return (this.receiver as ModelConfigViewModel)
            .setTemperature(temperature)
    }
}
