/*
 * Feeds a RecyclerView of live users with paging. Null entries in the list show loading rows.
 * Scroll listeners set up in the constructor call the OnLoadMoreListener once the last item is
 * fully visible, and a loading flag blocks further calls until setLoaded. Both user rows and
 * loading rows are wrapped in vibo_users_browser_view_holder, which receives each list entry, null
 * included.
 */
package com.bradetro.vibolive_1.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive_1.models.Live_User;

import java.util.List;

public class vibo_users_browser_adapter extends RecyclerView.Adapter {
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Held by reference, not copied; callers change this same list and then notify the adapter.
     */
    List<Live_User> list_of_users;
    /**
     * True from the moment a load is requested until setLoaded is called; while true, scrolling
     * never triggers another request.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    /**
     * With a threshold of 1, 10 items and a last fully visible position of 9 give 10 <= 10, which
     * fires; position 8 gives 10 <= 9, which does not.
     */
    private int visibleThreshold = 1;

    public vibo_users_browser_adapter(List<Live_User> list_of_users, RecyclerView recyclerView) {

        this.list_of_users = list_of_users;

        // The layout manager is read only here, so it must be set before this adapter is built;
        // otherwise no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();


            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // findLastCompletelyVisibleItemPosition returns -1 when no item is
                            // fully shown, so an empty list gives 0 <= 0 and also triggers a load.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastCompletelyVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // The flag is set even without a registered listener, so an early
                                // trigger still blocks later ones until setLoaded.
                                loading = true;
                            }
                        }
                    });

        }

        // GridLayoutManager extends LinearLayoutManager, so a grid also passed the check above and
        // gets both listeners. The flag set by the first one to run stops the other from
        // requesting again on the same scroll.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView
                    .getLayoutManager();


            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = gridLayoutManager.getItemCount();
                            lastVisibleItem = gridLayoutManager
                                    .findLastCompletelyVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                loading = true;
                            }
                        }
                    });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress-bar layout, and any user selects the user cell layout.
        return list_of_users.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public vibo_users_browser_view_holder onCreateViewHolder(ViewGroup parent, int viewType) {

        vibo_users_browser_view_holder holder = null;

        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_for_vibo_user, parent, false);
            holder = new vibo_users_browser_view_holder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            // The loading row uses the same holder class as user rows.
            holder = new vibo_users_browser_view_holder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This check always passes, since onCreateViewHolder only creates this holder type, so
        // null entries also reach bind.
        if (holder instanceof vibo_users_browser_view_holder) {
            Live_User usr_to_fill = list_of_users.get(position);

            ((vibo_users_browser_view_holder) holder).bind(usr_to_fill);
        }


    }

    @Override
    public int getItemCount() {
        return list_of_users.size();
    }

    /**
     * Call this after a requested page has been added; until then no scroll can fire onLoadMore
     * again.
     */
    public void setLoaded() {
        loading = false;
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
