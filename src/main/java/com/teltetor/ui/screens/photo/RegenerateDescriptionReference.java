/*
 * Wraps regenerateDescription on a bound view model as a zero-argument function object. Calling
 * invoke runs that method on the stored receiver and returns Unit, so the reference can be passed
 * as a () -> Unit callback.
 */
package com.teltetor.ui.screens.photo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class RegenerateDescriptionReference extends FunctionReferenceImpl implements Function0 {
    RegenerateDescriptionReference(Object viewModel) {
        super(0, viewModel, PhotoViewModel.class, "regenerateDescription", "regenerateDescription()V", 0);
    }

    @Override
    public Unit invoke() {
        invokeReceiver();
        return Unit.INSTANCE;
    }

    public final void invokeReceiver() {
        ((PhotoViewModel) this.receiver).regenerateDescription();
    }
}
