package com.bradetro.vibolive_1.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import com.bradetro.vibolive_1.ui.activity_my_audience_guest_selector;

import java.util.ArrayList;

/**
 * The room's audience as a grid to pick a live guest from. A tap clears the other cells'
 * highlight, highlights the tapped cell and makes that user the selector's choice.
 */
public class audience_selector_guest_Adapter extends RecyclerView.Adapter<audience_selector_guest_Adapter.ViewHolder> {

    Context context;
    activity_my_audience_guest_selector activity;
    ArrayList<Live_User> joined_users;

    public audience_selector_guest_Adapter(Context c, activity_my_audience_guest_selector _activity, ArrayList<Live_User> objects) {
        context = c;
        activity = _activity;
        joined_users = objects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audience_selector_guest_grid_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Live_User _joined_user = joined_users.get(position);
        holder.txt_user_full_name.setText(_joined_user.user_full_name);

        holder.img_r_j_thumb.setImageURI(Uri.parse(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + _joined_user.autocoding + "/thumb.png"));
        RoundingParams p = RoundingParams.fromCornersRadius(5f);
        p.setBorder(context.getResources().getColor(R.color.mjahul_top_bg_color), 1.0f);
        p.setRoundAsCircle(true);
        holder.img_r_j_thumb.getHierarchy().setRoundingParams(p);
        holder.img_r_j_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        holder.img_r_j_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);

        final int selected_bg = context.getResources().getColor(R.color.holo_blue_bright);
        holder.dv_room_info_container.setBackgroundColor(
                _joined_user == activity.selected_user ? selected_bg : Color.parseColor("#ffffff"));
        holder.dv_room_info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reset_cells_bg();
                holder.dv_room_info_container.setBackgroundColor(selected_bg);
                activity.set_selected_user(_joined_user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return joined_users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View dv_room_info_container;
        public TextView txt_user_full_name;
        public SimpleDraweeView img_r_j_thumb;

        public ViewHolder(View convertView) {
            super(convertView);
            dv_room_info_container = convertView.findViewById(R.id.dv_room_info_container);
            img_r_j_thumb = convertView.findViewById(R.id.img_r_j_thumb);
            txt_user_full_name = convertView.findViewById(R.id.b_c_note);
        }
    }
}
