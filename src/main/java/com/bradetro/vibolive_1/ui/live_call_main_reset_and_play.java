/*
 * Restarts the player and puts the screen back in its waiting state: status cleared, gift
 * animations reset, skip and chat panels hidden, and the interaction panel shown.
 */
package com.bradetro.vibolive_1.ui;

import android.view.View;

class live_call_main_reset_and_play implements Runnable {
    final live_call_main outer;

    live_call_main_reset_and_play(live_call_main outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.init_start_the_player();
        this.outer.cur_status = "";
        this.outer.reset_the_gifs();
        this.outer.dv_skipping_to_next.setVisibility(View.GONE);
        this.outer.dv_skipping_to_next.requestLayout();
        this.outer.dv_bottom_chat_area.setVisibility(View.GONE);
        this.outer.dv_interaction.setVisibility(View.VISIBLE);
    }
}
