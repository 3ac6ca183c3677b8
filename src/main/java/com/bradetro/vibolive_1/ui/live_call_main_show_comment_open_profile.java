/*
 * When a comment thumbnail is tapped, opens the profile popup for the commenter whose uuid the
 * show_comment task holds, passing that uuid as the "uuid" extra.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;
import android.view.View;

class live_call_main_show_comment_open_profile implements View.OnClickListener {
    final live_call_main_show_comment parent;

    live_call_main_show_comment_open_profile(live_call_main_show_comment parent) {
        this.parent = parent;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.parent.outer, user_profile_popup_Activity.class);
        intent.putExtra("uuid", this.parent.c_uuid);
        this.parent.outer.startActivity(intent);
    }
}
