/*
 * Shows recently joined users as a grid, each cell with the user's name and a round, bordered
 * thumbnail loaded from a CDN path built from the user's autocoding. Each view holder forwards
 * both taps and long presses to one ItemClickListener, which onBindViewHolder replaces on every
 * bind. Only short taps act: they open user_profile_popup_Activity with the user's autocoding as
 * the "uuid" extra. The adapter reads a list that the caller owns, and all of its cells share one
 * debounce timestamp.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;

import java.util.ArrayList;

public class recently_joined_Adapter
        extends RecyclerView.Adapter<recently_joined_Adapter.ViewHolder>{
    /**
     * Held by reference, so getItemCount and onBindViewHolder see whatever the caller's list holds
     * at that moment.
     */
    ArrayList<Live_User> joined_users;
    public Activity activity;
    Context context;
    /**
     * Both gestures go to the same listener, and a boolean says which one it was; onLongClick
     * returns true, which consumes the long press so no ordinary click follows it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        public TextView txt_user_full_name;
        public SimpleDraweeView img_r_j_thumb;
        /**
         * Set in onBindViewHolder and replaced on each rebind, so a recycled holder always acts on
         * the item it currently shows.
         */
        private ItemClickListener clickListener;
        public ViewHolder(View itemView) {
            super(itemView);
            img_r_j_thumb = itemView.findViewById(R.id.img_r_j_thumb);
            txt_user_full_name = itemView.findViewById(R.id.b_c_note);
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
    public recently_joined_Adapter(Context ctx, Activity _activity, ArrayList<Live_User> _joined_users) {
        context = ctx;
        joined_users = _joined_users;
        activity = _activity;
    }
    @Override
    public recently_joined_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.recently_joined_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(recently_joined_Adapter.ViewHolder holder, int position) {
        // Position must be below getItemCount, because it indexes the list directly.
        final Live_User _joined_user = joined_users.get(position);
        holder.txt_user_full_name.setText(_joined_user.user_full_name);
        // For example, autocoding "abc" gives <pix server>/ml_cdn/abc/thumb.png.
        Uri imageUri =
                Uri.parse(bc_end_point.end_p_pix_cdn_server +
                        "/ml_cdn/" +
                        _joined_user.autocoding + "/" + "thumb.png");
        holder.img_r_j_thumb.setImageURI(imageUri);
        int border_color = context.getResources().getColor(R.color.mjahul_top_bg_color);
        // setRoundAsCircle(true) draws the image as a circle, so the 5f corner radius has no
        // visible effect; the border is 3 pixels in the header colour.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setBorder(border_color, 3.0f);
        roundingParams.setRoundAsCircle(true);
        holder.img_r_j_thumb.getHierarchy().setRoundingParams(roundingParams);
        // The default profile picture shows while the thumbnail loads and stays if the load fails.
        holder.img_r_j_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        holder.img_r_j_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);

        // The listener captures this bind's _joined_user, so a tap opens the user shown now rather
        // than the one from an earlier bind.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!isLongClick) {
                    // ignore repeated taps within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1500){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent si = new Intent(context, user_profile_popup_Activity.class);
                    si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    si.putExtra("uuid", _joined_user.autocoding);
                    activity.startActivity(si);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return joined_users.size();
    }
    /**
     * There is one value per adapter, so a tap on any cell blocks taps on every cell for 1.5
     * seconds.
     */
    private long mLastClickTime;
}
