package com.bradetro.vibolive_1.ui;

class live_call_main$21$1 implements Runnable {
    final live_call_main$21 parent;

    live_call_main$21$1(live_call_main$21 parent) {
        this.parent = parent;
    }

    /**
     * If str_created_link_id is still empty, clears cur_status and fetches again.
     */
    public void run() {
        if (this.parent.outer.str_created_link_id.equalsIgnoreCase("")) {
            this.parent.outer.cur_status = "";
            this.parent.outer.runOnUiThread(new live_call_main$21$1$1(this));
        }

    }
}
