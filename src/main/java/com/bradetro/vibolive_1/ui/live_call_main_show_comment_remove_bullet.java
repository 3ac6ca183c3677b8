package com.bradetro.vibolive_1.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Removes a bullet message from its container once its animation ends, so finished bullets do not
 * pile up in the area.
 */
class live_call_main_show_comment_remove_bullet implements Animation.AnimationListener {
    final live_call_main_show_comment parent;
    final View animatedView;

    live_call_main_show_comment_remove_bullet(live_call_main_show_comment parent, View animatedView) {
        this.parent = parent;
        this.animatedView = animatedView;
    }

    public void onAnimationEnd(Animation animation) {
        // The end can come while the container draws, so the container removes the view after that pass.
        final ViewGroup container = (ViewGroup)this.animatedView.getParent();
        container.post(() -> container.removeView(this.animatedView));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
