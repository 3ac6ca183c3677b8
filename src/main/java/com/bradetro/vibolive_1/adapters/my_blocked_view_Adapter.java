/*
 * Builds the rows of a blocked-users list from search_result_item objects, reusing row views
 * through a view holder kept in each view's tag. Each bind loads the avatar from a CDN URL built
 * from the item's uid, always with Glide's memory and disk caches skipped, and fills in the name,
 * gender icon, level and a colored online status. Tapping the row opens the user's profile popup.
 * Tapping the remove area asks for confirmation, and on Yes a new thread calls the static
 * my_profile_view_blocked_list.cur_instance to remove the user by itm_autocoding, then refreshes
 * that screen's list on its UI thread.
 */
package com.bradetro.vibolive_1.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.search_result_item;
import com.bradetro.vibolive_1.ui.my_profile_view_blocked_list;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.List;

public class my_blocked_view_Adapter extends ArrayAdapter<search_result_item>
{
    /**
     * context drives inflation, lookups, Glide and the profile intent. activity serves only as the
     * host of the confirmation dialog.
     */
    Context context;
    Activity activity;

    /**
     * resourceId is only handed to ArrayAdapter. getView inflates
     * R.layout.activity_my_blocked_listview_item itself.
     */
    public my_blocked_view_Adapter(Context context, int resourceId, List<search_result_item> items, Activity activity)
    {
        super(context, resourceId, items);
        this.context = context;
        this.activity = activity;
    }

    /*private view holder class*/
    public class my_blocked__ViewHolder
    {
        CircularImageView img_profile_icon;
        TextView livesearch_contact_name_txt;
        ImageView livesearch_gender_img;
        TextView livesearch_level_txt;
        RelativeLayout dv_search_res_container;
        TextView lbl_user_room_status;
        /**
         * This is the tap target for unblocking. Its listener is replaced on every bind, so it
         * always refers to the item the row currently shows.
         */
        RelativeLayout dv_remove_from_blocked;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final   search_result_item rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        my_blocked__ViewHolder holder;
        // With no view to recycle, a row is inflated and its holder stored in the tag. A recycled
        // view reuses that holder, and every field below is set again so nothing of the earlier
        // item remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_my_blocked_listview_item, null);
            holder = new my_blocked__ViewHolder();
            holder.img_profile_icon = convertView
                    .findViewById(R.id.img_profile_icon);
            holder.livesearch_contact_name_txt = convertView
                    .findViewById(R.id.livesearch_contact_name);
            holder.livesearch_gender_img = convertView.findViewById(R.id.livesearch_gender);
            holder.livesearch_level_txt  = convertView.findViewById(R.id.livesearch_level_txt);
            holder.dv_search_res_container = convertView.findViewById(R.id.dv_search_res_container);
            holder.lbl_user_room_status  = convertView.findViewById(R.id.lbl_user_room_status);
            holder.dv_remove_from_blocked = convertView.findViewById(R.id.dv_remove_from_blocked);
            convertView.setTag(holder);
        } else
            holder = (my_blocked__ViewHolder) convertView.getTag();

        // For an itm_uid of 77 this is end_p_pix_cdn_server + "/ml_cdn/77/thumb.png", which is
        // also the key given to cache_helper.
        final   String usr_n_icon_url =bc_end_point.end_p_pix_cdn_server+  "/ml_cdn/" + String.valueOf(rowItem.itm_uid) + "/thumb.png";

        // Both branches load with Glide's memory and disk cache skipped. The only difference is
        // that set_expiry_date_for_uiimage is called when cache_helper returns true.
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
            // Called right after into() returns, before the image arrives and regardless of
            // whether it loads.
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
        // fmale_sign is the fallback, replaced when the lowercased gender starts with "m"
        // (male_sign) or "f" (female_sign). A value such as "unknown" keeps fmale_sign.
        holder.livesearch_gender_img.setImageResource(R.mipmap.fmale_sign);
        if (rowItem.itm_gender.toLowerCase().startsWith("m"))
            holder.livesearch_gender_img.setImageResource(R.mipmap.male_sign);
        if (rowItem.itm_gender.toLowerCase().startsWith("f"))
            holder.livesearch_gender_img.setImageResource(R.mipmap.female_sign);
        holder.livesearch_level_txt.setText(rowItem.itm_level);

        holder.lbl_user_room_status.setText(rowItem.itm_status);
        // A case-insensitive prefix test: "ONLINE" and "online now" are green, and everything else
        // is red.
        if (rowItem.itm_status.toLowerCase().startsWith("online"))
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.online_green_color));
        else
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.offline_red_color));

        holder.dv_search_res_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the uid under "uuid". FLAG_ACTIVITY_NEW_TASK lets this start
                // even when context is not an Activity.
                Intent i = new Intent(context, user_profile_popup_Activity.class);
                i.putExtra("uuid", rowItem.itm_uid);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });



        holder.dv_remove_from_blocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on activity rather than context, since a dialog needs an Activity to
                // attach its window to. The title, text and button labels are fixed strings, not
                // resources.
                new MaterialDialog.Builder(activity)
                        .theme(Theme.LIGHT)
                        .title("Unblock User")
                        .content("Are you sure you want to unblock this user?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the Yes button reaches this callback; No just closes the
                                // dialog. The removal runs off the UI thread, and the refresh is
                                // posted back afterwards.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // cur_instance is a static field, so it is checked for
                                        // null here and read again inside the posted runnable,
                                        // where it may have changed by the time that runs.
                                        if(my_profile_view_blocked_list.cur_instance!=null) {
                                            // The user is identified by itm_autocoding, both for
                                            // the removal and for refresh_list, not by itm_uid.
                                            my_profile_view_blocked_list.cur_instance.remove_a_user_from_my_blocked_list(rowItem.itm_autocoding);
                                            my_profile_view_blocked_list.cur_instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(my_profile_view_blocked_list.cur_instance!=null)
                                                        my_profile_view_blocked_list.cur_instance.refresh_list(rowItem.itm_autocoding);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        })
                        .show();
            }
        });
        return convertView;
    }
}
