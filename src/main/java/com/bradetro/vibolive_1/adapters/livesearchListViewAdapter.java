/*
 * Builds the rows of a live search result list from search_result_item objects, one row per item,
 * reusing row views through a view holder kept in each view's tag. Each bind loads the avatar from
 * a CDN URL built from the item's uid and fills in the name, gender icon, level and a colored
 * online status. It also wires two taps: the row opens a profile popup, and the follow button runs
 * a favorite request on a new thread while a spinner dialog shows. The item's isfollowed flag is
 * the state shared between binds and that thread, and it decides the button's visibility on every
 * bind.
 */
package com.bradetro.vibolive_1.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.search_result_item;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.List;

public class livesearchListViewAdapter extends ArrayAdapter<search_result_item>
{
    /**
     * context is used for inflating, string and color lookups, Glide and starting activities.
     * activity is used only to post the follow result back to the UI thread.
     */
    Context context;
    Activity activity;

    /**
     * resourceId is only handed to ArrayAdapter. getView below inflates
     * R.layout.activity_livesearch_listview itself.
     */
    public livesearchListViewAdapter(Context context, int resourceId, List<search_result_item> items, Activity activity)
    {
        super(context, resourceId, items);
        this.context = context;
        this.activity = activity;
    }
    ProgressDialog progress;
    /*private view holder class*/
    public class Search_Result_ViewHolder
    {
        /**
         * Filled once per inflated row and stored in the row's tag, so a recycled row skips the
         * findViewById lookups.
         */
        CircularImageView img_profile_icon;
        TextView livesearch_contact_name_txt;
        ImageView livesearch_gender_img;
        TextView livesearch_level_txt;
        /**
         * livesearch_addfollfow and livesearch_addfollow are both looked up from
         * R.id.livesearch_addfollow, so they name one view. Visibility is set through the first,
         * and the tag and click listener through the second.
         */
        ImageView livesearch_addfollfow;
        RelativeLayout dv_search_res_container;
        TextView lbl_user_room_status;
        ImageView livesearch_addfollow;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final   search_result_item rowItem = getItem(position);

        // Each row gets its own dialog, so the follow click and its worker show and dismiss the
        // same one even when more rows are bound in between.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(context.getString(R.string.wait_message));

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final Search_Result_ViewHolder holder;
        // A null convertView means there is nothing to recycle, so a row is inflated and its
        // holder built. Otherwise the stored holder is reused, and every field below must be reset
        // because the view still shows an earlier item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_livesearch_listview, null);
            holder = new Search_Result_ViewHolder();
            holder.img_profile_icon = convertView
                    .findViewById(R.id.img_profile_icon);
            holder.livesearch_contact_name_txt = convertView
                    .findViewById(R.id.livesearch_contact_name);
            holder.livesearch_gender_img = convertView.findViewById(R.id.livesearch_gender);
            holder.livesearch_level_txt  = convertView.findViewById(R.id.livesearch_level_txt);

            holder.livesearch_addfollfow = convertView.findViewById(R.id.livesearch_addfollow);
            holder.dv_search_res_container = convertView.findViewById(R.id.dv_search_res_container);
            holder.lbl_user_room_status  = convertView.findViewById(R.id.lbl_user_room_status);
            holder.livesearch_addfollow =  convertView.findViewById(R.id.livesearch_addfollow);
            convertView.setTag(holder);
        } else
            holder = (Search_Result_ViewHolder) convertView.getTag();

        // For an itm_uid of 1234 this gives end_p_pix_cdn_server + "/ml_cdn/1234/thumb.png". The
        // same string is the key handed to cache_helper.
        final   String usr_n_icon_url =bc_end_point.end_p_pix_cdn_server+  "/ml_cdn/" + String.valueOf(rowItem.itm_uid) + "/thumb.png";

