/*
 * Shows the users who joined a live room as grid cells, each with a name and a circular thumbnail
 * from the CDN, and opens a profile popup when a cell is tapped. onBindViewHolder builds the
 * thumbnail URI from the user's autocoding, clears Fresco's cached copies of it, styles the
 * drawee, and gives the ViewHolder a new ItemClickListener for that user. The ViewHolder sends
 * both taps and long taps to that listener with a flag, and only a short tap starts
 * user_profile_popup_Activity.
 */
package com.bradetro.vibolive_1.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.featured.ItemClickListener;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;

import java.util.ArrayList;

public class list_of_audience_joined_Adapter extends RecyclerView.Adapter<list_of_audience_joined_Adapter.ViewHolder> {

    /**
     * Starts the profile popup on a tap.
     */
    public Activity activity;
    /**
     * Optional room; when null, the popup intent gets no "r_inst" extra.
     */
    public Live_Room live_room;

    Context context;
    /**
     * The list passed to the constructor is stored as is, so the caller's later changes show up
     * once the adapter is notified.
     */
    ArrayList<Live_User> joined_users;

    public list_of_audience_joined_Adapter(Context c, Activity _activity, ArrayList<Live_User> objects, Live_Room lr)
    {
        context = c;
        joined_users = objects;
        activity = _activity;
        live_room = lr;
    }


    @Override
    public list_of_audience_joined_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_audience_joined_grid_item, parent,false);
        return new list_of_audience_joined_Adapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Live_User _joined_user = joined_users.get(position);
        holder.txt_user_full_name.setText(_joined_user.user_full_name);

        // For example, autocoding "abc" gives <cdn server>/ml_cdn/abc/thumb.png.
        final Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server +"/ml_cdn/"+_joined_user.autocoding+"/thumb.png");

        // Removing the URI from the memory and disk caches before setImageURI makes Fresco fetch
        // the thumbnail again on each bind, so a changed profile picture appears at the cost of a
        // download every time.
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        Fresco.getImagePipeline().evictFromDiskCache(uri);
        Fresco.getImagePipeline().evictFromCache(uri);

        final int bcd = context.getResources().getColor(R.color.mjahul_top_bg_color);

        holder.img_r_j_thumb.setImageURI(uri);

        // setRoundAsCircle(true) turns the 5px corner radius into a full circle, drawn with a 1px
        // border in the top background colour.
        RoundingParams p = RoundingParams.fromCornersRadius(5f);
        p.setBorder(bcd, 1.0f);
        p.setRoundAsCircle(true);
        holder.img_r_j_thumb.getHierarchy().setRoundingParams(p);
        holder.img_r_j_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        holder.img_r_j_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);

        // A new listener is set on every bind so that a recycled holder opens the user it shows
        // now, not the one it showed before.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                if(!isLongClick) {
                    Intent intent = new Intent(context, user_profile_popup_Activity.class);
                    // NEW_TASK lets the popup start even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uuid", _joined_user.autocoding);

                    if(live_room != null) {
                        intent.putExtra("r_inst", live_room);
                    }

                    activity.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return joined_users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public TextView txt_user_full_name;
        public SimpleDraweeView img_r_j_thumb;

        private ItemClickListener clickListener;

        public ViewHolder(View convertView)
        {
            super(convertView);

            img_r_j_thumb = convertView.findViewById(R.id.img_r_j_thumb);
            txt_user_full_name = convertView.findViewById(R.id.b_c_note);

            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener)
        {
            this.clickListener=itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // This relies on onBindViewHolder having set clickListener first.
            clickListener.onClick(view,getPosition(), false);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view,getPosition(), true);
            // Returning true consumes the long press, so a short tap does not fire after it and
            // the popup stays closed.
            return true;
        }
    }
}
