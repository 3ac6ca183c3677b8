package com.bradetro.vibolive_1.ui;

class live_call_main$17 implements Runnable {
    final live_call_main outer;

    live_call_main$17(live_call_main outer) {
        this.outer = outer;
    }

    /**
     * Stops the player, if one exists, before asking for the next dc with fetch_a_dc.
     */
    public void run() {
        if (this.outer.dv_player_view != null) {
            this.outer.dv_player_view.stop();
        }

        this.outer.fetch_a_dc();
    }
}
