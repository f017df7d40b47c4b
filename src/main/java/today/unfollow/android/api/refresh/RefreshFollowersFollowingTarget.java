/*
 * Receives bitmaps from a Glide load through the CustomTarget callbacks: Glide passes the decoded
 * bitmap to onResourceReady, or an error drawable to onLoadFailed when loading fails.
 */
package today.unfollow.android.api.refresh;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class RefreshFollowersFollowingTarget extends CustomTarget<Bitmap> {

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        throw null;
    }

    @Override
    public final void onLoadFailed(final Drawable errorDrawable) {
        throw null;
    }

    /**
     * No bitmap is kept in a field, so clearing needs no cleanup.
     */
    @Override
    public final void onLoadCleared(final Drawable placeholder) {
    }

}
