/*
 * Calls Gift.refresh_gifts, then posts fill_gifts_list to the UI thread because views may only
 * change there; if the refresh throws, the exception is printed and the list is not rebuilt.
 */
package com.bradetro.vibolive_1.ui;

import com.bradetro.vibolive_1.models.Gift;

class live_call_main_refresh_gifts implements Runnable {
    final live_call_main outer;

    live_call_main_refresh_gifts(live_call_main outer) {
        this.outer = outer;
    }

    public void run() {
        try {
            Gift.refresh_gifts(this.outer);
            this.outer.runOnUiThread(() -> {
                this.outer.fill_gifts_list();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
