package com.player.zaltv.ui.components;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * A glide Target that loads a {@link Drawable}s into the compound drawables of a
 * {@link TextView}.
 *
 * @param <Z> The type of {@link Drawable} that will be wrapped by this target
 */
public final class DrawableTextViewTarget<Z extends Drawable>
        extends ViewTarget<TextView, Z> implements GlideAnimation.ViewAdapter {

    /**
     * The slot indices are 0 left, 1 right, 2 top and 3 bottom. Any other value makes setDrawable
     * do nothing. The constructor fixes it at 1, the right side.
     */
    private int compoundSide = 1;

    public DrawableTextViewTarget(TextView textView) {
        super(textView);
        compoundSide = 1;
    }

    @Override
    public final Drawable getCurrentDrawable() {
        // Index 2 of getCompoundDrawables is the right side, where compoundSide 1 puts the drawable.
        return this.view.getCompoundDrawables()[2];
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public final void onResourceReady(Z obj, GlideAnimation<? super Z> transition) {
        // The drawable is set directly only when there is no transition or its animate() returns false.
        if (transition == null || !transition.animate(obj, this)) {
            setDrawable(obj);
        }
    }

    @Override
    public final void setDrawable(Drawable drawable) {
        // A null drawable clears the side. A height of -1 means no intrinsic size, so
        // setCompoundDrawables keeps its current bounds. Otherwise, the intrinsic-bounds variant
        // sizes it from its intrinsic width and height.
        if (drawable != null && drawable.getIntrinsicHeight() == -1) {
            switch (compoundSide) {
                case 0:
                    view.setCompoundDrawables(drawable, null, null, null);
                    return;
                case 1:
                    view.setCompoundDrawables(null, null, drawable, null);
                    return;
                case 2:
                    view.setCompoundDrawables(null, drawable, null, null);
                    return;
                case 3:
                    view.setCompoundDrawables(null, null, null, drawable);
                    return;
                default:
                    return;
            }
        } else {
            switch (compoundSide) {
                case 0:
                    view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    return;
                case 1:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    return;
                case 2:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    return;
                case 3:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                    return;
                default:
                    return;
            }
        }
    }
}