        // When cache_helper returns true for this URL, Glide loads it with both its memory and
        // disk cache skipped, and set_expiry_date_for_uiimage is then called for the URL. Otherwise
        // Glide's default caching applies.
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
            // Runs as soon as into() returns, before the image arrives, whatever the load's
            // outcome.
            cache_helper.set_expiry_date_for_uiimage(context, usr_n_icon_url);
        }
        else
        {
            RequestOptions projectoptions = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);
            Glide.with(context)
                    .load(usr_n_icon_url)
                    .apply(projectoptions)
                    .into(holder.img_profile_icon
                    );
        }

        holder.livesearch_contact_name_txt.setText(rowItem.itm_name);
        // fmale_sign is set first as the fallback. A gender starting with "m" or "f" in any case
        // replaces it: "Male" gives male_sign and "female" gives female_sign, while any other
        // value keeps fmale_sign. Setting it on every bind also clears an icon left by a recycled
        // row.
        holder.livesearch_gender_img.setImageResource(R.mipmap.fmale_sign);
        if (rowItem.itm_gender.toLowerCase().startsWith("m"))
            holder.livesearch_gender_img.setImageResource(R.mipmap.male_sign);
        if (rowItem.itm_gender.toLowerCase().startsWith("f"))
            holder.livesearch_gender_img.setImageResource(R.mipmap.female_sign);
        holder.livesearch_level_txt.setText(rowItem.itm_level);

        // Both branches are needed because a recycled row may still carry the previous item's
        // visibility. An item already followed, or marked followed by a finished request, hides
        // the button.
        if(!rowItem.isfollowed)
            holder.livesearch_addfollfow.setVisibility(View.VISIBLE);
        else
            holder.livesearch_addfollfow.setVisibility(View.GONE);

        holder.lbl_user_room_status.setText(rowItem.itm_status);
        // Any status starting with "online", ignoring case, turns green: "Online" is green, while
        // "away" or "offline" is red.
        if (rowItem.itm_status.toLowerCase().startsWith("online"))
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.online_green_color));
        else
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.offline_red_color));

        holder.dv_search_res_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The uid travels under the key "uuid". FLAG_ACTIVITY_NEW_TASK lets startActivity
                // work even when context is not an Activity.
                Intent i = new Intent(context, user_profile_popup_Activity.class);
                i.putExtra("uuid", rowItem.itm_uid);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Captures the holder of this bind. The button's tag tells whether the view still shows
        // this item when the request returns; if it was reused, the item's flag hides the button
        // when the item is bound again.
        final   Search_Result_ViewHolder finalHolder = holder;
        // The tag is overwritten on every bind, so it holds the item this button currently shows.
        // The UI callback compares against it by reference.
        holder.livesearch_addfollow.setTag(rowItem);
        holder.livesearch_addfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown on the UI thread before the worker starts. The request then runs off the
                // main thread, and the same dialog is passed into it.
                progress.show();
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {

                            // Sends "srchengine", "0" and the item's uid. Only the returned string
                            // decides the outcome.
                            String ret_valu = helper_functions.add_room_owner_to_my_favorite(context,"srchengine", "0", rowItem.itm_uid, progress);
                            progress.dismiss();
                            // Only "ins" or "ali", in any case, count as success. Any other reply
                            // leaves the flag false and the button visible. A null reply throws
                            // here and ends in the catch.
                            if(ret_valu.equalsIgnoreCase("ins") || ret_valu.equalsIgnoreCase("ali"))
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is set on the UI thread, so the next bind of
                                        // this item hides the button even if this view now shows
                                        // another item.
                                        rowItem.isfollowed = true;
                                        // The reference check against the tag leaves the button
                                        // alone if the view was recycled for a different item.
                                        if (finalHolder.livesearch_addfollow.getTag() == rowItem)
                                            finalHolder.livesearch_addfollow.setVisibility(View.GONE);

                                    }
                                });
                        }
                        catch (Exception e)
                        {
                            // A failure is only printed. The item stays unfollowed and its button
                            // stays visible.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        return convertView;
    }

}
