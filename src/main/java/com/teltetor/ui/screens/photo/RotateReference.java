/*
 * Wraps rotate on a bound view model as a zero-argument function object. Calling invoke forwards
 * to rotate on the stored receiver and returns Unit, which makes it usable as a () -> Unit
 * callback.
 */
package com.teltetor.ui.screens.photo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class RotateReference extends FunctionReferenceImpl implements Function0 {
    RotateReference(Object viewModel) {
        super(0, viewModel, PhotoViewModel.class, "rotate", "rotate()V", 0);
    }

    @Override
    public Unit invoke() {
        invokeReceiver();
        return Unit.INSTANCE;
    }

    public final void invokeReceiver() {
        ((PhotoViewModel) this.receiver).rotate();
    }
}
