/*
 * Adapts a list of Live_Room entries into a grid feed that loads more as it scrolls. A null entry
 * is shown as a progress cell and any other entry as a room tile bound by live_feeds_view_holder.
 * When the RecyclerView uses a GridLayoutManager, the constructor adds a scroll listener that
 * calls OnLoadMoreListener once the last completely visible position comes within visibleThreshold
 * of the end. It then sets loading so that no further call happens until the caller adds the next
 * page and calls setLoaded.
 */
package com.bradetro.vibolive_1.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive_1.models.Live_Room;

import java.util.List;

public class live_feeds_adapter extends RecyclerView.Adapter {

    /**
     * A null element stands for a loading slot, usually placed at the end while a page is fetched.
     */
    List<Live_Room> list_of_rooms;

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 1;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public live_feeds_adapter(List<Live_Room> rooms, RecyclerView recyclerView) {
        list_of_rooms = rooms;

        // Only grid layouts get the scroll listener, so with any other layout manager load more
        // never fires.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    // For example, with 20 items and the last fully visible position at 19, 20 <=
                    // 19 + 1 holds and loading starts; at position 18 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so nothing fires
                        // again until setLoaded is called.
                        loading = true;
                    }

                }
            });

        }
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry means the progress layout, any other entry a room tile.
        return list_of_rooms.get(position)!= null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public live_feeds_view_holder onCreateViewHolder(ViewGroup parent, int viewType) {

        live_feeds_view_holder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_for_live_feed, parent, false);
            vh = new live_feeds_view_holder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            // Progress cells also use live_feeds_view_holder; its bind returns at once for the
            // null entry.
            vh = new live_feeds_view_holder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof live_feeds_view_holder) {

            ((live_feeds_view_holder)holder).bind(list_of_rooms.get(position));
        }

    }

    /**
     * The caller must call this after appending a page, or scrolling will never request another
     * one.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return list_of_rooms.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
