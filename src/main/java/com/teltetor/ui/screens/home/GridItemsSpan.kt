package com.teltetor.ui.screens.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.teltetor.data.model.Photo

/**
 * Maps a grid index to the span of the photo at that index.
 */
class GridItemsSpan(
    private val span: LazyGridItemSpanScope.(Photo) -> GridItemSpan,
    private val items: List<Photo>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    public override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // span runs with scope as its receiver, so it can read grid values like maxLineSpan.
        return span.invoke(scope, items[index])
    }
}
