/*
 * Adapter for a grid of channel rooms. Each cell shows the viewer count, category, tag and title,
 * and has a background picture loaded with Glide from a CDN path built from the room's uuid. For
 * each URL, cache_helper decides whether the cached picture has expired. An expired picture is
 * fetched past both Glide caches and its expiry is renewed; otherwise normal caching applies. A
 * short tap opens the room by its autocoding through live_feeds_view_holder.open_room; long
 * presses do nothing.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.live_feeds_view_holder;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.util.ArrayList;

public class vibo_channels_Adapter
        extends RecyclerView.Adapter<vibo_channels_Adapter.ViewHolder> {
    /**
     * Held by reference from the caller; the item count and binding read it directly.
     */
    ArrayList<Live_Room> vibo_channels;
    Activity activity;
    Context context;

    /**
     * Same click routing as the other grid holders: both gestures reach one listener with a
     * long-press flag, and onLongClick returns true so the long press is consumed.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout m_c_l_background;
        public TextView m_c_viewers;
        public TextView txt_maj_chan_cat;
        public TextView txt_maj_chan_type;
        public TextView txt_maj_chan_bot_msg;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            m_c_l_background = itemView.findViewById(R.id.m_c_l_background);
            m_c_viewers = itemView.findViewById(R.id.m_c_viewers);

            txt_maj_chan_cat = itemView.findViewById(R.id.txt_maj_chan_cat);
            txt_maj_chan_type = itemView.findViewById(R.id.txt_maj_chan_type);
            txt_maj_chan_bot_msg = itemView.findViewById(R.id.txt_maj_chan_bot_msg);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    public vibo_channels_Adapter(Context ctx, Activity _activity, ArrayList<Live_Room> _vibo_c) {
        activity = _activity;
        context = ctx;
        vibo_channels = _vibo_c;
    }

    @Override
    public vibo_channels_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.vibo_chann_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final vibo_channels_Adapter.ViewHolder holder, int position) {
        // Position must be below getItemCount, because it indexes the list directly.
        final Live_Room room = vibo_channels.get(position);
        // The viewer count arrives as a string from the server and is shown unchanged.
        holder.m_c_viewers.setText(room.r_inst_viewers_c);
        holder.txt_maj_chan_cat.setText(room.r_categ);
        holder.txt_maj_chan_type.setText(room.r_tag);
        holder.txt_maj_chan_bot_msg.setText(room.room_title);

        // For example, uuid "r1" gives <pix server>/ml_cdn/r1/tl.png. The picture is keyed by
        // uuid, while the click below uses autocoding.
        final String room_t_pic_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + room.uuid + "/" + "tl.png";
        // The cover's late callback paints the cell only while it still shows this item.
        holder.m_c_l_background.setTag(room);
        // expired cache entry: load fresh, bypassing the caches, then renew the expiry date
        if (cache_helper.check_if_uiimage_expired(holder.m_c_l_background.getContext(), room_t_pic_url) == true) {
            // skipMemoryCache and DiskCacheStrategy.NONE make Glide ignore any copy it already
            // holds and fetch the picture again.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);

            // asBitmap with submit() loads into a target that is bound to no view, so the bitmap
            // only reaches the cell through the listener. Glide does not cancel the load when the
            // cell is recycled, which is why the tag check is needed.
            Glide.with(holder.m_c_l_background.getContext())
                    .asBitmap()
                    .load(room_t_pic_url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, and the cell's
                            // background is left unchanged.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawableBkg = new BitmapDrawable(resource);
                            // setBackground exists only from API 16, so on older devices the
                            // background is never set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                holder.m_c_l_background.post(() -> { if (holder.m_c_l_background.getTag() == room) holder.m_c_l_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }
                            return false;
                        }
                    }).submit();
            // The expiry is renewed as soon as the request is submitted, before the picture
            // arrives.
            cache_helper.set_expiry_date_for_uiimage(holder.m_c_l_background.getContext(), room_t_pic_url);
        } else {
            // The cache entry is still valid, so Glide's default caching applies and a copy it
            // already holds can serve the picture.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);

            Glide.with(holder.m_c_l_background.getContext())
                    .asBitmap()
                    .load(room_t_pic_url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawableBkg = new BitmapDrawable(resource);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                holder.m_c_l_background.post(() -> { if (holder.m_c_l_background.getTag() == room) holder.m_c_l_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }
                            return false;
                        }
                    }).submit();
        }

        // A new listener is set on every bind, capturing this room, so a tap opens the room that
        // is shown now.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // a channel tile joins its room like every other room tile
                if (!isLongClick) {
                    live_feeds_view_holder.open_room(activity, room.autocoding);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vibo_channels.size();
    }
}
