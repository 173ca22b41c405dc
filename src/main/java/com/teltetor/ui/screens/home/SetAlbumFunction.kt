/*
 * Binds HomeViewModel.setAlbum to one view model as an (Album) -> Unit reference; invoke casts the
 * stored receiver to HomeViewModel and forwards the album, so a receiver of any other type throws.
 */
package com.teltetor.ui.screens.home

import com.teltetor.data.model.Album
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetAlbumFunction(
    viewModel: Any
) : FunctionReferenceImpl(
    1,
    viewModel,
    HomeViewModel::class.java,
    "setAlbum",
    "setAlbum(Lcom/teltetor/data/model/Album;)V",
    0,
), (Album) -> Unit {
    public override operator fun invoke(album: Album) {
        return (receiver as HomeViewModel).setAlbum(album)
    }
}
