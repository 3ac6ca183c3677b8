/*
 * Fills a grid of live rooms, each cell showing viewer count, title, country flag, paid badge and
 * a cover fetched from the picture CDN, and turns a tap into entering that room. A tap does not
 * rely on the bound Live_Room. A background thread refetches it by autocoding and checks for an
 * earlier unlock. The UI thread then picks a paid-room confirmation, a recharge prompt, an
 * administration notice or a direct join. Joining starts AudienceActivity with the refetched room,
 * and a confirmed paid entry goes to live_feeds_view_holder.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.live_feeds_view_holder;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.AudienceActivity;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.ArrayList;

public class hot_live_Adapter extends RecyclerView.Adapter<hot_live_Adapter.ViewHolder> {
    /**
     * Finds the five cell views once per inflated cell and routes taps and long taps into one
     * listener with a long-tap flag; the listener is replaced on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener{
        private ItemClickListener clickListener;
        public RelativeLayout ln_h_l_background;
        public TextView h_l_viewers;
        public TextView txt_room_title;
        public CircularImageView img_flag;
        public ImageView img_room_is_paid;
        public ViewHolder(View itemView) {
            super(itemView);
            ln_h_l_background = itemView.findViewById(R.id.ln_h_l_background);
            h_l_viewers = itemView.findViewById(R.id.h_l_viewers);
            txt_room_title = itemView.findViewById(R.id.txt_room_title);
            img_flag = itemView.findViewById(R.id.img_flag);
            img_room_is_paid = itemView.findViewById(R.id.img_room_is_paid);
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
    /**
     * Used to post work back to the UI thread and as the window for dialogs and activities started
     * from a tap, while context supplies strings and the package name.
     */
    public Activity activity;
    Context context;
    ArrayList<Live_Room> hot_live_rooms;

    public hot_live_Adapter(Context _context, Activity _activity, ArrayList<Live_Room> _hot_live_rooms) {
        this.activity=_activity;
        this.context=_context;
        this.hot_live_rooms=_hot_live_rooms;
    }

    @Override
    public hot_live_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View photoView = inflater.inflate(R.layout.hot_live_grid_item, viewGroup, false);//the layout of one grid cell
        ViewHolder viewHolder = new ViewHolder(photoView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Live_Room _hot_live_room=hot_live_rooms.get(position);
        viewHolder.h_l_viewers.setText(_hot_live_room.r_inst_viewers_c);
        viewHolder.txt_room_title.setText(_hot_live_room.room_title);

        // Both branches are needed because cells are recycled: without GONE a free room could keep
        // the badge left by a paid one, and GONE also removes the badge's space from the layout.
        if (_hot_live_room.r_inst_amnt_to_unlock>0) {
            viewHolder.img_room_is_paid.setVisibility(View.VISIBLE);
        }else{
            viewHolder.img_room_is_paid.setVisibility(View.GONE);
        }

        // Finds the flag drawable by the room's lower-cased country code, so "US" looks up a
        // drawable named "us"; getIdentifier returns 0 when no drawable has that name.
        int id = viewHolder.img_flag.getContext().getResources().getIdentifier(_hot_live_room.r_inst_country.toLowerCase(), "drawable", context.getPackageName());
        viewHolder.img_flag.setImageResource(id);

        //the background of the cell, set through setBackground on Jellybean and later
        String updated_uiimage_url="";
        // Example: for uuid abc the cover URL is the CDN server base followed by
        // /ml_cdn/abc/tl.png.
        updated_uiimage_url=bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+_hot_live_room.uuid+"/tl.png";
        // The cover's late callback paints the cell only while it still shows this item.
        viewHolder.ln_h_l_background.setTag(_hot_live_room);

        // A true result from cache_helper turns off both Glide caches for this fetch and stores a
        // new expiry when the request is issued, not when it finishes; a false result loads with
        // Glide's default caching.
        if (cache_helper.check_if_uiimage_expired(viewHolder.ln_h_l_background.getContext(),updated_uiimage_url)) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);
            // submit() loads into a FutureTarget with no view attached, so the cell is painted
            // only through onResourceReady; the request is not tied to the cell, which is why the
            // tag is checked.
            Glide.with(viewHolder.ln_h_l_background.getContext())
                    .asBitmap()
                    .load(updated_uiimage_url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            ////image download failed
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawableBkg = new BitmapDrawable(bitmap);
                            // setBackground exists only from Jelly Bean on, so older devices never
                            // show the cover.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                viewHolder.ln_h_l_background.post(() -> { if (viewHolder.ln_h_l_background.getTag() == _hot_live_room) viewHolder.ln_h_l_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }
                            return false;
                        }
                    }).submit();
            cache_helper.set_expiry_date_for_uiimage(viewHolder.ln_h_l_background.getContext(),updated_uiimage_url);
        }else{
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);
            // Same cover load with Glide's default caching, so a copy fetched earlier can be
            // reused.
            Glide.with(viewHolder.ln_h_l_background.getContext())
                    .asBitmap()
                    .load(updated_uiimage_url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            ////image download failed
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawableBkg = new BitmapDrawable(bitmap);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                viewHolder.ln_h_l_background.post(() -> { if (viewHolder.ln_h_l_background.getTag() == _hot_live_room) viewHolder.ln_h_l_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }
                            return false;
                        }
                    }).submit();
        }

        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Long taps reach the listener with isLongClick true and do nothing.
                if (!isLongClick) {


                    // Each tap starts its own thread, because get_room_by_id and unlocked_by_me
                    // are kept off the UI thread; the bound _hot_live_room supplies only its
                    // autocoding.
                    Thread fetch_room_by_id = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                //get_room_by_id runs off the ui thread
                                final Live_Room live_room_received=Live_Room.get_room_by_id(activity,_hot_live_room.autocoding,false);
                                // Computed on the worker and captured as final so the UI-thread
                                // decision below can read it without another lookup.
                                final boolean unlocked_before = live_room_received.unlocked_by_me(activity);

                                // Dialogs and activity starts need the UI thread, so the decision
                                // is posted back through the activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Payment is asked only when all three hold: a price above
                                        // 0, an autocoding other than "0" compared ignoring case,
                                        // and no earlier unlock by this user. A paid room whose
                                        // autocoding is "0" therefore gets the administration
                                        // notice instead.
                                        if (live_room_received.r_inst_amnt_to_unlock>0 && !live_room_received.autocoding.equalsIgnoreCase("0") && !unlocked_before) {
                                            final int my_balance=helper_functions.get_my_diamonds_balance(activity);
                                            // Example: a room priced 50 with a balance of 80 gets
                                            // the confirmation dialog, and with a balance of 30
                                            // the recharge popup opens; a balance equal to the
                                            // price counts as enough.
                                            if (my_balance>=live_room_received.r_inst_amnt_to_unlock) {
                                                String dialog_body=context.getString(R.string.str_joining_a_paid_room_confirmation_body);
                                                // The xxx placeholder in the string resource is
                                                // replaced by the room's price.
                                                dialog_body=dialog_body.replace("xxx",String.valueOf(live_room_received.r_inst_amnt_to_unlock));
                                                new MaterialDialog.Builder(activity)
                                                        .theme(Theme.LIGHT)
                                                        .title(context.getString(R.string.str_joining_a_paid_room_confirmation_title))
                                                        .content(dialog_body)
                                                        .positiveText(context.getString(R.string.str_yes))
                                                        .negativeText(context.getString(R.string.str_no))
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                                // Only the positive button has a callback; No closes
                                                                // the dialog and nothing further happens here.
                                                                confirm_joining_a_paid_room(activity,live_room_received);
                                                            }
                                                        })
                                                        .show();
                                            }else{
                                                String diamonds_missing=context.getString(R.string.str_missing_balance_to_join__room);
                                                // xxx is replaced by the room's full price, not by
                                                // the gap between price and balance.
                                                diamonds_missing=diamonds_missing.replace("xxx",String.valueOf(live_room_received.r_inst_amnt_to_unlock));

                                                Intent gotopop_recharge_d_c =
                                                        new Intent(activity,
                                                                popup_recharge_coins_diamonds_confirmation.class);
                                                gotopop_recharge_d_c.putExtra("ref_source","pre_live_call_act");
                                                gotopop_recharge_d_c.putExtra("popup_details",diamonds_missing);
                                                activity.startActivity(gotopop_recharge_d_c);
                                            }
                                        }else{

                                            // Reached for free rooms, rooms already unlocked, and
                                            // any room whose autocoding is "0"; the last case gets
                                            // a notice instead of entering.
                                            if (live_room_received.autocoding.equalsIgnoreCase("0")) {
                                                new MaterialDialog.Builder(activity)
                                                        .theme(Theme.LIGHT)
                                                        .title(activity.getString(R.string.str_administration_message))
                                                        .content(activity.getString(R.string.str_administration_message_jr_details))
                                                        .positiveText(activity.getString(R.string.str_ok))
                                                        .show();
                                            }else{
                                                join_the_room(activity,live_room_received);
                                            }
                                        }

                                    }
                                });
                            }catch (Exception ex) {
                                // Any exception while fetching or checking the room, including a
                                // null room, is printed and dropped, so the tap then has no
                                // visible effect.
                                ex.printStackTrace();
                            }
                        }
                    });

                    fetch_room_by_id.start();
                }

            }
        });
    }
    /**
     * Opens AudienceActivity with the refetched room under the cur_room extra; NEW_TASK lets a
     * non-Activity context start it.
     */
    public void join_the_room(Context context,Live_Room _cur_pre_live_room){
        Intent goto_audience_activity = new Intent(context, AudienceActivity.class);
        goto_audience_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        goto_audience_activity.putExtra("cur_room",_cur_pre_live_room);
        goto_audience_activity.putExtras(extras);
        context.startActivity(goto_audience_activity);
    }

    /**
     * Hands paid-room entry to the static live_feeds_view_holder method with the same context and
     * room.
     */
    public void confirm_joining_a_paid_room(Context context,Live_Room _live_room){
        // the server takes the diamonds (see live_feeds_view_holder)
        live_feeds_view_holder.confirm_joining_a_paid_room(context,_live_room);
    }
    @Override
    public int getItemCount() {
        return hot_live_rooms.size();
    }


}
