/*
 * When the gift row's thumbnail is tapped, opens the profile popup for the gift's senderId,
 * passing it as "uuid" and setting "hide_the_actions_button" to true.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;
import android.view.View;

class live_call_main_show_gift_open_profile implements View.OnClickListener {
    final live_call_main_show_gift parent;

    live_call_main_show_gift_open_profile(live_call_main_show_gift parent) {
        this.parent = parent;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.parent.outer, user_profile_popup_Activity.class);
        intent.putExtra("uuid", this.parent.newgift.senderId);
        intent.putExtra("hide_the_actions_button", true);
        this.parent.outer.startActivity(intent);
    }
}
