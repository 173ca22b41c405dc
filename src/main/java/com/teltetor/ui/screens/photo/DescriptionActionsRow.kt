package com.teltetor.ui.screens.photo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class DescriptionActionsRow(
    val onCopy: Function0<Unit>,
    val onShare: Function0<Unit>,
    val showRegenerate: Boolean,
    val onRegenerate: Function0<Unit>,
    val onRetry: Function0<Unit>
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * Passes the five captured values, then the scope, composer and change flags. The order must
     * match descriptionActionsRow's parameters.
     */
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        descriptionActionsRow(this.onCopy, this.onShare, this.showRegenerate, this.onRegenerate, this.onRetry, rowScope, composer, changed)
    }
}
