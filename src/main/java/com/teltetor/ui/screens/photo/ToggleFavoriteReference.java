/*
 * Wraps toggleFavorite on a bound view model as a zero-argument function object. Calling invoke
 * forwards to toggleFavorite on the stored receiver and returns Unit, so it fits any () -> Unit
 * parameter.
 */
package com.teltetor.ui.screens.photo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ToggleFavoriteReference extends FunctionReferenceImpl implements Function0 {
    ToggleFavoriteReference(Object viewModel) {
        super(0, viewModel, PhotoViewModel.class, "toggleFavorite", "toggleFavorite()V", 0);
    }

    @Override
    public Unit invoke() {
        invokeReceiver();
        return Unit.INSTANCE;
    }

    public final void invokeReceiver() {
        ((PhotoViewModel) this.receiver).toggleFavorite();
    }
}
