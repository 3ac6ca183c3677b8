package com.bradetro.vibolive_1.ui;

class live_call_main$21$1$1 implements Runnable {
    final live_call_main$21$1 parent;

    live_call_main$21$1$1(live_call_main$21$1 parent) {
        this.parent = parent;
    }

    /**
     * Runs fetch_a_dc on the UI thread for the five-second retry.
     */
    public void run() {
        this.parent.parent.outer.fetch_a_dc();
    }
}
