package com.bradetro.vibolive_1.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.Locale;

/**
 * A cell of the user browser: the user's picture, name, views count, country flag and name, and
 * the live mark while the user is live. A tap opens the user's profile. A progress row (null
 * user) binds nothing.
 */
public class vibo_users_browser_view_holder extends RecyclerView.ViewHolder {

    TextView lbl_room_session_title, lbl_room_instance_viewers_count, lbl_room_session_country;
    RelativeLayout dv_room_info_container;
    CircularImageView img_room_session_flag;
    SimpleDraweeView img_room_inst_cover;
    RelativeLayout dv_user_live_status;

    public vibo_users_browser_view_holder(View itemView) {
        super(itemView);
        lbl_room_session_title = itemView.findViewById(R.id.lbl_room_session_title);
        lbl_room_instance_viewers_count = itemView.findViewById(R.id.lbl_room_instance_viewers_count);
        lbl_room_session_country = itemView.findViewById(R.id.lbl_room_session_country);
        dv_room_info_container = itemView.findViewById(R.id.dv_room_info_container);
        img_room_session_flag = itemView.findViewById(R.id.img_room_session_coins_icon);
        img_room_inst_cover = itemView.findViewById(R.id.img_room_inst_cover);
        dv_user_live_status = itemView.findViewById(R.id.dv_user_live_status);
    }

    public void bind(final Live_User user) {
        if (user == null) return;
        final Context context = lbl_room_session_title.getContext();
        lbl_room_session_title.setText(user.user_full_name);
        lbl_room_instance_viewers_count.setText(user.itm_viewes_cnt);
        img_room_inst_cover.setImageURI(Uri.parse(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + user.autocoding + "/tl.png"));

        int flag_id = context.getResources().getIdentifier(user.dev_country.toLowerCase(), "drawable", context.getPackageName());
        img_room_session_flag.setImageResource(flag_id);
        lbl_room_session_country.setText(new Locale("", user.dev_country).getDisplayCountry());

        boolean is_live = !user.itm_r_inst_id.isEmpty() && !user.itm_r_inst_id.equalsIgnoreCase("0");
        dv_user_live_status.setVisibility(is_live ? View.VISIBLE : View.GONE);

        dv_room_info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, user_profile_popup_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("uuid", user.autocoding);
                context.startActivity(intent);
            }
        });
    }
}
