/*
 * Holds the state of the photo view in final fields: the photo (null by default), a loading flag,
 * a favorite flag, a details flag and a rotation value. A new state is made through copy or
 * copy$default, which carry the unchanged fields over from the current instance. Equality and
 * hashing cover all five fields, so equal values compare equal and hash alike.
 */
package com.teltetor.ui.screens.photo;

import com.teltetor.data.model.Photo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PhotoUiState {
    public static final int $stable = 8;
    private final boolean isFavorite;
    private final boolean isLoading;
    private final Photo photo;
    private final float rotation;
    private final boolean showDetails;

    /**
     * Each mask bit means the field is taken from photoUiState instead of from the argument: 1
     * photo, 2 isLoading, 4 isFavorite, 8 showDetails, 16 rotation. For example, mask 30 keeps
     * everything except photo, so only the passed photo changes.
     */
    public static PhotoUiState copy$default(PhotoUiState photoUiState, Photo photo, boolean isLoading, boolean isFavorite, boolean showDetails, float rotation, int mask, Object marker) {
        if ((mask & 1) != 0) {
            photo = photoUiState.photo;
        }
        if ((mask & 2) != 0) {
            isLoading = photoUiState.isLoading;
        }
        if ((mask & 4) != 0) {
            isFavorite = photoUiState.isFavorite;
        }
        if ((mask & 8) != 0) {
            showDetails = photoUiState.showDetails;
        }
        if ((mask & 16) != 0) {
            rotation = photoUiState.rotation;
        }
        return photoUiState.copy(photo, isLoading, isFavorite, showDetails, rotation);
    }

    /**
     * The componentN accessors return the fields in constructor order, which is the order Kotlin
     * destructuring follows.
     */
    public final Photo component1() {
        return this.photo;
    }

    public final boolean component2() {
        return this.isLoading;
    }

    public final boolean component3() {
        return this.isFavorite;
    }

    public final boolean component4() {
        return this.showDetails;
    }

    public final float component5() {
        return this.rotation;
    }

    public final PhotoUiState copy(Photo photo, boolean isLoading, boolean isFavorite, boolean showDetails, float rotation) {
        return new PhotoUiState(photo, isLoading, isFavorite, showDetails, rotation);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PhotoUiState)) {
            return false;
        }
        PhotoUiState photoUiState = (PhotoUiState) other;
        // Rotation is compared as boxed Float with equals. As a result, NaN equals NaN and 0.0f
        // differs from -0.0f, unlike a plain float ==.
        return Intrinsics.areEqual(this.photo, photoUiState.photo) && this.isLoading == photoUiState.isLoading && this.isFavorite == photoUiState.isFavorite && this.showDetails == photoUiState.showDetails && Intrinsics.areEqual((Object) Float.valueOf(this.rotation), (Object) Float.valueOf(photoUiState.rotation));
    }

    public int hashCode() {
        Photo photo = this.photo;
        // Uses the usual multiply-by-31 chain. A null photo contributes 0, and Float.hashCode
        // agrees with the Float.equals comparison used in equals.
        return ((((photo == null ? 0 : photo.hashCode()) * 31 + Boolean.hashCode(this.isLoading)) * 31
                + Boolean.hashCode(this.isFavorite)) * 31 + Boolean.hashCode(this.showDetails)) * 31 + Float.hashCode(this.rotation);
    }

    public String toString() {
        return "PhotoUiState(photo=" + this.photo + ", isLoading=" + this.isLoading + ", isFavorite=" + this.isFavorite + ", showDetails=" + this.showDetails + ", rotation=" + this.rotation + ")";
    }

    public PhotoUiState(Photo photo, boolean isLoading, boolean isFavorite, boolean showDetails, float rotation) {
        this.photo = photo;
        this.isLoading = isLoading;
        this.isFavorite = isFavorite;
        this.showDetails = showDetails;
        this.rotation = rotation;
    }

    // Fills in the defaults for every parameter whose bit is set in the mask
    public PhotoUiState(Photo photo, boolean isLoading, boolean isFavorite, boolean showDetails, float rotation, int mask, DefaultConstructorMarker marker) {
        // With all five bits set, as in the no-argument constructor's mask 31, the result is photo
        // null, isLoading true, isFavorite false, showDetails false and rotation 0.0f. A default
        // state therefore starts out loading.
        this((mask & 1) != 0 ? null : photo, (mask & 2) != 0 ? true : isLoading, (mask & 4) != 0 ? false : isFavorite, (mask & 8) != 0 ? false : showDetails, (mask & 16) != 0 ? 0.0f : rotation);
    }

    public PhotoUiState() {
        this(null, false, false, false, 0.0f, 31, null);
    }

    public final Photo getPhoto() {
        return this.photo;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final boolean isFavorite() {
        return this.isFavorite;
    }

    public final boolean getShowDetails() {
        return this.showDetails;
    }

    public final float getRotation() {
        return this.rotation;
    }
}
