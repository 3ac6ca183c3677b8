/*
 * Closes the direct call by clicking its close button, opens the banned screen with the current
 * room passed as "cur_room", then finishes the call activity so it is left behind.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;

class live_call_main_close_as_banned implements Runnable {
    final live_call_main outer;

    live_call_main_close_as_banned(live_call_main outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.btn_close_direct_call.callOnClick();
        Intent intent = new Intent(this.outer, activity_banned_from_admin_broadcaster.class);
        intent.putExtra("cur_room", this.outer.mine_DC_room);
        this.outer.startActivity(intent);
        this.outer.finish();
    }
}
