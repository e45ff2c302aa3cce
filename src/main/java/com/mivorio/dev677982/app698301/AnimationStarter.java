package com.mivorio.dev677982.app698301;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * This runnable starts an animation on a view. The view is only referenced
 * weakly.
 */
final class AnimationStarter implements Runnable {

    /**
     * Held weakly so a queued runnable does not keep the view alive; once the view is collected,
     * run does nothing.
     */
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View view = viewRef.get();
        final Animation animation = this.animation;
        if (view == null || animation == null) {
            // View pointer or animation reference not set: nothing to do here
            return;
        }
        // Only GONE views are skipped; INVISIBLE views still get the animation.
        if (view.getVisibility() == View.GONE) {
            // View gone: don't start an animation on that view
            return;
        }
        view.startAnimation(animation);
    }

}
