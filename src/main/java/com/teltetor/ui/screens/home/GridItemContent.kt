/*
 * Renders one lazy-grid cell: the photo at the given index goes to GridPhotoItem, with a click
 * reporting its id and a long click the photo itself.
 */
package com.teltetor.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.teltetor.data.model.Photo

class GridItemContent(
    private val items: List<Photo>,
    private val showDescriptionInGallery: Boolean,
    private val onPhotoClick: (Long) -> Unit,
    private val onPhotoLongClick: (Photo) -> Unit
) {
    @Composable
    public operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        GridPhotoItem(item, showDescriptionInGallery, { onPhotoClick.invoke(item.id) }, { onPhotoLongClick.invoke(item) })
    }
}
