/*
 * Schedules a live_call_main_retry_fetch_check to run 5000 ms later on a Handler bound to the
 * calling thread's Looper.
 */
package com.bradetro.vibolive_1.ui;

import android.os.Handler;

class live_call_main_retry_fetch_later implements Runnable {
    final live_call_main outer;

    live_call_main_retry_fetch_later(live_call_main outer) {
        this.outer = outer;
    }

    public void run() {
        new Handler().postDelayed(new live_call_main_retry_fetch_check(this), 5000L);
    }
}
