package com.teltetor.ui.screens.home

import com.teltetor.data.model.Photo

/**
 * Maps a grid index to the key of the photo at that index.
 */
class GridItemsKey(
    private val key: (Photo) -> Any,
    private val items: List<Photo>
) : (Int) -> Any {
    public override operator fun invoke(index: Int): Any {
        // index must lie within items, or the list lookup throws.
        return key.invoke(items[index])
    }
}
