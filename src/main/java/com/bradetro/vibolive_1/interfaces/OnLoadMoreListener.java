package com.bradetro.vibolive_1.interfaces;

/**
 * Called by the paging list adapters when the list has been scrolled to its end, so the owner can
 * fetch the next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
