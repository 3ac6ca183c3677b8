package com.bradetro.vibolive_1.interfaces;

/**
 * Told when the soft keyboard opens or closes, with the height it takes from the window.
 */
public interface OnKeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean visible, int height);
}
