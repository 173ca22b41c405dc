package com.teltetor.ui.screens.photo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class PhotoScreenKtExternalSyntheticLambda18(
    val firstAction: Function0<Unit>,
    val secondAction: Function0<Unit>,
    val flag: Boolean,
    val thirdAction: Function0<Unit>,
    val fourthAction: Function0<Unit>
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * Passes the five captured values, then the scope, composer and change flags. The order must
     * match photoScreenLambda18's parameters.
     */
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        photoScreenLambda18(this.firstAction, this.secondAction, this.flag, this.thirdAction, this.fourthAction, rowScope, composer, changed)
    }
}
