/*
 * Scrolls the comment scroller to its end with FOCUS_DOWN; show_gift posts it after adding the
 * gift row so that row comes into view.
 */
package com.bradetro.vibolive_1.ui;

import android.widget.HorizontalScrollView;

class live_call_main_show_gift_scroll_down implements Runnable {
    final live_call_main_show_gift parent;

    live_call_main_show_gift_scroll_down(live_call_main_show_gift parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.outer.dv_comment_scroller.fullScroll(HorizontalScrollView.FOCUS_DOWN);
    }
}
