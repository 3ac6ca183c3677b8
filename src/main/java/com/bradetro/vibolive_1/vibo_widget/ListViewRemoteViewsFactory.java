package com.bradetro.vibolive_1.vibo_widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.util.ArrayList;

/**
 * Builds one row per room in its own list of hot rooms, loaded in onDataSetChanged. It keeps its
 * own list because the providers replace the static CommonUtilities._hot_live_users on their
 * threads while the host is reading the rows.
 */
public class ListViewRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;
    private ArrayList<Live_Room> hot_live_rooms = new ArrayList<>();

    public ListViewRemoteViewsFactory(Context context, Intent intent){
        this.mContext = context;
    }

    @Override
    public void onCreate() {
    }

    public void init_data(){
        // The fetch runs on its own thread and this method waits for it, so the list is replaced
        // before onDataSetChanged returns and the host asks for the count.
        Thread fetch = new Thread(()->{
            try {
                hot_live_rooms = helper_functions.get_hot_live_for_widget(mContext);
            } catch (Exception e){
                e.printStackTrace();
            }
        });
        fetch.start();
        try { fetch.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    @Override
    public void onDataSetChanged() {
        init_data();
    }

    @Override
    public void onDestroy() {
        if (hot_live_rooms != null) {
            // Only this widget's own list; the other widgets keep theirs.
            hot_live_rooms.clear();
        }
    }

    @Override
    public int getCount() {
        Log.e("size=", String.valueOf(hot_live_rooms.size()));
        return hot_live_rooms.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
        Live_Room live_room = hot_live_rooms.get(position);
        rv.setTextViewText(R.id.item, live_room.room_title);
        String remote_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + live_room.uuid + "/tl.png";
        Bitmap bitmap = null;

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.profile_icon)
                .priority(Priority.HIGH);

        try {
            // get() blocks this call until the 512x512 bitmap arrives or the load throws. If it
            // throws, the row keeps the layout's image.
            bitmap = Glide.with(mContext)
                    .asBitmap()
                    .load(remote_url)
                    .apply(requestOptions)
                    .submit(512, 512)
                    .get();
            rv.setImageViewBitmap(R.id.img_widg_pic,bitmap);
        }catch (Exception e){e.printStackTrace();}

        Bundle extras = new Bundle();
        extras.putInt(MyWidgetProvider.EXTRA_ITEM, position);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("command", "ddspid");
        fillInIntent.putExtra("param_value", live_room.autocoding);
        // The host merges these extras into the list's PendingIntent template set in
        // MyWidgetProvider. The row position travels under EXTRA_ITEM.
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
