/*
 * Stops the player view if there is one, then calls fetch_a_dc; a null player skips only the stop,
 * and the fetch still runs.
 */
package com.bradetro.vibolive_1.ui;

class live_call_main_stop_and_fetch_next implements Runnable {
    final live_call_main outer;

    live_call_main_stop_and_fetch_next(live_call_main outer) {
        this.outer = outer;
    }

    public void run() {
        if (this.outer.dv_player_view != null) {
            this.outer.dv_player_view.stop();
        }

        this.outer.fetch_a_dc();
    }
}
