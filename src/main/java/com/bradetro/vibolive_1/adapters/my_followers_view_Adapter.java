/*
 * Builds the rows of a followers list from search_result_item objects, reusing row views through a
 * view holder kept in each view's tag. Each bind loads the avatar from a CDN URL built from the
 * item's uid, skipping Glide's caches in both branches, and fills in the name, gender icon, level
 * and a colored online status. Tapping the row opens the profile popup. Tapping the remove icon
 * starts My_Follow_View_Unfollow with the item's autocoding, uid and name; the adapter does
 * nothing else on that tap.
 */
package com.bradetro.vibolive_1.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.search_result_item;
import com.bradetro.vibolive_1.ui.My_Follow_View_Unfollow;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.List;

public class my_followers_view_Adapter extends ArrayAdapter<search_result_item>
{
    /**
     * context is used for inflation, lookups, Glide and starting both activities. activity is
     * stored but not read in this class.
     */
    Context context;
    Activity activity;

    /**
     * resourceId is only passed on to ArrayAdapter. Rows come from
     * R.layout.activity_my_followers_listview_item, which getView inflates directly.
     */
    public my_followers_view_Adapter(Context context, int resourceId, List<search_result_item> items, Activity activity)
    {
        super(context, resourceId, items);
        this.context = context;
        this.activity = activity;
    }

    /*private view holder class*/
    public class my_followers__ViewHolder
    {
        CircularImageView img_profile_icon;
        TextView livesearch_contact_name_txt;
        ImageView livesearch_gender_img;
        TextView livesearch_level_txt;
        /**
         * This view is bound from R.id.livesearch_removefollowing and opens the unfollow screen.
         */
        ImageView livesearch_removefollowing;
        RelativeLayout dv_search_res_container;
        TextView lbl_user_room_status;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final   search_result_item rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        my_followers__ViewHolder holder;
        // A fresh row is inflated only when there is no recycled view. Otherwise the holder saved
        // in its tag is reused, and the code below overwrites every field it shows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_my_followers_listview_item, null);
            holder = new my_followers__ViewHolder();
            holder.img_profile_icon = convertView
                    .findViewById(R.id.img_profile_icon);
            holder.livesearch_contact_name_txt = convertView
                    .findViewById(R.id.livesearch_contact_name);
            holder.livesearch_gender_img = convertView.findViewById(R.id.livesearch_gender);
            holder.livesearch_level_txt  = convertView.findViewById(R.id.livesearch_level_txt);
            holder.dv_search_res_container = convertView.findViewById(R.id.dv_search_res_container);
            holder.lbl_user_room_status  = convertView.findViewById(R.id.lbl_user_room_status);
            holder.livesearch_removefollowing = convertView.findViewById(R.id.livesearch_removefollowing);
            convertView.setTag(holder);
        } else
            holder = (my_followers__ViewHolder) convertView.getTag();

        // For an itm_uid of 500 the result is end_p_pix_cdn_server + "/ml_cdn/500/thumb.png".
        final   String usr_n_icon_url =bc_end_point.end_p_pix_cdn_server+  "/ml_cdn/" + String.valueOf(rowItem.itm_uid) + "/thumb.png";

        // Both branches skip Glide's memory and disk cache. A true result from cache_helper
        // additionally calls set_expiry_date_for_uiimage for the URL.
        if (cache_helper.check_if_uiimage_expired(context, usr_n_icon_url))
        {

            RequestOptions projectoptions = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);
            Glide.with(context)
                    .load(usr_n_icon_url)
                    .apply(projectoptions)
                    .into(holder.img_profile_icon
                    );
            // Runs as soon as the load is started, before the image arrives and whatever its
            // outcome.
            cache_helper.set_expiry_date_for_uiimage(context, usr_n_icon_url);
        }
        else
        {
            RequestOptions projectoptions = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);
            Glide.with(context)
                    .load(usr_n_icon_url)
                    .apply(projectoptions)
                    .into(holder.img_profile_icon
                    );
        }

        holder.livesearch_contact_name_txt.setText(rowItem.itm_name);
        // fmale_sign is set first as the fallback. Lowercased genders starting with "m" switch to
        // male_sign and those starting with "f" to female_sign, so "F" gives female_sign.
        holder.livesearch_gender_img.setImageResource(R.mipmap.fmale_sign);
        if (rowItem.itm_gender.toLowerCase().startsWith("m"))
            holder.livesearch_gender_img.setImageResource(R.mipmap.male_sign);
        if (rowItem.itm_gender.toLowerCase().startsWith("f"))
            holder.livesearch_gender_img.setImageResource(R.mipmap.female_sign);
        holder.livesearch_level_txt.setText(rowItem.itm_level);

        holder.lbl_user_room_status.setText(rowItem.itm_status);
        // A status such as "Online" colors the label green, and any other status colors it red.
        if (rowItem.itm_status.toLowerCase().startsWith("online"))
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.online_green_color));
        else
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.offline_red_color));

        holder.dv_search_res_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile popup with the uid under the key "uuid". The flag lets a
                // non-Activity context start it.
                Intent i = new Intent(context, user_profile_popup_Activity.class);
                i.putExtra("uuid", rowItem.itm_uid);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        holder.livesearch_removefollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four extras go to the unfollow screen: the item's autocoding, uid and name, plus
                // str_usr_id set to an empty string.
                Intent i = new Intent(context, My_Follow_View_Unfollow.class);
                i.putExtra("str_following_to_unfollow_autocoding", rowItem.itm_autocoding);
                i.putExtra("str_following_to_unfollow_uuid", rowItem.itm_uid);
                i.putExtra("str_following_to_unfollow_name", rowItem.itm_name);
                i.putExtra("str_usr_id", "");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        });
        return convertView;
    }

}
