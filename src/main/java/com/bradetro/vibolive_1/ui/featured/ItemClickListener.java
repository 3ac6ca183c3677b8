/*
 * Callback receiving the clicked view, its position and long-press flag.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position,boolean isLongClick);
}
