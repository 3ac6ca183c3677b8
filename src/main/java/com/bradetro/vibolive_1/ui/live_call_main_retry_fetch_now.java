/*
 * Calls fetch_a_dc on the call activity, reached from the retry check through that check's own
 * parent link.
 */
package com.bradetro.vibolive_1.ui;

class live_call_main_retry_fetch_now implements Runnable {
    final live_call_main_retry_fetch_check parent;

    live_call_main_retry_fetch_now(live_call_main_retry_fetch_check parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.parent.outer.fetch_a_dc();
    }
}
