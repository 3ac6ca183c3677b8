/*
 * Five seconds after live_call_main_retry_fetch_later posts this check, it looks for a created
 * link id; if none has arrived, it clears the status and hands a new fetch to the UI thread
 * through live_call_main_retry_fetch_now.
 */
package com.bradetro.vibolive_1.ui;

class live_call_main_retry_fetch_check implements Runnable {
    final live_call_main_retry_fetch_later parent;

    live_call_main_retry_fetch_check(live_call_main_retry_fetch_later parent) {
        this.parent = parent;
    }

    /**
     * If str_created_link_id is still empty, clears cur_status and fetches again.
     */
    public void run() {
        // A non-empty id ends the retry chain here, because nothing schedules another check.
        if (this.parent.outer.str_created_link_id.equalsIgnoreCase("")) {
            this.parent.outer.cur_status = "";
            this.parent.outer.runOnUiThread(new live_call_main_retry_fetch_now(this));
        }

    }
}
