package com.teltetor.ui.screens.home

import com.teltetor.data.model.Photo

/**
 * Default per-photo value for the grid: every photo maps to null.
 */
object GridItemsNullKey : (Photo) -> Nothing? {
    /**
     * Ignores the photo, so every photo gets null.
     */
    public override operator fun invoke(item: Photo): Nothing? {
        return null
    }
}
