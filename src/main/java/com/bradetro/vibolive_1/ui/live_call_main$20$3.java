package com.bradetro.vibolive_1.ui;

import android.widget.HorizontalScrollView;

class live_call_main$20$3 implements Runnable {
    final live_call_main$20 parent;

    live_call_main$20$3(live_call_main$20 parent) {
        this.parent = parent;
    }

    /**
     * Posted, so the scroll runs after the gift comment row is laid out.
     */
    public void run() {
        this.parent.outer.dv_comment_scroller.fullScroll(HorizontalScrollView.FOCUS_DOWN);
    }
}
