/*
 * Reports the gift as added when its overlay animation starts, and asks for repeats when the
 * animation ends.
 */
package com.bradetro.vibolive_1.ui;

import android.view.animation.Animation;

class live_call_main_show_gift_count implements Animation.AnimationListener {
    final live_call_main_show_gift parent;

    live_call_main_show_gift_count(live_call_main_show_gift parent) {
        this.parent = parent;
    }

    public void onAnimationEnd(Animation animation) {
        // giftCount is a decimal string: "3" calls repeat_gift(3), "1" or "0" does nothing, and a
        // string that is not a number throws NumberFormatException.
        int count = Integer.parseInt(this.parent.newgift.giftCount);
        if (count > 1) {
            this.parent.newgift.repeat_gift(count);
        }

    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        this.parent.newgift.gift_added();
    }
}
