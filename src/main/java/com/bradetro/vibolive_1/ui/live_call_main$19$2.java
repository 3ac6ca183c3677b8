package com.bradetro.vibolive_1.ui;

import android.widget.HorizontalScrollView;

class live_call_main$19$2 implements Runnable {
    final live_call_main$19 parent;

    live_call_main$19$2(live_call_main$19 parent) {
        this.parent = parent;
    }

    /**
     * Posted, so the scroll runs after the new comment row is laid out.
     */
    public void run() {
        this.parent.outer.dv_comment_scroller.fullScroll(HorizontalScrollView.FOCUS_DOWN);
    }
}
